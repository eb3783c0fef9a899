/*
 * Checked exception whose message puts "Unsupported app type: " before the rejected type.
 */
package com.cysadex.calistoga.frontend.central;

public final class UnsupportedAppTypeException extends Exception {
    public UnsupportedAppTypeException(String badtype) {
        super("Unsupported app type: " + badtype);
    }
}
