/*
 * Scans the package manager and adds every matching package to BadgeManager's host list with its
 * metadata priority. BadgeManager must be initialized first, because addHost writes through its
 * context. isHostPackage answers from that stored list, not from the package manager.
 */
package com.obretor.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.obretor.notify.PushHelper;

/**
 * Finds the installed apps that carry the push SDK: those whose receiver answers
 * com.obretor.action.BROADCAST.
 */
public final class HostManager {

    private HostManager() {
    }

    public static void initialize(Context context) {
        try {
            for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(
                    new Intent("com.obretor.action.BROADCAST"), 0)) {
                // Several receivers in one package cause repeated calls, but addHost writes only
                // when the priority changes.
                String packageName = info.activityInfo.packageName;
                BadgeManager.addHost(packageName, getPriority(context, packageName));
            }
        } catch (Exception e) {
            PushHelper.logException(e);
        }
    }

    /**
     * The app's meta-data OBRETOR_PRIORITY, 1 when it has none.
     */
    static int getPriority(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            // metaData is null when the app declares none, and getInt gives 1 when the key is
            // missing. A package that is not installed throws, and the exception is logged, which
            // also leads to 1.
            if (info.metaData != null)
                return info.metaData.getInt("OBRETOR_PRIORITY", 1);
        } catch (Exception e) {
            PushHelper.logException(e);
        }
        return 1;
    }

    public static boolean isHostPackage(String packageName) {
        return BadgeManager.findRecord(packageName) != null;
    }
}
