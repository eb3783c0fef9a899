/*
 * Stand-in for the old (pre-3.0) Facebook Android SDK, obfuscated as com.a.a.*: Facebook sign-in
 * and its Graph API are a service this machine lacks. Plain stand-in with only the members the app
 * calls; it signs nobody in and posts nothing.
 */
package com.a.a;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * RequestListener: told how a Graph API request ended; state is the caller's object.
 */
public interface j {
    void a(Object state);

    void a(IOException e, Object state);

    void a(FileNotFoundException e, Object state);

    void a(MalformedURLException e, Object state);
}
