/*
 * Runs every intent the service is started with through one shared MediateServiceImpl, on the
 * IntentService worker thread, one at a time in arrival order.
 */
package org.example.pushapp;

import android.app.IntentService;
import android.content.Intent;

import com.obretor.push.MediateServiceImpl;

/**
 * The app's push service: hands every intent it is started with to the SDK.
 */
public class PushService extends IntentService {

    private final MediateServiceImpl impl = new MediateServiceImpl();

    public PushService() {
        super("PushService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        impl.onHandleIntent(this, intent);
    }
}
