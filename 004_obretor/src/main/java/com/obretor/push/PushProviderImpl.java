package com.obretor.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obretor.plugin.IPushProvider;
import com.obretor.provider.DefaultProvider;

import java.util.ArrayList;
import java.util.List;

public class PushProviderImpl implements IPushProvider {

    private List<IPushProvider> providers = new ArrayList<IPushProvider>();

    public PushProviderImpl() {
        providers.add(new PushDataProvider());
        providers.add(new PushSettingsProvider());
        providers.add(new DefaultProvider());
    }

    @Override
    public void init(Context context) {
        for (IPushProvider provider : providers) {
            provider.init(context);
        }
    }

    @Override
    public boolean onCreate() {
        for (IPushProvider provider : providers) {
            provider.onCreate();
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        for(IPushProvider provider : providers) {
            Cursor result = provider.query(uri, projection, selection, selectionArgs, sortOrder);
            if (result != null)
                return result;
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        for(IPushProvider provider : providers) {
            String result = provider.getType(uri);
            if (result != null)
                return result;
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        for(IPushProvider provider : providers) {
            Uri result = provider.insert(uri, values);
            if (result != null)
                return result;
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        for(IPushProvider provider : providers) {
            int result = provider.delete(uri, selection, selectionArgs);
            if (result != 0)
                return result;
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        for(IPushProvider provider : providers) {
            int result = provider.update(uri, values, selection, selectionArgs);
            if (result != 0)
                return result;
        }
        return 0;
    }
}
