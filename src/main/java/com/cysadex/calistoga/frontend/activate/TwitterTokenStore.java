package com.cysadex.calistoga.frontend.activate;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.auth.AccessToken;

/**
 * Utility class to store the Twitter user's token.
 * 
 */
public final class TwitterTokenStore {
    private SharedPreferences prefs;

    public TwitterTokenStore(Context context) {
        // A private preferences file used only for this token, so clearToken can wipe the whole
        // file.
        prefs = context.getSharedPreferences(
                "TwitterAuth", Context.MODE_PRIVATE );
    }

    /**
     * Load the latest saved token, if one exists.
     * 
     * @return The AccessToken, or null if none exists.
     */
    public final AccessToken loadToken() {
        String token = prefs.getString( "Token", null );
        String tokenSecret = prefs.getString( "TokenSecret", null);

        AccessToken result;

        // Both parts must be saved; if either one is missing, the result is null.
        if (token != null && tokenSecret != null) {
            result = new AccessToken(token, tokenSecret);
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Save the given token, overwriting any previously saved token.
     * 
     * @param token The token to save.
     */
    public final void saveToken(AccessToken token) {
        // A null token, or one missing either part, leaves any saved token in place; it does not
        // clear it.
        if ( token != null ) {
            String tokenStr = token.getToken();
            String secret = token.getTokenSecret();

            if ( tokenStr != null && secret != null ) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString( "Token", tokenStr );
                editor.putString( "TokenSecret", secret );
                // commit writes both values synchronously, so a loadToken that follows sees the
                // pair together.
                editor.commit();
            }
        }
    }
    
    /**
     * Clear any saved token that might exist
     */
    public final void clearToken() {
        // Removes every key in the TwitterAuth file, not just the two token entries.
        prefs.edit().clear().commit();
    }
}
