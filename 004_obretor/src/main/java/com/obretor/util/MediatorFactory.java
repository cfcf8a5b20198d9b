/*
 * Returns a new PushService on every call, typed as IntentHandler.
 */
package com.obretor.util;

import com.obretor.push.IntentHandler;
import com.obretor.push.PushService;

public final class MediatorFactory {

    private MediatorFactory() {
    }

    public static IntentHandler create() {
        return new PushService();
    }
}
