package com.obretor.push;

import android.content.Context;

/**
 * TODO helper
 */
public final class PluginConfig {

    public static int getPluginVersion(Context context) {
        throw new UnsupportedOperationException("TODO helper");
    }

    public static String getPluginPath(Context context) {
        throw new UnsupportedOperationException("TODO helper");
    }

    public static String getPluginMd5(Context context) {
        throw new UnsupportedOperationException("TODO helper");
    }

    public static void clearPlugin(Context context) {
        throw new UnsupportedOperationException("TODO helper");
    }
}
