/*
 * Stand-in for the old (pre-3.0) Facebook Android SDK, obfuscated as com.a.a.*: Facebook sign-in
 * and its Graph API are a service this machine lacks. Plain stand-in with only the members the app
 * calls; it signs nobody in and posts nothing.
 */
package com.a.a;

import android.os.Bundle;

import java.io.IOException;

/**
 * AsyncFacebookRunner: makes Graph API requests on a session. Facebook cannot be reached here, so
 * every request ends with an IOException given to its listener.
 */
public class d {
    public d(b session) {
    }

    public void a(String graphPath, Bundle params, String httpMethod, j listener, Object state) {
        listener.a(new IOException("Facebook is not reachable: " + httpMethod + " " + graphPath), state);
    }
}
