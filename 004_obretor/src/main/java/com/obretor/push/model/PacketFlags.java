/*
 * Package-private int constants used as packet flags; the private constructor means no instances
 * are made.
 */
package com.obretor.push.model;

final class PacketFlags {
    static final int CLIENT = 1;
    static final int SERVER = 2;
    static final int RESPONSE = 3;

    private PacketFlags() {
    }
}
