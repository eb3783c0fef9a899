package com.cysadex.calistoga.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Decides which packages may plug handlers and launchers into this application: this application
 * itself and packages signed with the same certificate.
 */
public final class ApiKeyValidator {
    private final Context context;

    public ApiKeyValidator(Context context) {
        this.context = context;
    }

    public boolean hasValidApiKey(String packageName) {
        if (context.getPackageName().equals(packageName)) {
            return true;
        }
        PackageManager pm = context.getPackageManager();
        return pm.checkSignatures(context.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH;
    }

    /**
     * @return the lower-case hex MD5 of the text's UTF-8 bytes, or null for no text (a cleared
     *         number has no user id)
     */
    public static String md5Hex(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                sb.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
