package com.cysadex.calistoga.frontend.central;

/**
 * Outcome of openMarket and uninstall.
 */
public enum InstallResult {
    /**
     * Returned by app.openMarket and app.uninstall to say that the operation was a complete
     * success.
     */
    COMPLETE,

    /**
     * Returned by app.openMarket and app.uninstall to say that the operation failed.
     */
    FAILED,

    ASYNCHRONOUS
}
