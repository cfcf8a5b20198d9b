/*
 * Answers provider calls from BadgeManager's shared host list. init must run first so that
 * BadgeManager has its context. After that, query turns every stored HostRecord into a
 * MatrixCursor row. Writes are refused: insert returns null, and update and delete return 0.
 */
package com.obretor.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.obretor.plugin.IPushProvider;
import com.obretor.push.BadgeManager;
import com.obretor.push.HostRecord;
import com.obretor.push.model.HostEntry;

/**
 * Serves URIs whose last segment is "host": the host records, each marked when it is the current
 * host. Read-only; other URIs get null or 0.
 */
public class DefaultProvider implements IPushProvider {

    private static final String SEGMENT = "host";

    private static final String[] COLUMNS = { "packageName", "priority", "hostKey", "isCurrent" };

    private static boolean serves(Uri uri) {
        return SEGMENT.equals(uri.getLastPathSegment());
    }

    @Override
    public void init(Context context) {
        BadgeManager.initialize(context);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!serves(uri))
            return null;
        // Read once before the loop so every row is compared with the same value. When no current
        // host is stored, this is null and every row gets 0.
        String current = BadgeManager.getCurrentHost();
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (HostEntry entry : BadgeManager.getHostList()) {
            HostRecord record = (HostRecord) entry;
            // Values follow the order of COLUMNS, and isCurrent is 1 or 0. For example, with
            // current host "a.b", the row for a.b ends in 1 and every other row ends in 0.
            cursor.addRow(new Object[] { record.packageName, record.priority, record.hostKey,
                    record.packageName.equals(current) ? 1 : 0 });
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // A matching URI reports the directory MIME type vnd.android.cursor.dir/host, since a
        // query returns many rows.
        return serves(uri) ? "vnd.android.cursor.dir/" + SEGMENT : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
