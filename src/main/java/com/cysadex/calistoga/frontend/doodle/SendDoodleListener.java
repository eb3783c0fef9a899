/*
 * Click handler for the send button. It saves the drawing to a temporary file, stores that file in
 * DoodleController.tempFile and starts an SMS send activity for it.
 */
package com.cysadex.calistoga.frontend.doodle;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

final class SendDoodleListener implements View.OnClickListener {
    private DoodleController controller;

    SendDoodleListener(DoodleController controller) {
        this.controller = controller;
    }

    /**
     * This is the method that gets called when the user taps the send button to send the doodle.
     */
    @Override
    public final void onClick(View v) {

        // A null result means there is nothing to send, so no activity is started.
        controller.tempFile = controller.activity.saveDrawing(false);
        Logger.info("DoodleActivity", "Saving image to temporary file " + controller.tempFile);
        if (controller.tempFile != null) {
            // The intent carries the saved JPEG, the activity's connection mode, the correlator
            // taken from the launch intent and a default message text.
            Intent sendSmsIntent = new Intent()
                .setAction("com.alrodor.SEND_SMS")
                .setDataAndType(Uri.fromFile(controller.tempFile), "image/jpeg")
                .putExtra("com.alrodor.connection_mode", controller.activity.connectionMode)
                .putExtra("correlator", controller.activity.pendingFileName)
                .putExtra(Intent.EXTRA_TEXT, controller.activity.getString(R.string.doodle_sms_send_msg));
            // Request code 2 tags this send's result, and tempFile stays set until
            // DoodleController.onSendFinished clears it.
            controller.activity.startActivityForResult(sendSmsIntent, 2);
        }

    }
}
