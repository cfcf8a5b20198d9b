/*
 * Single callback that receives each broadcast intent along with its context.
 */
package com.obretor.plugin;

import android.content.Context;
import android.content.Intent;

/**
 * What the SDK's broadcast receiver calls.
 */
public interface IPushReceiver {
    void onReceive(Context context, Intent intent);
}
