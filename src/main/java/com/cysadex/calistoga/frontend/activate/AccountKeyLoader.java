package com.cysadex.calistoga.frontend.activate;

import android.content.Context;

import com.cysadex.calistoga.util.SecretStore;

/**
 * Accessor for the account key.
 * 
 */
public final class AccountKeyLoader {

    /**
     * Load the key from the secret store and return it
     * 
     * @param context
     *            The application context.
     * @return The key.
     */
    public static String loadAccountKey( Context context ) {
        SecretStore keyStore = SecretStore.getInstance( context );

        // The key bytes are decoded with the platform default charset.
        return new String( keyStore.getSecondaryKey() );
    }

}
