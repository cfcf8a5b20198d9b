/*
 * Delegates to PushHelper's AES calls using a seed fixed at construction; it keeps the caller's
 * array reference, not a copy, so encrypt and decrypt round-trip only while both sides share the
 * same seed bytes.
 */
package com.obretor.util;

import com.obretor.notify.PushHelper;

/**
 * AES over packet bodies, keyed by the seed given.
 */
public final class PacketCipher {

    private final byte[] seed;

    public PacketCipher(byte[] seed) {
        this.seed = seed;
    }

    public byte[] encrypt(byte[] data) {
        return PushHelper.aesEncrypt(seed, data);
    }

    public byte[] decrypt(byte[] data) {
        return PushHelper.aesDecrypt(seed, data);
    }
}
