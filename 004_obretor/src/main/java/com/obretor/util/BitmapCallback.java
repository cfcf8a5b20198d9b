/*
 * Callback for CommonUtils.loadBitmap, invoked on that method's worker thread rather than the main
 * thread.
 */
package com.obretor.util;

import android.graphics.Bitmap;

/**
 * Called once a bitmap is fetched and decoded; with null when that failed.
 */
public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bmp);
}
