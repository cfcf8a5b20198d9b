package com.obretor.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obretor.plugin.IPushProvider;

/**
 * TODO helper
 */
public class DefaultProvider implements IPushProvider {

    @Override
    public void init(Context context) {
        throw new UnsupportedOperationException("TODO helper");
    }

    @Override
    public boolean onCreate() {
        throw new UnsupportedOperationException("TODO helper");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("TODO helper");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("TODO helper");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("TODO helper");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("TODO helper");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("TODO helper");
    }
}
