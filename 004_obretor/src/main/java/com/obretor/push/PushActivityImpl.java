package com.obretor.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obretor.notify.PushHelper;
import com.obretor.plugin.IPushActivity;
import com.obretor.util.CommonUtils;

public class PushActivityImpl implements IPushActivity {

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        PushHelper.log("PushActivityImpl", "PushActivityImpl onCreate called!");
        CommonUtils.handleUnhandled(activity);
        activity.finish();
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPostResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed() {
    }
}
