package com.cysadex.calistoga.frontend.central;

import android.database.MatrixCursor;

/**
 * runOnUiThread matches Activity's method, so an Activity implementing this already provides it.
 */
interface ResultListener {
    /**
     * Called when an application has been loaded.
     * @param app The application that completed loading
     */
    void onAppLoaded(App app);

    /**
     * Called when loading has completed.
     */
    void onComplete();

    /**
     * Delivers the results of an operation as a cursor.
     * @param feedback The cursor holding the results
     */
    void onCursor(MatrixCursor feedback);

    /**
     * Run the given runnable on the UI thread
     * @param runnable Runnable to be run on the UI thread
     */
    void runOnUiThread(Runnable runnable);
}
