/*
 * Sends commands to a package's service as intents, and in the receiving process turns them into
 * actions on a single PushConnection. newIntent puts the action and the command extra on the
 * intent, and handle reads them back. handle then starts, restarts or closes the connection, or
 * queues a packet on it. The connection is static, process-wide state. start, close, current and
 * finished all synchronize on the class. finished lets an ending worker clear the field only while
 * it is still the current connection.
 */
package com.obretor.push;

import android.content.Context;
import android.content.Intent;

import com.obretor.notify.PushHelper;
import com.obretor.push.model.AdIdList;
import com.obretor.push.model.AddAppRequestBody;
import com.obretor.push.model.LogStatisticsRequestBody;
import com.obretor.push.model.Packet;
import com.obretor.push.model.PacketType;
import com.obretor.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Sends commands to the push service of an app, and handles them there.
 */
public class PushService implements IntentHandler {

    /**
     * Starts the push service of package target (this package when null) with the command.
     */
    public static void dispatchTo(Context context, String command, String target) {
        context.startService(newIntent(context, command, target));
    }

    private static Intent newIntent(Context context, String command, String target) {
        // The action and the extra name must match those checked in handle, or the receiving side
        // returns false.
        Intent intent = new Intent("com.obretor.action.SERVICE");
        // A null target, such as a missing current host, sends the intent to this app's own
        // package.
        intent.setPackage(target == null ? context.getPackageName() : target);
        intent.putExtra("com.obretor.COMMAND", command);
        return intent;
    }

    /**
     * Sends the command to the current host.
     */
    public static void dispatch(Context context, String command) {
        dispatchTo(context, command, BadgeManager.getCurrentHost());
    }

    public static void dispatchPayload(Context context, PayloadBuilder pb, String host) {
        Intent intent = newIntent(context, "payload", host);
        // The payload travels as one encoded string; handlePayload reads it back through
        // PayloadBuilder.parse.
        intent.putExtra("com.obretor.PAYLOAD", CommonUtils.encodePayload(pb.build()));
        context.startService(intent);
    }

    public static void unregister(Context context, PayloadBuilder pb) {
        // When there is no current host this falls back to this package, through newIntent.
        dispatchPayload(context, pb, BadgeManager.getCurrentHost());
    }

    /**
     * The one connection of this process, null when it is not up.
     */
    private static PushConnection connection;

    /**
     * Starts the connection unless it is up; the connection.
     */
    private static synchronized PushConnection start(Context context) {
        if (connection == null) {
            // The connection keeps the application context, not the caller's context, which may be
            // a short-lived service.
            connection = new PushConnection(context.getApplicationContext());
            connection.start();
        }
        return connection;
    }

    private static synchronized void close() {
        if (connection != null)
            connection.close();
        // The field is cleared even when it was already null, so a later start always builds a
        // fresh connection.
        connection = null;
    }

    private static synchronized PushConnection current() {
        return connection;
    }

    /**
     * Called by the connection's worker when it ends.
     */
    static synchronized void finished(PushConnection ended) {
        // This checks identity: restart_service closes A and starts B, and when A's worker later
        // calls finished(A), connection stays B.
        if (connection == ended)
            connection = null;
    }

    /**
     * Queues the request on the connection, starting it when it is not up.
     */
    private static void send(Context context, Packet request) {
        // Any send brings the connection up first, so a heartbeat or statistics upload also starts
        // it.
        start(context).send(request);
    }

    @Override
    public boolean handle(Context context, Intent intent) {
        if (!"com.obretor.action.SERVICE".equals(intent.getAction()))
            return false;
        String command = intent.getStringExtra("com.obretor.COMMAND");
        // BadgeManager is initialized before the null command check, so every intent with the
        // service action initializes it.
        BadgeManager.initialize(context);
        PushHelper.log("obretor_service", "Service received command: " + command);
        if (command == null)
            return false;

        switch (command) {
        // These commands only make sure a connection is up; repeating them is harmless because
        // start does nothing when one exists.
        case "start":
        case "start_host":
        case "bring_up_alarm":
        case "resume_worker":
        case "retry_connect":
            start(context);
            return true;
        case "restart_service":
            // Closing first makes start build a new connection instead of returning the old one.
            close();
            start(context);
            return true;
        case "suspend_worker":
            close();
            return true;
        case "wake_up_alarm":
            // The heartbeat has no body; HeartBeatRequestPacket ignores the null.
            send(context, Packet.create(PacketType.HeartBeat, null));
            return true;
        case "log_statistics":
            // Any of these may be null; LogStatisticsRequestBody then leaves that key out.
            LogStatisticsRequestBody body = new LogStatisticsRequestBody();
            body.dailyStat = PushHelper.getHeadDailyAppStat(context);
            body.fatalError = PushHelper.readFatalErrorLog();
            body.crash = PushHelper.readCrashLog();
            send(context, Packet.create(PacketType.LogStatisticsRequest, body));
            return true;
        case "payload":
            return handlePayload(context, intent.getStringExtra("com.obretor.PAYLOAD"));
        default:
            return false;
        }
    }

    private static boolean handlePayload(Context context, String payload) {
        PayloadBuilder pb = new PayloadBuilder();
        pb.parse(payload);
        PushHelper.log("obretor_service", "Service received payload: " + pb.describe());
        if ("unregister".equals(pb.action)) {
            PushConnection current = current();
            // Unregistering needs a live connection; without one, an error goes back to the
            // requesting package and the command still counts as handled.
            if (current == null) {
                PushHelper.sendUnregisterError(context, pb.packageName, "unregister");
                return true;
            }
            AddAppRequestBody body = new AddAppRequestBody();
            // The host is removed locally right after the request is queued, without waiting for
            // the server's reply.
            body.apps = Collections.singletonList(pb.target);
            current.send(Packet.create(PacketType.DeleteAppRequest, body));
            BadgeManager.removeHost(pb.target);
            PushHelper.deleteClient(context, pb.target);
        } else if ("relocate_service".equals(pb.action)) {
            start(context);
        } else if ("intercept_push".equals(pb.action)) {
            // An intercepted push without data is handled with no request sent.
            if (pb.pushData == null)
                return true;
            AdIdList ids = new AdIdList();
            ids.adIds = new ArrayList<Integer>();
            // The clicked message's id goes in a one-element AdIdList.
            ids.adIds.add(pb.pushData.getId());
            send(context, Packet.create(PacketType.ClickMessageRequest, ids));
        } else {
            // An unknown action returns false, so handle reports the intent as not handled.
            return false;
        }
        return true;
    }
}
