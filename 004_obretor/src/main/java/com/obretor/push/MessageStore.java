package com.obretor.push;

import com.obretor.push.model.PushData;

/**
 * TODO helper
 */
public final class MessageStore {

    public static synchronized MessageStore getInstance() {
        throw new UnsupportedOperationException("TODO helper");
    }

    public void saveMessage(PushData data) {
        throw new UnsupportedOperationException("TODO helper");
    }

    public int removeMessages(String hostKey) {
        throw new UnsupportedOperationException("TODO helper");
    }
}
