/*
 * Exposes one table of the shared MessageStore through content-provider style calls, chosen by the
 * URI's last path segment. Every query, insert, delete or update first checks that segment. On a
 * mismatch it returns null or 0 without touching the store. On a match it passes the call to
 * MessageStore.getInstance() with the configured table. init only initializes BadgeManager with
 * the given context.
 */
package com.obretor.push;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obretor.plugin.IPushProvider;

/**
 * Serves URIs whose last segment is "push_data": the stored messages (id, hostKey, payload).
 * Other URIs get null or 0.
 */
public class PushDataProvider implements IPushProvider {

    /**
     * Compared with each URI's last path segment, and also used as the MIME subtype in getType.
     */
    private final String segment;

    private final String table;

    public PushDataProvider() {
        this("push_data", MessageStore.TABLE_MESSAGES);
    }

    /**
     * Serves the URIs whose last segment is segment from the store's table.
     */
    PushDataProvider(String segment, String table) {
        this.segment = segment;
        this.table = table;
    }

    private boolean serves(Uri uri) {
        return segment.equals(uri.getLastPathSegment());
    }

    @Override
    public void init(Context context) {
        BadgeManager.initialize(context);
    }

    @Override
    public boolean onCreate() {
        // Reports the provider as loaded; there is no setup to do here.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!serves(uri))
            return null;
        return MessageStore.getInstance().query(table, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // For the default segment this gives "vnd.android.cursor.dir/push_data".
        return serves(uri) ? "vnd.android.cursor.dir/" + segment : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!serves(uri))
            return null;
        long id = MessageStore.getInstance().insert(table, values);
        // The store returns -1 when the insert fails, and that becomes null; otherwise id 42 gives
        // the request URI with "/42" appended.
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!serves(uri))
            return 0;
        return MessageStore.getInstance().delete(table, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!serves(uri))
            return 0;
        return MessageStore.getInstance().update(table, values, selection, selectionArgs);
    }
}
