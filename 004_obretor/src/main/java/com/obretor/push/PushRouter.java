/*
 * Forwards a payload to the app currently hosting the push service as an encoded "payload"
 * command. For intercepted pushes it also reports a notification click.
 */
package com.obretor.push;

import android.content.Context;

import com.obretor.notify.PushHelper;

/**
 * Hands a payload that an app received on to the app that hosts the push service.
 */
public final class PushRouter {

    private PushRouter() {
    }

    /**
     * Returns the host the payload went to: the current host, or this package when there is none.
     */
    public static String route(Context context, PayloadBuilder builder) {
        // Only an intercepted push that carries data reports the click, to builder.packageName
        // with that message's payload, before the forward.
        if ("intercept_push".equals(builder.action) && builder.pushData != null)
            PushHelper.sendNotificationClick(context, builder.packageName, builder.pushData.payload);

        // With no current host the payload goes to this app's own service, and that package name
        // is what route returns.
        String host = BadgeManager.getCurrentHost();
        if (host == null)
            host = context.getPackageName();
        PushService.dispatchPayload(context, builder, host);
        return host;
    }
}
