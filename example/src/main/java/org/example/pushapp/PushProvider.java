/*
 * Hands every ContentProvider call, with its arguments unchanged, to one PushProviderImpl and
 * returns whatever it returns.
 */
package org.example.pushapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obretor.push.PushProviderImpl;

/**
 * The app's push provider: answers through the SDK's provider chain.
 */
public class PushProvider extends ContentProvider {

    private final PushProviderImpl impl = new PushProviderImpl();

    @Override
    public boolean onCreate() {
        // init runs here rather than at construction because getContext() gives the provider's
        // context only once the platform has attached it. The impl's onCreate result tells Android
        // whether the provider loaded.
        impl.init(getContext());
        return impl.onCreate();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return impl.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return impl.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return impl.insert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return impl.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return impl.update(uri, values, selection, selectionArgs);
    }
}
