/*
 * Passes each broadcast and its context to a PushReceiverImpl made fresh for that call, so no
 * receiver state outlives one onReceive.
 */
package org.example.pushapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obretor.push.PushReceiverImpl;

/**
 * The app's push receiver: hands every broadcast to the SDK.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new PushReceiverImpl().onReceive(context, intent);
    }
}
