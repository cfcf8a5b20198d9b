/*
 * Follows an activity's lifecycle. Only onCreate receives the Activity itself, so an
 * implementation that needs it in the later callbacks must keep it from there, because those
 * callbacks carry only their own arguments.
 */
package com.obretor.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * What the SDK's activity calls from its own lifecycle methods.
 */
public interface IPushActivity {
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onRestart();

    void onStart();

    void onNewIntent(Intent intent);

    void onPostCreate(Bundle savedInstanceState);

    void onPause();

    void onResume();

    void onPostResume();

    void onStop();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();
}
