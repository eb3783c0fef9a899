/*
 * Final checked exception under CalistogaException, with an optional message.
 */
package com.cysadex.calistoga.errors;

public final class SyncException extends CalistogaException {

    public SyncException() {
        super();
    }

    public SyncException(String message) {
        super(message);
    }
}
