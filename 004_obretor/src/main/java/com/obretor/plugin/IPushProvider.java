/*
 * Mirrors the ContentProvider callbacks so that an implementation such as DefaultProvider can do a
 * provider's work, with init added to hand over a context.
 */
package com.obretor.plugin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * What the SDK's ContentProvider calls; each method has ContentProvider's signature.
 */
public interface IPushProvider {
    /**
     * init is separate from onCreate because onCreate takes no arguments. In DefaultProvider, init
     * is what initializes BadgeManager, which query then relies on.
     */
    void init(Context context);

    boolean onCreate();

    Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    String getType(Uri uri);

    Uri insert(Uri uri, ContentValues values);

    int delete(Uri uri, String selection, String[] selectionArgs);

    int update(Uri uri, ContentValues values, String selection, String[] selectionArgs);
}
