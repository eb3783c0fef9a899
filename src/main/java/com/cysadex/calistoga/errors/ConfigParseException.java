/*
 * Final subtype of ConfigException with an optional message; it cannot be subclassed further.
 */
package com.cysadex.calistoga.errors;

public final class ConfigParseException extends ConfigException {

    public ConfigParseException() {
        super();
    }

    public ConfigParseException(String message) {
        super(message);
    }
}
