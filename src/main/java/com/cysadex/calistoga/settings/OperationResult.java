package com.cysadex.calistoga.settings;

import android.content.Context;

import com.alrodor.client.R;

/**
 * Contains the result of a network operation, either a success with data or an error
 * given as a message or an exception
 */
public class OperationResult {
    /**
     * At most one of exception, message and data is set by each constructor.
     */
    private final Exception exception;
    private final String message;
    private final Object data;

    public OperationResult(Exception exception) {
        this.exception = exception;
        message = null;
        data = null;
    }

    /**
     * A String argument binds to the String constructor instead, so string data is treated as an
     * error message.
     */
    public OperationResult(Object data) {
        this.data = data;
        this.message = null;
        exception = null;
    }

    public OperationResult(String message) {
        this.message = message;
        exception = null;
        data = null;
    }

    /**
     * Only meaningful when isSuccess() is false; a non-null message takes precedence over the
     * exception.
     */
    public final String describeError(Context context) {
        return message != null ? message :
            context.getString(R.string.error_network, exception.getLocalizedMessage());
    }

    /**
     * Success means neither error field is set, so a result built from a null Exception also
     * counts as success.
     */
    public final boolean isSuccess() {
        return message == null && exception == null;
    }

    public final Object getData() {
        return data;
    }
}
