package com.obretor.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obretor.notify.PushHelper;
import com.obretor.plugin.IPushActivity;
import com.obretor.util.CommonUtils;

public class PushActivityImpl implements IPushActivity {

    public void onCreate(Activity paramActivity, Bundle paramBundle) {
        PushHelper.log("PushActivityImpl", "PushActivityImpl onCreate called!");
        CommonUtils.handleUnhandled(paramActivity);
        paramActivity.finish();
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onNewIntent(Intent paramIntent) {
    }

    @Override
    public void onPostCreate(Bundle paramBundle) {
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
    public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
    }

    @Override
    public void onBackPressed() {
    }
}
