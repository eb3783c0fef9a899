package com.cysadex.calistoga.service.analytics;

import com.cysadex.calistoga.service.net.NetworkTracker;
import com.cysadex.calistoga.util.Logger;

/**
 * A task that uploads the analytics database.  We first check the network
 * state, and upload only if we're connected and not in a call.
 */
public final class UploadTask
implements Runnable {
    /** The service that owns this upload task */
    final AnalyticsService service;

    /** The network tracker used to measure the state of our data channel */
    private NetworkTracker network;

    /** True if we should force an upload; passed on to the uploader. */
    private boolean force;

    /**
     * Constructor
     *
     * @param service the service that owns this particular upload task.
     * @param force whether the upload should be forced.
     */
    public UploadTask(AnalyticsService service, boolean force) {
        this.service = service;
        this.force = force;
    }

    @Override
    public final void run() {
        try {
            // A tracker is started for each upload and stopped in the finally block.
            network = service.client.getNetworkTracker();
            network.start();

            boolean connected = network.isConnected();
            boolean inCall = network.isInCall();

            Logger.info("UploadTask",
                "Upload task running.  connected: " + connected + ", in call: "
                + inCall);
            // We have to be connected and not in a call to upload.
            if (connected && !inCall) {
                Logger.verbose("UploadTask",
                    "We've got network and we're not"
                    + " in a call, try the upload.");
                // Each run builds a fresh uploader over the service's database, HTTP store and SIM
                // information.
                AnalyticsUploader uploader = new AnalyticsUploader(
                    service.database, service.client.getStore(),
                    service.client.getPhoneNumberUtils());
                // The UUID identifies this installation. force is passed through unchanged.
                uploader.uploadPending(force, service.clientUuid);
            }
        } catch (Throwable e) {
            Logger.error("UploadTask", "Exception while uploading analytics", e);
        } finally {
            // Let the main thread stop the service once no uploads remain.
            this.service.handler.post(new UploadCompletionTask(this));
            // The completion has already been posted above, even after a failure, so activeUploads
            // always returns towards zero.
            network.stop();
        }
        Logger.info("UploadTask", "Upload task complete");
    }

}
