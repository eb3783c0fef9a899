/*
 * Stand-in for the old (pre-3.0) Facebook Android SDK, obfuscated as com.a.a.*: Facebook sign-in
 * and its Graph API are a service this machine lacks. Plain stand-in with only the members the app
 * calls; it signs nobody in and posts nothing.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;

/**
 * The Facebook session with its sign-in. No Facebook sign-in exists here, so authorize ends at
 * once with a DialogError given to the listener, and no result ever comes back to the activity.
 */
public class Facebook extends com.a.a.b {
    private final String appId;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public void authorize(Activity activity, String[] permissions, int activityCode,
            com.a.a.k listener) {
        listener.a(new com.a.a.g("Facebook sign-in is not available (app id " + appId + ")"));
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }
}
