/*
 * Robolectric tests of PushReceiverImpl's routing. Each intent goes to a fresh receiver, and the
 * effects are read back as started services, sent broadcasts and BadgeManager's host state.
 * started pops the next started service and checks that it is the SERVICE action aimed at a given
 * package with a given COMMAND extra, so checks must follow the order in which the receiver starts
 * services. install fakes a package with OBRETOR_PRIORITY meta-data that resolves the BROADCAST
 * action, and that makes it a candidate host.
 */
package com.obretor.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.net.*;
import android.os.Bundle;

import com.obretor.notify.PushHelper;
import com.obretor.push.model.PushData;
import com.obretor.util.CommonUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    static final String A = "com.obretor.action.";
    final Application app = RuntimeEnvironment.getApplication();
    final String own = app.getPackageName();

    {
        // Instance initializer, so it runs before every test on the fresh test object.
        BadgeManager.initialize(app);
    }

    PushReceiverImpl receive(Intent intent) {
        PushReceiverImpl r = new PushReceiverImpl();
        r.onReceive(app, intent);
        return r;
    }

    Intent started(String pkg, String command) {
        // getNextStartedService consumes the entry it returns, so repeated calls walk the started
        // services in order.
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(A + "SERVICE " + pkg + " " + command,
                i.getAction() + " " + i.getPackage() + " " + i.getStringExtra("com.obretor.COMMAND"));
        return i;
    }

    PayloadBuilder payloadTo(String pkg) {
        PayloadBuilder pb = new PayloadBuilder();
        pb.parse(started(pkg, "payload").getStringExtra("com.obretor.PAYLOAD"));
        return pb;
    }

    void none() {
        assertNull(shadowOf(app).getNextStartedService());
    }

    Intent sent() {
        return shadowOf(app).getBroadcastIntents().get(0);
    }

    Intent removed(String pkg) {
        return new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg));
    }

    Intent broadcast(PayloadBuilder pb) {
        // The payload is encoded with CommonUtils.encodePayload, the same way the SDK sends it.
        return new Intent(A + "BROADCAST").putExtra("com.obretor.PAYLOAD", CommonUtils.encodePayload(pb.build()));
    }

    void configure(String command, String param) {
        receive(new Intent(A + "CONFIGURE").putExtra("configure", PushCommand.build(command, param)));
    }

    void install(String pkg, int prio) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        (pi.applicationInfo.metaData = new Bundle()).putInt("OBRETOR_PRIORITY", prio);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(pi);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(A + "BROADCAST"), ri);
    }

    @Test
    public void payloadRouting() {
        BadgeManager.setCurrentHost("com.host");
        PayloadBuilder pb = new PayloadBuilder();
        pb.action = "unregister";
        // An unregister payload sets the result to the current host and forwards the payload to
        // that host's service.
        assertEquals("com.host", receive(broadcast(pb)).getResult());
        assertEquals("unregister", payloadTo("com.host").action);

        pb.action = null;
        // A payload with no action, or an intent with no payload extra, leaves the result null.
        assertNull(receive(broadcast(pb)).getResult());
        assertNull(receive(new Intent(A + "BROADCAST")).getResult());
    }

    @Test
    public void notificationClick() {
        PayloadBuilder pb = new PayloadBuilder();
        pb.action = "intercept_push";
        pb.packageName = own;
        pb.pushData = new PushData();
        pb.pushData.decode("{\"id\":7,\"pl\":\"{\\\"content\\\":\\\"hi\\\"}\"}");
        receive(broadcast(pb));

        // When the payload targets the app's own package, the click broadcast goes out first and
        // the payload is then forwarded to the app's own service.
        Intent click = sent();
        assertEquals(A + "notification.CLICK " + own, click.getAction() + " " + click.getPackage());
        assertTrue(click.getStringExtra("com.obretor.MESSAGE").contains("hi"));
        assertEquals(7, payloadTo(own).pushData.getId());
    }

    @Test
    public void alarmsAndPickup() {
        // Pairs of action suffix and the service command each action is expected to start.
        String[] table = { "STAT_ALARM", "log_statistics", "WAKEUP_ALARM", "wake_up_alarm",
                "RETRY_CONNECT_ALARM", "retry_connect", "KILL_ALARM", "restart_service",
                "BRINGUP_ALARM", "bring_up_alarm", "PICKUP", "start" };
        for (int i = 0; i < table.length; i += 2) {
            receive(new Intent(A + table[i]));
            started(own, table[i + 1]);
        }
    }

    @Test
    public void configureCommands() {
        configure("stat", "false");
        assertFalse(PushHelper.isStatEnabled(app));
        configure("stat", "true");
        assertTrue(PushHelper.isStatEnabled(app));
        // send_stat starts log_statistics only while this app is the host; after relocation to
        // com.other, nothing starts.
        configure("send_stat", null);
        started(own, "log_statistics");

        configure("relocate", "com.other");
        assertEquals("com.other", BadgeManager.getCurrentHost());
        configure("send_stat", null);
        none();
    }

    @Test
    public void pickupAndBoot() {
        BadgeManager.setCurrentHost("com.other");
        // Boot starts "start" on the current host even when it is another package, while PICKUP in
        // that state starts nothing.
        receive(new Intent(Intent.ACTION_BOOT_COMPLETED));
        started("com.other", "start");
        receive(new Intent(A + "PICKUP"));
        none();
    }

    @Test
    public void connectivityChange() {
        Intent net = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        ShadowConnectivityManager cm = shadowOf(app.getSystemService(ConnectivityManager.class));
        cm.setActiveNetworkInfo(null);
        receive(net);
        started(own, "suspend_worker");
        // A connected network replaces the null one, and the next change resumes the worker.
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, 1, 0, true, true));
        receive(net);
        started(own, "resume_worker");
    }

    @Test
    public void packageRemoved() {
        install("com.x", 2);
        PushData m = new PushData();
        m.hostKey = PushHelper.md5String("com.x");
        MessageStore.getInstance().saveMessage(m);
        // Removing another package sends an unregister payload naming it, drops its stored
        // messages (the later removeMessages finds 0), and then starts start_host.
        receive(removed("com.x"));
        PayloadBuilder pb = payloadTo(own);
        assertEquals("unregister com.x", pb.action + " " + pb.target);
        assertEquals(0, MessageStore.getInstance().removeMessages(m.hostKey));
        started(own, "start_host");

        // A removal that is part of a replacement starts only start_host and sends no unregister.
        receive(removed("com.x").putExtra(Intent.EXTRA_REPLACING, true));
        started(own, "start_host");

        BadgeManager.saveBadgeCount(own, 3);
        // Removing the app's own package clears its stored badge count.
        receive(removed(own));
        assertEquals(0, BadgeManager.getBadgeCount(own));
    }

    @Test
    public void electionRules() {
        install("com.a", 3);
        install("com.old", 10);
        BadgeManager.addHost("com.gone", 9);
        BadgeManager.setCurrentHost("com.old");
        // When current host com.old is removed, com.a wins as the remaining installed package. The
        // com.gone record is dropped despite its priority 9, because no package backs it. com.a
        // gets a relocate broadcast and a relocate_service payload naming the old host, and
        // start_host goes to the own service.
        receive(removed("com.old"));

        assertEquals("com.a", BadgeManager.getCurrentHost());
        assertNull(BadgeManager.findRecord("com.gone"));
        assertEquals(A + "CONFIGURE " + PushCommand.build("relocate", "com.a"),
                sent().getAction() + " " + sent().getStringExtra("configure"));
        PayloadBuilder pb = payloadTo("com.a");
        assertEquals("relocate_service com.old", pb.action + " " + pb.target);
        started(own, "start_host");
    }

    @Test
    public void pushActivity() {
        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        // Creating PushActivityImpl starts the own service with "start" and finishes the activity
        // at once.
        new PushActivityImpl().onCreate(a, null);
        started(own, "start");
        assertTrue(a.isFinishing());
    }
}
