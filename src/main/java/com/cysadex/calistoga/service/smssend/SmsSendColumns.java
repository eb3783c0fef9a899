package com.cysadex.calistoga.service.smssend;

/**
 * Columns required for sending messages
 * @see SmsSendStatusColumns
 */
public interface SmsSendColumns
{
    /**
     * Projection used when sending messages
     */
    static final String[] SEND_PROJECTION = new String[]{"_id", "destnum",
            "smstext", "fileurl", "mimetype", "statscorr",
            "hosturl", "smsattempts", "uploadattempts", "flags"};
}
