/*
 * Loads a set of keys once per process by XORing two asset files byte by byte and splitting the
 * result into lines. getInstance creates the single instance on its first call and loadKeys runs
 * in the constructor, so the getters only return what that one load produced, or null where it
 * failed.
 */
package com.cysadex.calistoga.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Store for secrets kept in the assets.
 * The secrets are recovered by XORing the bytes of two asset files;
 * the result holds one secret per line.
 */
public final class SecretStore {
    private static SecretStore instance;
    private final Context context;
    private byte[] primaryKey;
    private byte[] secondaryKey;
    private byte[][] extraKeys;

    /**
     * Constructor.
     */
    private SecretStore(Context context) {
        this.context = context;
        loadKeys();
    }

    public static synchronized SecretStore getInstance(Context context) {
        if (instance == null) {
            instance = new SecretStore(context);
        }
        return instance;
    }

    /**
     * Do a XOR to find the secrets.
     */
    private void loadKeys() {
        byte[] buffer = new byte[4096];
        AssetManager assetManager = context.getResources().getAssets();
        InputStream input1 = null;
        InputStream input2 = null;
        int d;
        try {
            input1 = assetManager.open("picture.jpg");
            input2 = assetManager.open("terms.css");
            int n;
            // Each byte of the first asset is XORed with the byte at the same position in the
            // second; the loop ends when the first asset ends, so its length sets n.
            for (n = 0; (d = input1.read()) != -1; n++) {
                buffer[n] = (byte) (d ^ input2.read());
            }
            // The result must be at most 4095 bytes, because a longer one throws an index
            // exception here or in the loop, and the catch logs it, leaving every key null.
            buffer[n] = 0;

            String key = new String(buffer, 0, n);
            key = key.trim();
            // After trimming, the first line is the primary key, the second the secondary, and any
            // later lines the extra keys; with fewer than two lines the index throws and is
            // caught, so the later fields stay null.
            String[] lines = key.split("\n");
            primaryKey = lines[0].getBytes();
            secondaryKey = lines[1].getBytes();
            extraKeys = new byte[lines.length - 2][];
            for (int i = 0; i < lines.length - 2; i++)
            {
                extraKeys[i] = lines[i + 2].getBytes();
            }
        } catch (Exception ex) {
            Logger.error("SecretStore", "initialisation error", ex);
        } finally {
            if (input1 != null) {
                try {
                    input1.close();
                } catch (IOException ioe) {
                }
            }
            if (input2 != null) {
                try {
                    input2.close();
                } catch (IOException ioe) {
                }
            }
        }
    }


    public byte[] getPrimaryKey() {
        return primaryKey;
    }

    public byte[] getSecondaryKey() {
        return secondaryKey;
    }

    /**
     * The stored arrays themselves are returned, so a change made by one caller is seen by later
     * callers.
     */
    public byte[][] getExtraKeys() {
        return extraKeys;
    }

}
