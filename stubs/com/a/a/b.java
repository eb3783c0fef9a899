/*
 * Stand-in for the old (pre-3.0) Facebook Android SDK, obfuscated as com.a.a.*: Facebook sign-in
 * and its Graph API are a service this machine lacks. Plain stand-in with only the members the app
 * calls; it signs nobody in and posts nothing.
 */
package com.a.a;

/**
 * The Facebook session (the SDK's Facebook object) that requests are made on.
 */
public class b {
}
