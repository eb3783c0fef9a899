package com.cysadex.calistoga.service.analytics;

import com.cysadex.calistoga.util.Logger;

/**
 * A runnable that runs in the UI thread after an upload and stops the
 * analytics service if no uploads remain active.
 */
final class UploadCompletionTask
implements Runnable {
    /** The upload after which we can try to stop the service. */
    private UploadTask uploadTask;

    /**
     * Constructor
     *
     * @param uploadTask the task that uploaded the analytics data.
     */
    UploadCompletionTask(UploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    @Override
    public final void run() {
        Logger.info("UploadTask",
                    "Stopping the analytics service if it's not being used");
        // Both the increment in onStartCommand and this decrement run on the main thread. A new
        // start request therefore cannot slip in between the decrement and the zero check.
        uploadTask.service.activeUploads.decrementAndGet();
        if (uploadTask.service.activeUploads.get() == 0) {
            // While clients are still bound, the service stays alive after stopSelf.
            uploadTask.service.stopSelf();
        }
    }
}
