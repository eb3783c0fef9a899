/*
 * Checked exception under CalistogaException, extended by UnavailableException.
 */
package com.cysadex.calistoga.errors;

public class ServiceException extends CalistogaException {

    public ServiceException() {
        super();
    }

    public ServiceException(String message) {
        super(message);
    }
}
