package com.cysadex.calistoga.frontend.doodle;

import android.graphics.Bitmap;

/**
 * What DoodleActivity does in the current connection mode: DoodleSession exchanges the doodle with
 * the other device, DoodleController sends it by SMS. The hooks do nothing unless a mode overrides
 * them.
 */
abstract class BaseDoodleController {
    private final DoodleActivity activity;

    /**
     * Set while this side waits for the other device to answer HAVE_DOODLES.
     */
    boolean waitingForResponse;

    BaseDoodleController(DoodleActivity activity) {
        this.activity = activity;
    }

    /**
     * Starts the behavior once the launch intent has been handled.
     */
    final void start() {
        registerReceiver();
        setUp();
    }

    final void stop() {
        unregisterReceiver();
    }

    /**
     * Leaving the screen keeps the doodle in history and ends the session on the other device.
     */
    final void handleBackPressed() {
        saveToHistory();
        sendStopMessage();
    }

    /**
     * Hides the dialog shown while an announced image is on its way (dialog 7).
     */
    final void dismissImagePending() {
        if (activity.imagePendingDialog != null) {
            activity.imagePendingDialog.dismiss();
        }
    }

    final void setWaitingForResponse(boolean waiting) {
        waitingForResponse = waiting;
    }

    /**
     * Clears the canvas and its image before an image is loaded for editing.
     */
    final void resetState() {
        activity.doodleView.setImageBitmap(null);
        activity.doodleView.clear();
    }

    /** Reads the intent the activity was started or resumed with. */
    public void handleLaunchIntent() {
    }

    public void registerReceiver() {
    }

    public void unregisterReceiver() {
    }

    public void setUp() {
    }

    /**
     * Sends the canvas image to the other device; null tells it there is none.
     */
    public void sendImage(Bitmap image) {
    }

    public void sendAllDoodles() {
    }

    public void sendStopMessage() {
    }

    public void saveToHistory() {
    }

    /**
     * Told by the activity whether the image started by the send button went out.
     */
    public void onSendFinished(boolean sendSucceeded) {
    }
}
