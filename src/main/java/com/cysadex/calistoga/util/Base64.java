package com.cysadex.calistoga.util;

import java.io.IOException;

/**
 * Base64 coding (RFC 2045 alphabet, no line breaks).
 */
public final class Base64 {
    private Base64() {
    }

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /**
     * @throws IOException if the text is not Base64
     */
    public static byte[] decode(String data) throws IOException {
        try {
            return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("Bad Base64 data: " + e.getMessage());
        }
    }
}
