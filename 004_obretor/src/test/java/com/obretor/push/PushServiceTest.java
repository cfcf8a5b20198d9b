/*
 * Drives the SDK's push service end to end under Robolectric, against a local PushServer. Each
 * test points the app's OBRETOR_SERVER meta-data at the server and feeds commands straight into
 * MediateServiceImpl. It then polls three things: the server's record of received packets, the
 * scheduled alarms and the broadcast results. The server records each packet as its numeric tag, a
 * space and its JSON body, so count and waitFor match on prefixes such as "2 " for login. Every
 * test shares the server made in setUp, and tearDown suspends the worker before closing that
 * server.
 */
package com.obretor.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.*;
import com.obretor.notify.PushHelper;
import com.obretor.push.model.PushData;
import java.net.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    PushServer server;

    @Before
    public void setUp() throws Exception {
        server = new PushServer();
        address(server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        run("suspend_worker");
        server.close();
    }

    void address(Integer port) {
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) info.metaData = new Bundle();
        info.metaData.putString("OBRETOR_SERVER", port == null ? null : "127.0.0.1:" + port);
    }

    /**
     * Calls the service handler directly on the test thread, with no Android service start in
     * between, and puts the command in the COMMAND extra. Its effects on the server show up later,
     * so callers poll with waitFor.
     */
    void run(String command) {
        new MediateServiceImpl().onHandleIntent(app, new Intent("com.obretor.action.SERVICE").putExtra("com.obretor.COMMAND", command));
    }

    /**
     * Takes the oldest intent the code under test queued with startService and handles it the way
     * run does. It is used after PushService.unregister so that the intent it queued gets handled.
     */
    void deliver() {
        new MediateServiceImpl().onHandleIntent(app, shadowOf(app).getNextStartedService());
    }

    /**
     * Polls every 50 ms and fails once 100 checks have come back false, so a condition gets about
     * five seconds.
     */
    static void waitFor(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; !c.getAsBoolean(); i++) {
            assertTrue(i < 100);
            Thread.sleep(50);
        }
    }

    /**
     * A prefix can pin the body as well as the tag, as in "3 {"ad":[7]}", since it is matched
     * against the whole recorded string.
     */
    long count(String prefix) {
        return server.received().stream().filter(s -> s.startsWith(prefix)).count();
    }

    /** Whether the alarm is set; the alarms are then cleared. */
    boolean alarm(String name) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
        // Matches on how the action ends. When a match is found, the loop below takes every alarm
        // off the shadow, because getNextScheduledAlarm removes what it returns. A later call
        // therefore sees only alarms set after this one.
        boolean set = alarms.getScheduledAlarms().stream().anyMatch(a -> shadowOf(a.operation).getSavedIntent().getAction().endsWith(name));
        while (set && alarms.getNextScheduledAlarm() != null);
        return set;
    }

    Intent result() {
        // Returns the newest broadcast whose action ends with RESULT; get() throws if no such
        // broadcast has been sent.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> i.getAction().endsWith("RESULT")).reduce((a, b) -> b).get();
    }

    @Test
    public void registersThenLogsInAndSetsAlarms() throws Exception {
        run("start");
        waitFor(() -> alarm("WAKEUP_ALARM"));
        // The first recorded packet must be the register request, naming the package and the
        // device id. The second must be the login, whose JSON opens with the token BadgeManager
        // now holds.
        String register = server.received().get(0), token = "" + BadgeManager.getToken();
        assertTrue(register.startsWith("1 ") && register.contains(app.getPackageName()) && register.contains(com.obretor.util.CommonUtils.getDeviceId(app)));
        assertTrue(server.received().get(1).startsWith("2 {\"token\":" + token));
        assertEquals("register", result().getStringExtra("com.obretor.COMMAND"));
        assertEquals(token, result().getStringExtra("com.obretor.ADDITION"));
    }

    @Test
    public void pushedMessageIsStoredShownAndAcked() throws Exception {
        run("start");
        waitFor(() -> count("2 ") == 1);
        // A push with id 7 and hk "k"; its pl field is JSON carried as a string inside the JSON.
        server.push("{\"id\":7,\"hk\":\"k\",\"pl\":\"{\\\"content\\\":\\\"hi\\\"}\"}");
        // The client acks with tag 3 and lists the pushed id under "ad"; the server sends no reply
        // to tag 3.
        waitFor(() -> count("3 {\"ad\":[7]}") == 1);
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).size());
        // The message was stored under its hk, so removing "k" removes exactly one message.
        assertEquals(1, MessageStore.getInstance().removeMessages("k"));
    }

    @Test
    public void heartbeatSuspendResumeRestart() throws Exception {
        run("start");
        waitFor(() -> count("2 ") == 1);
        // Two wake-up alarms give two heartbeats (tag 4) over the open connection, with no new
        // login.
        run("wake_up_alarm");
        run("wake_up_alarm");
        waitFor(() -> count("4 ") == 2);
        assertEquals(1, count("2 "));
        run("suspend_worker");
        // Resuming reconnects and logs in again.
        run("resume_worker");
        waitFor(() -> count("2 ") == 2);
        // Restarting also logs in again. Across all three sessions only one register (tag 1) is
        // ever sent.
        run("restart_service");
        waitFor(() -> count("2 ") == 3);
        assertEquals(1, count("1 "));
    }

    @Test
    public void statisticsDeleteSentLogs() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PushHelper.logFatalError("boom");
        // log_statistics brings up the connection on its own, with no start. The statistics packet
        // (tag 10) carrying "boom" is the third one recorded. Once the upload time is stamped, the
        // local fatal-error log is gone.
        run("log_statistics");
        waitFor(() -> PushHelper.getFatalErrorLastUploadTime(app) > 0);
        assertTrue(server.received().get(2).startsWith("10 ") && server.received().get(2).contains("boom"));
        assertNull(PushHelper.readFatalErrorLog());
    }

    @Test
    public void unregisterAndClickPayloads() throws Exception {
        run("start");
        waitFor(() -> count("2 ") == 1);
        // Gives the unregister below a host record to delete. The server then gets tag 6 with the
        // package under "ap", and the record is removed.
        BadgeManager.addHost("com.other", 1);
        PayloadBuilder pb = new PayloadBuilder();
        pb.action = "unregister";
        pb.packageName = app.getPackageName();
        pb.target = "com.other";
        PushService.unregister(app, pb);
        deliver();
        waitFor(() -> count("6 {\"ap\":[\"com.other\"]}") == 1);
        assertNull(BadgeManager.findRecord("com.other"));
        // With action intercept_push and no push data, handling must not leave a crash log.
        pb.action = "intercept_push";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PushService.unregister(app, pb);
        deliver();
        assertNull(PushHelper.readCrashLog());
        // Giving the same intercept_push payload push data with id 5 makes the client send a click
        // (tag 7) for that id.
        pb.pushData = new PushData();
        pb.pushData.decode("{\"id\":5}");
        PushService.unregister(app, pb);
        deliver();
        waitFor(() -> count("7 {\"ad\":[5]}") == 1);
        // Once the worker is suspended, the same unregister ends in a RESULT broadcast carrying
        // CODE 4.
        run("suspend_worker");
        pb.action = "unregister";
        PushService.unregister(app, pb);
        deliver();
        assertEquals(4, result().getIntExtra("com.obretor.CODE", 0));
    }

    @Test
    public void unknownIntentStartsService() {
        // An intent with an unknown action is not handled in place: a start command is queued with
        // startService instead.
        new MediateServiceImpl().onHandleIntent(app, new Intent("other"));
        assertEquals("start", shadowOf(app).getNextStartedService().getStringExtra("com.obretor.COMMAND"));
    }

    @Test
    public void failedConnectionsSetRetryAlarm() throws Exception {
        // With no address, start cannot connect, and the retry alarm is set.
        address(null);
        run("start");
        waitFor(() -> alarm("RETRY_CONNECT_ALARM"));
        // A bare socket with backlog 1 accepts the client's connection but sends nothing by
        // itself.
        ServerSocket raw = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        address(raw.getLocalPort());
        run("retry_connect");
        Socket wrong = raw.accept();
        // A bodiless 36-byte header of type 9 (little-endian, body length 0 at offset 32).
        // Receiving it also ends in a retry alarm.
        byte[] header = new byte[36];
        header[0] = 9;
        wrong.getOutputStream().write(header);
        waitFor(() -> alarm("RETRY_CONNECT_ALARM"));
        // With the port closed the connection is refused, which again schedules a retry.
        raw.close();
        run("retry_connect");
        waitFor(() -> alarm("RETRY_CONNECT_ALARM"));
        address(server.getPort());
        run("retry_connect");
        waitFor(() -> count("2 ") == 1);
        // Dropping an established, logged-in session also schedules a retry.
        server.close();
        waitFor(() -> alarm("RETRY_CONNECT_ALARM"));
        wrong.close();
    }
}
