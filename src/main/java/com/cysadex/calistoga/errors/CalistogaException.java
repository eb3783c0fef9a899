package com.cysadex.calistoga.errors;

/** Root Exception for errors within Calistoga. */
public class CalistogaException extends Exception {

    /**
     * Checked exception, so every subclass here must be caught or declared by callers.
     */
    public CalistogaException() {
        super();
    }

    public CalistogaException(String message) {
        super(message);
    }

}
