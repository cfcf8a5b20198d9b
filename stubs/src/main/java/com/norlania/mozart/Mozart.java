/*
 * Stand-in for the Mozart plugin framework, the host program that loads the plugin stub
 * activities; it is not rebuilt here. Plain: the theme is the application's theme, the inflate
 * factory passes through, the base context is the running application, and the intent rewrites
 * return the caller's intent.
 */
package com.norlania.mozart;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

public final class Mozart {

    private Mozart() {
    }

    public static void onCreateSetTheme(String className, Activity activity) {
        activity.setTheme(activity.getApplicationInfo().theme);
    }

    public static void setCustomViewInflateFactory(String className, Activity activity) {
        activity.getLayoutInflater().setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                return null;
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return null;
            }
        });
    }

    public static Context overrideAttachBaseContext(String className) {
        return ActivityThread.currentApplication();
    }

    public static Intent overrideStartActivityForResult(Activity activity, String className, Intent intent,
            int requestCode, Bundle options) {
        return intent;
    }

    public static Intent overrideStartService(Activity activity, String className, Intent intent) {
        return intent;
    }

    public static Intent overrideBindService(Activity activity, String className, Intent intent) {
        return intent;
    }
}
