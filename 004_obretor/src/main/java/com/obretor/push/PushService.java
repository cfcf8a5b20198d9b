package com.obretor.push;

import android.content.Context;
import android.content.Intent;

import com.obretor.util.CommonUtils;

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
        Intent intent = new Intent("com.obretor.action.SERVICE");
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
        intent.putExtra("com.obretor.PAYLOAD", CommonUtils.encodePayload(pb.build()));
        context.startService(intent);
    }

    public static void unregister(Context context, PayloadBuilder pb) {
        dispatchPayload(context, pb, BadgeManager.getCurrentHost());
    }

    @Override
    public boolean handle(Context context, Intent intent) {
        throw new UnsupportedOperationException("TODO helper");
    }
}
