/*
 * Checked exception under CalistogaException, with constructors with and without a message.
 */
package com.cysadex.calistoga.errors;

public class ConfigException extends CalistogaException {

    public ConfigException() {
        super();
    }

    public ConfigException(String message) {
        super(message);
    }
}
