/*
 * Declares the single callback that receives each start intent, together with the context it runs
 * in.
 */
package com.obretor.plugin;

import android.content.Context;
import android.content.Intent;

/**
 * What the SDK's service calls for each intent it is started with.
 */
public interface IMediateService {
    void onHandleIntent(Context context, Intent intent);
}
