/*
 * Runs the example app's push path from boot to click under Robolectric, then checks its provider
 * and updater binder. A boot broadcast reaches the app's receivers, which lead to service intents.
 * await delivers those by idling the main looper and handing each queued intent to a freshly built
 * PushService. The SDK's network threads fill the server's packet record, which the steps read
 * with last. Each step relies on the earlier ones: the push goes to the connection the login
 * opened, and the click fires the notification the push produced.
 */
package org.example.pushapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.obretor.push.updater.IUpdaterService;
import com.obretor.push.updater.UpdaterServiceStub;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import pushserver.PushServer;

/**
 * The example run: the push server stand-in on the port the manifest's OBRETOR_SERVER names, and
 * the app driven as Android would drive it. Each step prints its result.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        PushServer server = new PushServer(18602);
        try {
            // Goes to the manifest's receivers, which run only when await idles the main looper.
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            // Register precedes login, so once "2 " is seen, both packets are recorded.
            await("server sees login", () -> last(server, "2 ") != null);
            step("registered", last(server, "1 "));
            step("logged in", last(server, "2 "));
            for (Intent intent : shadowOf(app).getBroadcastIntents())
                if ("com.obretor.action.RESULT".equals(intent.getAction()))
                    step("app got result", intent.getStringExtra("com.obretor.COMMAND") + " "
                            + intent.getStringExtra("com.obretor.ADDITION"));

            // Pushed to the last client connection, the app's session; pl carries the title and
            // content as a JSON string.
            server.push("{\"id\":42,\"ni\":42,\"pl\":\"{\\\"title\\\":\\\"Hello\\\",\\\"content\\\":\\\"A message from the server\\\"}\"}");
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            await("notification posted", () -> !shadowOf(nm).getAllNotifications().isEmpty());
            Notification notification = shadowOf(nm).getAllNotifications().get(0);
            step("notification", notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            // The ack is recorded on its own schedule, not tied to the notification, so it gets
            // its own wait.
            await("server sees ack", () -> last(server, "3 ") != null);
            step("acked", last(server, "3 "));

            // Firing the content intent only queues its target. The next await delivers it, which
            // leads to the click packet (tag 7) and the CLICK broadcast.
            notification.contentIntent.send();
            await("server sees click", () -> last(server, "7 ") != null);
            for (Intent intent : shadowOf(app).getBroadcastIntents())
                if ("com.obretor.action.notification.CLICK".equals(intent.getAction()))
                    step("app got click", intent.getStringExtra("com.obretor.MESSAGE"));
            step("server got click", last(server, "7 "));

            // Queries the app's provider by its authority. The pushed message must come back as
            // the first row, with a payload column.
            Cursor cursor = app.getContentResolver().query(
                    Uri.parse("content://org.example.pushapp.push.provider/push_data"), null, null, null, null);
            assertTrue("provider returns the message", cursor.moveToFirst());
            step("provider", cursor.getString(cursor.getColumnIndexOrThrow("payload")));
            cursor.close();

            // The binder comes from a service that Robolectric created, not one bound through
            // Android; asInterface wraps it for the calls below.
            IUpdaterService updater = UpdaterServiceStub.asInterface(
                    Robolectric.buildService(UpdaterService.class).create().get().onBind(new Intent()));
            updater.startUpdate(app.getPackageName());
            step("updater running after startUpdate", updater.isUpdateRunning());
            updater.stopUpdate();
            step("updater running after stopUpdate", updater.isUpdateRunning());
        } finally {
            // Runs even when a step fails, so the worker is always suspended through a served
            // intent before the server closes.
            serve(new Intent("com.obretor.action.SERVICE").setPackage(app.getPackageName())
                    .putExtra("com.obretor.COMMAND", "suspend_worker"));
            server.close();
        }
    }

    private static void step(String name, Object result) {
        System.out.println("[example] " + name + ": " + result);
    }

    /**
     * Scans from the newest packet back, so the latest match is returned; null when nothing
     * matches.
     */
    private static String last(PushServer server, String prefix) {
        List<String> received = server.received();
        for (int i = received.size() - 1; i >= 0; i--)
            if (received.get(i).startsWith(prefix))
                return received.get(i);
        return null;
    }

    /**
     * Delivers pending broadcasts and hands each started service intent to the app's push service,
     * as Android would, until the condition holds.
     */
    private void await(String what, Callable<Boolean> condition) throws Exception {
        // 15-second deadline. Each round first idles the main looper so pending broadcasts and
        // posted work run, then serves the service intents they queued, then sleeps 50 ms to let
        // the network threads progress.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            // Keeps taking intents until none is left, including any queued while an earlier one
            // was being served.
            while ((started = shadowOf(app).getNextStartedService()) != null)
                serve(started);
            Thread.sleep(50);
        }
    }

    private static void serve(Intent intent) {
        // A new service for each intent. create runs its lifecycle, and onHandleIntent is called
        // directly on the test thread so the handler's own work is finished before await checks
        // again. destroy then ends the service.
        ServiceController<PushService> service = Robolectric.buildService(PushService.class, intent).create();
        service.get().onHandleIntent(intent);
        service.destroy();
    }
}
