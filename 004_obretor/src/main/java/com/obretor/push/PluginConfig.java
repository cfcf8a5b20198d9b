/*
 * Reads the stored plugin details from their own MODE_MULTI_PROCESS preferences file, where 0 or
 * null means nothing is stored. clearPlugin removes the version, path and md5 together with one
 * synchronous commit.
 */
package com.obretor.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the downloaded stat plugin is kept: its version, path and md5 (base64 of the digest).
 */
public final class PluginConfig {

    private static final String PREFS = "com.obretor.push.plugin";

    private PluginConfig() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
    }

    public static int getPluginVersion(Context context) {
        return prefs(context).getInt("version", 0);
    }

    public static String getPluginPath(Context context) {
        return prefs(context).getString("path", null);
    }

    public static String getPluginMd5(Context context) {
        return prefs(context).getString("md5", null);
    }

    /**
     * clear empties this whole file, so any other key later added to PREFS goes too.
     */
    public static void clearPlugin(Context context) {
        prefs(context).edit().clear().commit();
    }
}
