package com.cysadex.calistoga.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Phone numbers and other values as they go into a URL.
 */
public final class PhoneNumbers {
    private PhoneNumbers() {
    }

    /**
     * URL-escapes the text (e.g. "51.5,-0.1" becomes "51.5%2C-0.1").
     */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The number with its separators removed (only digits and a leading '+' stay), URL-escaped,
     * e.g. "+1 (555) 123-0000" becomes "%2B15551230000".
     */
    public static String normalize(String number) {
        if (number == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (Character.isDigit(c) || (c == '+' && sb.length() == 0)) {
                sb.append(c);
            }
        }
        return encode(sb.toString());
    }
}
