/*
 * Detects the device's ROM and sends badge counts through the launcher badge broadcast. getName
 * returns a ROM name, romTypes maps that name to a type, and the static reflectionPaths gives a
 * "class&field&method" path for a type. setBadge returns early when the type is "MI2". getInstance
 * keeps one instance, built on the application context.
 */
package com.obretor.push.rom;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The phone's ROM and how its launcher shows an app's badge.
 */
public final class RomChannel {

    /**
     * ROM type to "class&field&method" of the notification call that sets the badge.
     */
    public static final Map<String, String> reflectionPaths = new HashMap<String, String>();

    static {
        // Only the "MI2" type has a path; looking up any other type gives null.
        reflectionPaths.put("MI2", "android.app.Notification&extraNotification&setMessageCount");
    }

    private static RomChannel instance;

    /**
     * ROM name (getName) to ROM type.
     */
    public final Map<String, String> romTypes = new HashMap<String, String>();

    private final Context context;

    private RomChannel(Context context) {
        this.context = context;
        // The keys match what getName returns, so romTypes.get(getName()) finds the type; "" has
        // no entry, and an unknown ROM maps to null.
        romTypes.put("MIUI", "MI2");
        romTypes.put("SAMSUNG", "SAMSUNG");
    }

    /**
     * Made again when the application context changed.
     */
    public static synchronized RomChannel getInstance(Context context) {
        // The given context is used itself only when it has no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The check is by reference, so a different application context replaces the instance.
        if (instance == null || instance.context != app)
            instance = new RomChannel(app);
        return instance;
    }

    /**
     * "MIUI" when ro.miui.ui.version.name is set, "SAMSUNG" by the manufacturer, else "".
     */
    public String getName() {
        // The MIUI property is checked before the manufacturer, so any device that sets it is
        // "MIUI" whatever its maker.
        if (!TextUtils.isEmpty(SystemProperties.get("ro.miui.ui.version.name")))
            return "MIUI";
        // Uppercasing with Locale.US turns "samsung" into "SAMSUNG", which is a key; a maker like
        // "Google" has no key and gives "".
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toUpperCase(Locale.US);
        return romTypes.containsKey(manufacturer) ? manufacturer : "";
    }

    /**
     * Sends the launcher badge broadcast; MIUI takes the count from the notification instead.
     */
    public void setBadge(int count) {
        // On MIUI, getName gives "MIUI", which maps to "MI2", so no broadcast is sent.
        if ("MI2".equals(romTypes.get(getName())))
            return;
        String packageName = context.getPackageName();
        // This is null for a package without a launcher activity; the class-name extra is then
        // null.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", packageName);
        intent.putExtra("badge_count_class_name",
                launch == null || launch.getComponent() == null ? null : launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
