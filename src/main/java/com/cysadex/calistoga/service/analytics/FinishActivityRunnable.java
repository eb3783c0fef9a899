package com.cysadex.calistoga.service.analytics;

/**
 * A runnable, run on the UI thread, that finishes the dump activity.
 */
final class FinishActivityRunnable 
implements Runnable {
    /** The poster that runs this task on the UI thread */
    private FinishActivityPoster finisher;

    /**
     * Trivial constructor
     *
     * @param finisher the poster that will run this task on the UI thread.
     */
    FinishActivityRunnable(FinishActivityPoster finisher) {
        this.finisher = finisher;
    }

    @Override
    public final void run() {
        // Finishing the activity leads to its onDestroy, which unbinds from the service.
        finisher.owner.activity.finish();
    }
}
