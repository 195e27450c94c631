/*
 * Static helper with a private constructor, so it is never instantiated; encode turns raw bytes
 * into single-line Base64 text.
 */
package com.velrivia.s10.base;

import android.util.Base64;

/**
 * Encodes credentials for the HTTP Basic Authorization header.
 */
public class Encryptor {

    private Encryptor() {
    }

    /**
     * Base64 on one line: NO_WRAP leaves out the line break the default flags add, which a header
     * value may not contain.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
