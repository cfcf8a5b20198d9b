/*
 * Wraps a news detail activity so that a plugin runtime can step in at each lifecycle and launch
 * point. Theme and view inflation are set before the parent's onCreate, and the base context is
 * replaced at attach time. Every activity start and every service start or bind sends its intent
 * through the runtime before it reaches the parent. Each call passes the parent's fully qualified
 * class name.
 */
package com.norlania.mozart.mobile.plugin;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import cn.norlania.android.app.zheye.NewsDetailActivity;

import com.norlania.mozart.Mozart;

/**
 * @description Mozart base for activity.
 */
public final class baseactivity extends NewsDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and inflate factory are installed before super.onCreate, so that views
        // inflated during the parent's creation use them.
        Mozart.onCreateSetTheme("cn.norlania.android.app.zheye.NewsDetailActivity", this);
        Mozart.setCustomViewInflateFactory("cn.norlania.android.app.zheye.NewsDetailActivity", this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // newBase is ignored, and the context returned by the runtime is attached in its place.
        super.attachBaseContext(Mozart.overrideAttachBaseContext("cn.norlania.android.app.zheye.NewsDetailActivity"));
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        // Only the intent is swapped. The requestCode and options are also given to the runtime
        // but reach super unchanged.
        super.startActivityFromFragment(fragment, Mozart.overrideStartActivityForResult(this, "cn.norlania.android.app.zheye.NewsDetailActivity", intent, requestCode, options), requestCode, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // This overload has no options, so null is passed to the runtime.
        super.startActivityForResult(Mozart.overrideStartActivityForResult(this, "cn.norlania.android.app.zheye.NewsDetailActivity", intent, requestCode, null), requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(Mozart.overrideStartActivityForResult(this, "cn.norlania.android.app.zheye.NewsDetailActivity", intent, requestCode, options), requestCode, options);
    }

    @Override
    public ComponentName startService(Intent service) {
        return super.startService(Mozart.overrideStartService(this, "cn.norlania.android.app.zheye.NewsDetailActivity", service));
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // The connection and flags go through unchanged. Only the target intent is rewritten.
        return super.bindService(Mozart.overrideBindService(this, "cn.norlania.android.app.zheye.NewsDetailActivity", service), conn, flags);
    }
}
