package com.obretor.push.rom;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * TODO helper
 */
public final class RomChannel {

    public static final Map<String, String> reflectionPaths = new HashMap<String, String>();

    public final Map<String, String> romTypes = new HashMap<String, String>();

    public static synchronized RomChannel getInstance(Context context) {
        throw new UnsupportedOperationException("TODO helper");
    }

    public String getName() {
        throw new UnsupportedOperationException("TODO helper");
    }

    public void setBadge(int count) {
        throw new UnsupportedOperationException("TODO helper");
    }
}
