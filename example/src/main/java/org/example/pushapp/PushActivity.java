/*
 * Forwards the activity's creation and saved state to one PushActivityImpl, after the platform's
 * own onCreate has run.
 */
package org.example.pushapp;

import android.app.Activity;
import android.os.Bundle;

import com.obretor.push.PushActivityImpl;

/**
 * The app's push activity: the SDK wakes its push service and finishes it.
 */
public class PushActivity extends Activity {

    private final PushActivityImpl impl = new PushActivityImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        impl.onCreate(this, savedInstanceState);
    }
}
