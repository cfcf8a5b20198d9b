/*
 * Keeps the SDK's shared state in one SharedPreferences file opened with MODE_MULTI_PROCESS. The
 * file holds the host list as a JSON array of encoded HostRecords under "hosts", the current host
 * package, the server token, and per-package badge count and flag keys. initialize must run before
 * any other method, because every read and write goes through appContext. The list methods rebuild
 * records from the stored strings on every call, so callers get copies. Changes reach storage only
 * through addHost, removeHost and saveHostList.
 */
package com.obretor.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.obretor.notify.PushHelper;
import com.obretor.push.model.HostEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Holds the application context, the host records, the current host, the token, and badge
 * counts and flags per package, kept in SharedPreferences.
 */
public final class BadgeManager {

    private static final String PREFS = "com.obretor.push.hosts";

    private static Context appContext;

    private BadgeManager() {
    }

    /**
     * Adds this package's record and makes it the current host when there is none.
     */
    public static synchronized void initialize(Context context) {
        // Keeping the application context stops this static field from holding a short-lived
        // activity or service context. The passed context is the fallback when the application
        // context is null.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String own = appContext.getPackageName();
        // The priority comes from the package's own OBRETOR_PRIORITY metadata, with 1 when it has
        // none.
        if (findRecord(own) == null)
            addHost(own, HostManager.getPriority(appContext, own));
        // Only the first initialize on an empty store sets the current host. An existing current
        // host is kept, even when it belongs to another package.
        if (getCurrentHost() == null)
            setCurrentHost(own);
    }

    public static Context getContext() {
        return appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    private static SharedPreferences prefs() {
        // Fetched on every call, so each read can pick up the file as another process last wrote
        // it.
        return appContext.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
    }

    /**
     * The packages of every host record.
     */
    public static List<String> getAppList() {
        List<String> apps = new ArrayList<String>();
        for (HostEntry entry : getHostList())
            apps.add(((HostRecord) entry).packageName);
        return apps;
    }

    /**
     * A fresh list of the host records, each a HostRecord.
     */
    public static synchronized List<HostEntry> getHostList() {
        List<HostEntry> list = new ArrayList<HostEntry>();
        try {
            // A missing key parses as an empty array, so a fresh store gives an empty list. Any
            // exception stops the loop and returns the records read so far.
            JSONArray array = new JSONArray(prefs().getString("hosts", "[]"));
            for (int i = 0; i < array.length(); i++) {
                HostRecord record = new HostRecord();
                record.decode(array.getString(i));
                list.add(record);
            }
        } catch (Exception e) {
            PushHelper.logException(e);
        }
        return list;
    }

    private static void saveHostList(List<HostEntry> list) {
        JSONArray array = new JSONArray();
        for (HostEntry entry : list)
            array.put(entry.encode());
        // commit writes synchronously, so the list is on disk before addHost or removeHost
        // returns.
        prefs().edit().putString("hosts", array.toString()).commit();
    }

    /**
     * Not synchronized, and each call reads the list afresh. If several records share the package,
     * the first one is returned.
     */
    public static HostRecord findRecord(String packageName) {
        for (HostEntry entry : getHostList())
            if (((HostRecord) entry).packageName.equals(packageName))
                return (HostRecord) entry;
        return null;
    }

    /**
     * Adds a record, or updates the priority of the package's record; writes only what changed.
     */
    public static synchronized void addHost(String packageName, int priority) {
        // For example, with stored [a:1], addHost("a", 1) returns without writing, addHost("a", 5)
        // rewrites the list with a:5, and addHost("b", 2) appends b with its new hostKey.
        List<HostEntry> list = getHostList();
        HostRecord record = null;
        for (HostEntry entry : list)
            if (((HostRecord) entry).packageName.equals(packageName))
                record = (HostRecord) entry;
        if (record == null) {
            record = new HostRecord();
            record.packageName = packageName;
            record.hostKey = PushHelper.md5String(packageName);
            list.add(record);
        } else if (record.priority == priority) {
            return;
        }
        record.priority = priority;
        saveHostList(list);
    }

    public static synchronized void removeHost(String packageName) {
        List<HostEntry> list = getHostList();
        // Iterating backwards means a removal at i does not shift the entries still to be checked,
        // so every record of the package goes. The list is saved even when nothing matched.
        for (int i = list.size() - 1; i >= 0; i--)
            if (((HostRecord) list.get(i)).packageName.equals(packageName))
                list.remove(i);
        saveHostList(list);
    }

    public static String getCurrentHost() {
        return prefs().getString("current_host", null);
    }

    public static void setCurrentHost(String packageName) {
        prefs().edit().putString("current_host", packageName).commit();
    }

    public static long getToken() {
        // 0 means no token has been stored; in that case PushConnection registers before it logs
        // in.
        return prefs().getLong("token", 0);
    }

    public static void setToken(long token) {
        prefs().edit().putLong("token", token).commit();
    }

    public static int getBadgeCount(String packageName) {
        // The key is per package, for example "badge_count_" followed by the package name; a
        // package never saved gives 0.
        return prefs().getInt("badge_count_" + packageName, 0);
    }

    public static void saveBadgeCount(String packageName, int count) {
        prefs().edit().putInt("badge_count_" + packageName, count).commit();
    }

    /**
     * flag is 1 when the package's badge is cleared, 0 while it shows a count.
     */
    public static void setBadgeFlag(String packageName, int flag) {
        prefs().edit().putInt("badge_flag_" + packageName, flag).commit();
    }
}
