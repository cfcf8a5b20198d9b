/*
 * Single-method contract that takes a context and the intent a service was started with.
 */
package com.obretor.push;

import android.content.Context;
import android.content.Intent;

/**
 * Handles an intent the push service was started with; false when it does not know it.
 */
public interface IntentHandler {
    boolean handle(Context context, Intent intent);
}
