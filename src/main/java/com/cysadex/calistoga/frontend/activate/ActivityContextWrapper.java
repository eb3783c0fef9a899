/*
 * Context wrapper around an activity that also owns one phone number helper and one service state
 * listener, both built with the wrapper as their context.
 */
package com.cysadex.calistoga.frontend.activate;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;

import com.cysadex.calistoga.util.PhoneNumberUtils2;

public final class ActivityContextWrapper extends ContextWrapper {
    private Activity activity;
    private PhoneNumberUtils2 helper;
    private ServiceStateListener phoneStateListener;

    public ActivityContextWrapper(final Activity target) {
        super(target);
        activity = target;
        helper = new PhoneNumberUtils2(this);
        // The listener only stores the context here; isInService stays false until startListening
        // is called and a state change arrives.
        phoneStateListener = new ServiceStateListener(this);
    }

    public final PhoneNumberUtils2 getHelper() {
        return helper;
    }

    public final void startForResult(final Intent i, final int requestCode) {
        activity.startActivityForResult(i, requestCode);
    }

    public final ServiceStateListener getPhoneStateListener() {
        return phoneStateListener;
    }
}
