/*
 * Builds a Notification with a custom RemoteViews layout and refreshes that layout while a
 * background thread streams config.downloadUrl into the app's files directory. create fills in 0%
 * and hands back the notification before any bytes are read. The worker thread then re-posts the
 * same Notification object through PushHelper.postNotification, under config.tag and the push's
 * notifyId, each time the whole percentage changes, and once more at the end with either 100% or a
 * failure message. Every update builds fresh views and replaces contentView, and the views are
 * looked up by resource name at runtime.
 */
package com.obretor.util;

import android.app.Notification;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.obretor.notify.PushConfig;
import com.obretor.notify.PushHelper;
import com.obretor.push.model.PushData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The notification of a push that downloads a file: the obretor_push_download layout, its
 * progress updated while downloadUrl is saved into the app's files.
 */
public final class DownloadNotification {

    private final Context context;

    private final PushConfig config;

    private final PushData data;

    /**
     * Shared by the caller's thread and the worker thread; the worker replaces its contentView
     * after create has returned.
     */
    private final Notification notif;

    private DownloadNotification(Context context, PushConfig config, PushData data) {
        this.context = context;
        this.config = config;
        this.data = data;
        notif = new Notification();
        // Falls back to the application's icon when hasDrawable rejects config.icon;
        // PushHelperTest's download test expects the test app's icon value, 0.
        notif.icon = PushHelper.hasDrawable(context, config.icon) ? config.icon : context.getApplicationInfo().icon;
        // The ticker falls back to the content text when config.ticker is null or empty.
        notif.tickerText = TextUtils.isEmpty(config.ticker) ? config.content : config.ticker;
        notif.when = System.currentTimeMillis();
        if (config.autoCancel)
            notif.flags |= Notification.FLAG_AUTO_CANCEL;
    }

    /**
     * Starts the download on its own thread and returns the notification showing it.
     */
    public static Notification create(Context context, PushConfig config, PushData data) {
        final DownloadNotification download = new DownloadNotification(context, config, data);
        // The 0% view is built before the thread starts, so the returned notification already
        // carries a contentView.
        download.update(0, config.content);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download.download();
            }
        }).start();
        return download.notif;
    }

    private int id(String name) {
        // getIdentifier resolves the view id by name in the host app's resources and returns 0
        // when the name is absent.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    private void update(int percent, String message) {
        String pkgName = context.getPackageName();
        RemoteViews views = new RemoteViews(pkgName, context.getResources().getIdentifier(
                "obretor_push_download", "layout", pkgName));
        // An icon of 0 leaves the layout's image unset instead of pointing it at a missing
        // resource.
        if (notif.icon != 0)
            views.setImageViewResource(id("obretor_push_download_icon"), notif.icon);
        views.setTextViewText(id("obretor_push_download_title"),
                TextUtils.isEmpty(config.title) ? CommonUtils.getAppName(context) : config.title);
        // Maximum 100 and determinate, so percent maps directly onto the bar.
        views.setProgressBar(id("obretor_push_download_progress"), 100, percent, false);
        views.setTextViewText(id("obretor_push_download_percent"), percent + "%");
        views.setTextViewText(id("obretor_push_download_message"), message == null ? "" : message);
        notif.contentView = views;
    }

    private void post() {
        // notifyId is a long cast to int, so values outside the int range wrap around.
        PushHelper.postNotification(context, notif, config.tag, (int) data.notifyId);
    }

    private void download() {
        int percent = 0;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(config.downloadUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Returns -1 when the server sends no length; total then stays non-positive, the bar
            // stays at 0% during the loop, and it jumps to 100 only at the end.
            long total = conn.getContentLength();
            // The file takes the URL's last path segment, so ".../f.bin" becomes files/f.bin and
            // replaces any earlier file of that name.
            File file = new File(context.getFilesDir(), Uri.parse(config.downloadUrl).getLastPathSegment());
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                    done += len;
                    // done * 100 is computed in long to avoid int overflow. With total 50000,
                    // after 8192 bytes it gives 819200 / 50000 = 16 by integer division.
                    int now = total > 0 ? (int) (done * 100 / total) : 0;
                    // Posting only when the whole percentage changes caps the loop at 99 posts.
                    // 100 is held back so that 100% is shown only after the streams close without
                    // error.
                    if (now != percent && now < 100) {
                        percent = now;
                        update(percent, config.content);
                        post();
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            update(100, config.content);
        } catch (Exception e) {
            PushHelper.logException(e);
            // On failure the last percentage reached stays on the bar, with the message replaced.
            update(percent, "Download failed");
        }
        // A single final post covers both the success and the failure case.
        post();
    }
}
