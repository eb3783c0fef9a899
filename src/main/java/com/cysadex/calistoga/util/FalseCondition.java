package com.cysadex.calistoga.util;

/**
 * Workaround factory for devices that need no workaround.
 */
public class FalseCondition extends WorkaroundFactory {
    public boolean requiresWorkaround() {
        return false;
    }
}
