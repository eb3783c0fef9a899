/*
 * Stand-in for the old (pre-3.0) Facebook Android SDK, obfuscated as com.a.a.*: Facebook sign-in
 * and its Graph API are a service this machine lacks. Plain stand-in with only the members the app
 * calls; it signs nobody in and posts nothing.
 */
package com.a.a;

import android.os.Bundle;

/**
 * DialogListener: told how the sign-in dialog ended.
 */
public interface k {
    /** Cancelled. */
    void a();

    /** Completed, with the values Facebook returned. */
    void a(Bundle values);

    void a(g e);

    void a(h e);
}
