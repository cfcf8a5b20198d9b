/*
 * Serves two roles: static helpers the SDK uses for connectivity, package, device-id and meta-data
 * lookups, asset copying and background image fetching, and instances that wrap a socket's two
 * streams to read exact-length blocks and write flushed ones. Failures are logged through
 * PushHelper.logException and turned into null or false instead of being thrown, so callers must
 * check every return. loadBitmap reports on its own thread. getDeviceId stores a generated id in
 * shared preferences so that later calls return the same value.
 */
package com.obretor.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.obretor.notify.PushHelper;
import com.obretor.push.PushCommand;
import com.obretor.push.PushService;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Static helpers of the SDK; an instance is the packet stream over a socket's input and output.
 */
public class CommonUtils {

    /**
     * Wrapped in DataInputStream so that readFully can block until the full count has arrived.
     */
    private final DataInputStream in;

    private final OutputStream out;

    public CommonUtils(InputStream in, OutputStream out) {
        this.in = new DataInputStream(in);
        this.out = out;
    }

    /**
     * Exactly n bytes, or null when the stream ends or fails first.
     */
    public byte[] readBytes(int n) {
        try {
            // With n of zero this returns an empty array without reading. readFully throws
            // EOFException, an IOException, when the stream ends early, so a partial block is
            // never returned.
            byte[] buffer = new byte[n];
            in.readFully(buffer);
            return buffer;
        } catch (IOException e) {
            PushHelper.logException(e);
        }
        return null;
    }

    public boolean writeBytes(byte[] data) {
        try {
            // Each write is flushed so the bytes leave at once rather than sitting in a buffered
            // stream; false tells the caller the write did not go through.
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            PushHelper.logException(e);
        }
        return false;
    }

    public static boolean isOffline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, no active network, or a network that is not yet connected
        // all count as offline; PushReceiverTest maps the null-network case to suspend_worker.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    /**
     * Tells every app of the SDK that host now runs the push service.
     */
    public static void notifyRelocation(Context context, String host) {
        // No package is set, so every receiver of CONFIGURE gets it; PushReceiverTest shows a
        // receiver applying relocate by making the given package the current host.
        Intent intent = new Intent("com.obretor.action.CONFIGURE");
        intent.putExtra("configure", PushCommand.build("relocate", host));
        context.sendBroadcast(intent);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 only checks that the package exists; NameNotFoundException is the
            // not-installed answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * What no handler takes wakes the push service.
     */
    public static void handleUnhandled(Context context) {
        PushService.dispatch(context, "start");
    }

    /**
     * Fetches and decodes the image on its own thread; the callback gets null on failure.
     */
    public static void loadBitmap(final String url, final BitmapCallback callback) {
        // A new raw thread runs for every call, and the callback runs on that thread, so any UI
        // work inside it has to be posted to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Each 10-second limit bounds its own phase, so a stalled server ends in an
                    // exception and a null bitmap instead of a hung thread; an HTTP error status
                    // such as 404 makes getInputStream throw the same way.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream stream = conn.getInputStream();
                    try {
                        // decodeStream returns null for bytes that are not an image, and the
                        // callback then gets null just as it does on a network failure.
                        bmp = BitmapFactory.decodeStream(stream);
                    } finally {
                        stream.close();
                    }
                } catch (Exception e) {
                    PushHelper.logException(e);
                }
                // Reached on every path, so the callback is called exactly once per loadBitmap
                // call.
                callback.onBitmapLoaded(bmp);
            }
        }).start();
    }

    public static String encodePayload(String payload) {
        // Encrypted with the plugin MD5 as key and then Base64-encoded; PushReceiverTest builds
        // BROADCAST payload extras this way, and PushHelperTest round-trips the same key through
        // decryptFromBase64.
        return PushHelper.encryptToBase64(PushHelper.getPluginMd5(), payload);
    }

    public static String getAppName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /**
     * Copies the asset to the file; its path, or null when the asset is missing or the copy fails.
     */
    public static String copyAsset(Context context, String assetName, File file) {
        try {
            InputStream stream = context.getAssets().open(assetName);
            FileOutputStream fout = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                // read returns -1 at end of stream, which ends the loop; the copy overwrites any
                // existing content of the file.
                while ((len = stream.read(buffer)) > 0)
                    fout.write(buffer, 0, len);
            } finally {
                fout.close();
                stream.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            PushHelper.logException(e);
        }
        return null;
    }

    /**
     * Lower-case hex without leading zeros, the form PushHelper.md5Stream writes.
     */
    public static String bytesToString(byte[] bytes) {
        // Signum 1 reads the bytes as an unsigned number, so leading zero bytes vanish: {0x00,
        // 0x0a} gives "a", and a 16-byte digest that starts with 0x0f gives 31 characters, not 32.
        return new BigInteger(1, bytes).toString(16);
    }

    /**
     * ANDROID_ID, or an id made once and kept when the device has none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID falls through to the stored id.
        if (id != null && id.length() > 0)
            return id;
        // MODE_MULTI_PROCESS makes each getSharedPreferences call reload the file, so processes
        // that share it see an id another process stored.
        SharedPreferences prefs = context.getSharedPreferences("com.obretor.push.setting", Context.MODE_MULTI_PROCESS);
        id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is on disk before it is returned and a later
            // call reads the same UUID.
            prefs.edit().putString("device_id", id).commit();
        }
        return id;
    }

    public static String getAppVersion(Context context) {
        try {
            // versionName can itself be null; a lookup failure is logged and also gives null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            PushHelper.logException(e);
        }
        return null;
    }

    /**
     * The app's meta-data OBRETOR_CHANNEL.
     */
    public static String getChannelId(Context context) {
        return getMetaData(context, "OBRETOR_CHANNEL");
    }

    public static String getMetaData(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares none. Any value type is converted with
            // String.valueOf, so an integer entry 5 comes back as "5"; a missing name gives null.
            if (metaData != null && metaData.get(name) != null)
                return String.valueOf(metaData.get(name));
        } catch (Exception e) {
            PushHelper.logException(e);
        }
        return null;
    }

    public static String getUid() {
        // The UID of the calling process, as a decimal string.
        return String.valueOf(android.os.Process.myUid());
    }
}
