package com.cysadex.calistoga.service.analytics;

import com.cysadex.calistoga.util.Logger;

import java.util.concurrent.BlockingQueue;

/**
 * A runnable that moves the queued analytics events into the database.  It's
 * run in the service's executor to avoid using the UI thread.
 */

final class QueueProcessingTask
implements Runnable {
    /**
     * The service whose queue and database this task works on.
     */
    private AnalyticsService mService;

    /**
     * Constructor
     *
     * @param service the service that an instance is a helper for.
     */
    QueueProcessingTask(AnalyticsService service) {
        mService = service;
    }

    @Override
    public final void run() {
        Logger.verbose("AnalyticsService", "Processing the analytics queue");
        // This is set before pendingProcessTasks drops, so isIdle never reads zero pending with
        // processing false while this task runs.
        mService.processing = true;
        try {
            mService.pendingProcessTasks.decrementAndGet();

            BlockingQueue queue = mService.eventQueue;
            // The queue stays null until the service connection sets it. Until then, events wait
            // in the queue.
            if (queue != null) {
                // Add the waiting events to the database in one transaction.
                mService.database.beginTransaction();
                try {
                    AnalyticsEvent event = null;
                    // poll never blocks, so the loop ends when the queue is empty. Events added
                    // after that wait for the next run.
                    while ((event = (AnalyticsEvent) queue.poll()) != null) {
                        // Add the observation to the database.
                        mService.database.addEvent(event);
                        // Now we can release the event back to the event pool
                        // for re-use.
                        mService.uploader.release(event);
                    }
                    // This is reached only if every add succeeded. If an add throws, the
                    // successful mark is skipped.
                    mService.database.setTransactionSuccessful();
                } finally {
                    mService.database.endTransaction();
                }
            }
        } catch (Throwable e) {
            // Any Throwable is caught so the failure is logged and the finally block still clears
            // the processing flag.
            Logger.error("AnalyticsService", "Failed to process analytics", e);
        } finally {
            mService.processing = false;
        }

        Logger.info("AnalyticsService", "finished processing queue");
    }
}
