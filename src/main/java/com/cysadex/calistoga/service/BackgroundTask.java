package com.cysadex.calistoga.service;

/**
 * Identifies the background tasks (aka chores) to do.
 */
public enum BackgroundTask
{
    /** Poll the server for files */
    FILE_POLL,

    /** Poll for the correlator */
    CORRELATOR_POLL,

    /** Upload any files in the upload queue */
    FILE_UPLOAD,

    /** Cafe check */
    CAFE_CHECK,

    /** Analytics upload task */
    ANALYTICS_UPLOAD,
}
