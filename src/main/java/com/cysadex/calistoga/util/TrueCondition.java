package com.cysadex.calistoga.util;

/**
 * Workaround factory for devices that need the workaround.
 */
public class TrueCondition extends WorkaroundFactory {
    public boolean requiresWorkaround() {
        return true;
    }
}
