/*
 * Routes a plugin activity's context, theme, view inflation and launch calls through Mozart hooks
 * before handing them to the parent ListActivity. Every override passes the same class-name string
 * so Mozart can identify this activity, then forwards whatever intent or context Mozart returns to
 * the superclass call.
 */
package com.norlania.mozart.mobile.plugin;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import cn.norlania.android.app.zheye.ListActivity;

import com.norlania.mozart.Mozart;

public final class baseactivity extends ListActivity{
	// The context Mozart builds for the plugin activity replaces the one passed in
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(Mozart.overrideAttachBaseContext("cn.norlania.android.app.zheye.ListActivity"));
	}
	
	@Override
	public boolean bindService(Intent service, ServiceConnection conn, int flags) {
		return super.bindService(Mozart.overrideBindService(this,"cn.norlania.android.app.zheye.ListActivity", service), conn, flags);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// Theme and inflate factory are set before super.onCreate so they are in place before the
		// parent builds any views.
		Mozart.onCreateSetTheme("cn.norlania.android.app.zheye.ListActivity", this);
		Mozart.setCustomViewInflateFactory("cn.norlania.android.app.zheye.ListActivity", this);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// The two-argument form has no options, so null is handed to the hook while requestCode
		// still reaches super unchanged.
		super.startActivityForResult(Mozart.overrideStartActivityForResult(this,"cn.norlania.android.app.zheye.ListActivity", intent, requestCode, null), requestCode);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		 super.startActivityForResult(Mozart.overrideStartActivityForResult(this,"cn.norlania.android.app.zheye.ListActivity", intent, requestCode, options), requestCode, options);
	}
	
	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
		 // Fragment launches reuse the start-for-result hook; only the intent is replaced, and the
		 // fragment, request code and options pass through as given.
		 super.startActivityFromFragment(fragment, Mozart.overrideStartActivityForResult(this,"cn.norlania.android.app.zheye.ListActivity", intent, requestCode, options), requestCode, options);
	}
	
	@Override
	public ComponentName startService(Intent service) {
		return super.startService(Mozart.overrideStartService(this, "cn.norlania.android.app.zheye.ListActivity", service));
	}
	
}
