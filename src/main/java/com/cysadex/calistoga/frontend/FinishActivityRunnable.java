/*
 * Posted through runOnUiThread by the shared-browsing receiver, so that the receiver's activity is
 * finished on the UI thread.
 */
package com.cysadex.calistoga.frontend;

final class FinishActivityRunnable implements Runnable {
    private SharedBrowsingReceiver receiver;

    FinishActivityRunnable(SharedBrowsingReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * Finishes the outer activity.
     */
    @Override
    public final void run() {
        receiver.activity.finish();
    }
}
