package com.cysadex.calistoga.service.smssend;

/**
 * The id, state, file URL and flags columns of a message
 * @see SmsSendColumns
 */
public interface SmsSendStatusColumns
{
    /**
     * Projection of the id, state, file URL and flags of a message
     */
    static final String[] STATUS_PROJECTION = new String[] { "_id",
            "state", "fileurl", "flags" };
}
