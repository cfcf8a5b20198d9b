/*
 * Each override asks Mozart for a replacement context or Intent, keyed by the same fixed
 * IntroActivity class name, and passes whatever Mozart returns to the inherited method along with
 * the caller's other arguments.
 */
package com.norlania.mozart.mobile.plugin;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import cn.norlania.android.app.zheye.IntroActivity;

import com.norlania.mozart.Mozart;

/**
 * Plugin stub for IntroActivity that routes context, theme, service and activity calls through Mozart.
 */
public final class baseactivity extends IntroActivity {
    @Override protected void attachBaseContext(Context newBase){
       // The newBase argument is not forwarded; super receives only the context Mozart returns for
       // the class name.
       super.attachBaseContext(Mozart.overrideAttachBaseContext("cn.norlania.android.app.zheye.IntroActivity"));
    }
    @Override  public boolean bindService(Intent   service, ServiceConnection  conn, int   flags){
       return  super.bindService(Mozart.overrideBindService(this,"cn.norlania.android.app.zheye.IntroActivity",service),conn,flags);
    }
    @Override protected void onCreate(Bundle savedInstanceState){
        // The theme and view factory are set before super.onCreate, so they are in place before
        // the parent can inflate any layout.
        Mozart.onCreateSetTheme("cn.norlania.android.app.zheye.IntroActivity",this);
        Mozart.setCustomViewInflateFactory("cn.norlania.android.app.zheye.IntroActivity",this);
        super.onCreate(savedInstanceState);
    }
    @Override public void startActivityForResult(Intent   intent, int   requestCode){
       // This overload has no options, so it passes null options to Mozart and then calls the
       // two-argument super.
       super.startActivityForResult(Mozart.overrideStartActivityForResult(this,"cn.norlania.android.app.zheye.IntroActivity",intent,requestCode,null),requestCode);
    }
    @Override public void startActivityForResult(Intent   intent, int   requestCode, Bundle   options){
       super.startActivityForResult(Mozart.overrideStartActivityForResult(this,"cn.norlania.android.app.zheye.IntroActivity",intent,requestCode,options),requestCode,options);
    }
    @Override public void startActivityFromFragment(Fragment   fragment, Intent   intent, int   requestCode, Bundle   options){
       // Fragment launches reuse the same Intent rewrite as startActivityForResult; the fragment
       // itself is not given to Mozart.
       super.startActivityFromFragment(fragment,Mozart.overrideStartActivityForResult(this,"cn.norlania.android.app.zheye.IntroActivity",intent,requestCode,options),requestCode,options);
    }
    @Override public ComponentName  startService(Intent   service){
      return super.startService(Mozart.overrideStartService(this,"cn.norlania.android.app.zheye.IntroActivity",service));
    }
}
