/*
 * Drives the send button of the doodle screen and the launch handling. setUp shows the button,
 * creates the fade animations and wires the touch and click listeners. After a send,
 * onSendFinished either logs the image to history or deletes it, and handleLaunchIntent reads the
 * intent that started the activity. tempFile is shared: SendDoodleListener sets it when the
 * drawing is saved for sending, and onSendFinished consumes it and clears it.
 */
package com.cysadex.calistoga.frontend.doodle;

import android.content.Intent;
import android.net.Uri;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.ThumbnailLoader;
import com.alrodor.client.R;
import com.alrodor.history.HistoryLogger;

import java.io.File;

final class DoodleController extends BaseDoodleController {

    final DoodleActivity activity;
    /**
     * Both fade animations are created in setUp and read by ButtonTouchListener on every touch, so
     * setUp must run before touches arrive.
     */
    Animation fadeInAnimation;
    Animation fadeOutAnimation;
    /**
     * JPEG file of the doodle being sent. SendDoodleListener sets it, and onSendFinished reads it
     * and resets it.
     */
    File tempFile;

    DoodleController(DoodleActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Sets up the send button used to send the doodle.
     */
    @Override
    public final void setUp() {
        final Button circle = (Button)activity.findViewById(R.id.send_button);
        circle.setVisibility(Button.VISIBLE);
        circle.bringToFront();

        fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fadein);
        // The end-of-animation listeners set the button's final visibility, so it stays hidden
        // after the fade-out and shown after the fade-in.
        fadeInAnimation.setAnimationListener(new ShowButtonAnimationListener(this, circle));
        fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fadeout);
        fadeOutAnimation.setAnimationListener(new HideButtonAnimationListener(this, circle));

        activity.doodleView.setOnTouchUpDownListener(new ButtonTouchListener(this, circle));
        circle.setOnClickListener(new SendDoodleListener(this));
    }

    /**
     * Called when sending has finished. It tells us whether sending was successful.
     */
    @Override
    public final void onSendFinished(boolean sendSucceeded) {
        Logger.verbose("DoodleActivity", "Done sending image. Temp file is " + tempFile);
        // With no saved file there is nothing to log or delete, so the call does nothing.
        if (tempFile != null) {
            if (sendSucceeded) {
                // The image was sent correctly.
                HistoryLogger notificationBuilder = new HistoryLogger(activity);
                notificationBuilder.setAppName(activity.getString(R.string.doodle_doodle));
                notificationBuilder.setPackageName(activity.getPackageName());
                notificationBuilder.setComponentName(activity.getComponentName());
                notificationBuilder.setLongDesc(activity.getString(R.string.doodle_doodle_history_long_desc));
                notificationBuilder.setDirection(4);
                notificationBuilder.setFlagged(true);

                Uri fileUri = Uri.fromFile(tempFile);
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(fileUri, "image/jpeg");
                notificationBuilder.setIntent(viewIntent);
                // Load the thumbnail image to use in the history item, then log the item.
                ThumbnailLoader thumbnailLoader = new ThumbnailLoader(fileUri, activity);
                // The history entry is written in SendResultListener.onResult after the thumbnail
                // attempt, not in this method.
                thumbnailLoader.createThumbnail(new SendResultListener(this, notificationBuilder));
            } else {
                // Sending failed, so delete the temporary file.
                tempFile.delete();
            }
            // Reset in both branches so that a repeated call cannot log or delete the same file
            // twice.
            tempFile = null;
        }
    }

    /**
     * Handles the received intent.
     */
    @Override
    public final void handleLaunchIntent() {
        Intent intent = activity.getIntent();
        if (intent != null) {
            // The correlator extra, null if absent, is kept so that SendDoodleListener can pass it
            // along with the image.
            activity.pendingFileName = intent.getStringExtra("correlator");

            String action = intent.getAction();
            // ACTION_EDIT and the app's activity action count as local launches. The MSG action is
            // ignored, and any other action, null included, is logged as an error.
            if (Intent.ACTION_EDIT.equals(action) ||
                "com.alrodor.ACTIVITY".equals(action)) {
                Logger.info("DoodleActivity", "Intent launched locally: action=" + action);

                activity.setSequenceParity(intent);
                activity.applyDefaultColor();

                // Only an edit launch brings an image. State is reset first so the doodle starts
                // fresh on it, and delete_file, false by default, tells loadImage whether to
                // remove the file afterwards.
                if (Intent.ACTION_EDIT.equals(action)) {
                    // Reset the state of the activity so that the user
                    // can doodle on the given image.
                    resetState();
                    Uri uri = intent.getData();
                    boolean deleteAfterUse = intent.getBooleanExtra("delete_file", false);
                    activity.loadImage(uri, deleteAfterUse);
                }

            } else if ("com.alrodor.MSG".equals(action)) {
                // Ignore.
            } else {
                Logger.error("DoodleActivity", "Unexpected intent: action=" + action);
            }
        }
    }
}
