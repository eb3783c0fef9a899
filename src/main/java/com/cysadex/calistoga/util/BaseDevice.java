package com.cysadex.calistoga.util;

/**
 * Base of the device-specific workaround factories; like the standard factory, a device needs the
 * workaround unless a subclass says otherwise.
 */
public class BaseDevice extends WorkaroundFactory {
    public boolean requiresWorkaround() {
        return true;
    }
}
