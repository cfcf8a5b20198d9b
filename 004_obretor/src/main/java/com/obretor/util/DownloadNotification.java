package com.obretor.util;

import android.app.Notification;
import android.content.Context;

import com.obretor.notify.PushConfig;
import com.obretor.push.model.PushData;

/**
 * TODO helper
 */
public final class DownloadNotification {

    public static Notification create(Context context, PushConfig config, PushData data) {
        throw new UnsupportedOperationException("TODO helper");
    }
}
