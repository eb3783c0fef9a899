package com.cysadex.calistoga.service.analytics;

/**
 * A runnable that hands off finishing the dump activity to the UI thread.
 */
final class FinishActivityPoster
implements Runnable {
    /** The service connection whose activity is to be finished. */
    final AnalyticsDumpServiceConnection owner;

    /**
     * Trivial constructor
     *
     * @param owner The connection that is handling all the interactions with
     * the service.
     */
    FinishActivityPoster(AnalyticsDumpServiceConnection owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // This runnable may run off the main thread, but finishing an activity has to happen on
        // the UI thread.
        owner.activity.runOnUiThread(new FinishActivityRunnable(this));
    }
}
