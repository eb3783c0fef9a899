/*
 * Plays a received video in a system viewer, asking first only when the connection mode extra is
 * 0. In that case the dialog and alert are shown and the button listeners decide. In any other
 * mode, including a missing extra, the video starts at once and the activity finishes.
 */
package com.cysadex.calistoga.frontend.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.cysadex.calistoga.frontend.NonModalAutoCloseActivity;
import com.cysadex.calistoga.handler.AlertPlayer;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * Dialogue box asking you whether or not to play a received video.
 */
public class ReceivedVideoDialog extends NonModalAutoCloseActivity {

    /**
     * A compile-time constant, so it can serve as the case label in onCreateDialog.
     */
    private final int dialogId = 33;

    final void playVideo() {
        // Launch a system app to play the video.
        Intent intent = getIntent();
        Intent launchIntent = new Intent(Intent.ACTION_VIEW);
        // resolveType takes the intent's explicit type or asks the content resolver for the type
        // of its data.
        launchIntent.setDataAndType(intent.getData(), intent.resolveType(this));

        // NEW_TASK starts the viewer in its own task.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Logger.info("ReceivedVideoDialog", "Launch intent " + launchIntent);
        startActivity(launchIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In connection mode 0 ask the user first; otherwise play the video
        // straight away.
        if (getIntent().getIntExtra("com.alrodor.connection_mode", -1) == 0) {
            showDialog(dialogId);
            AlertPlayer.playAlert(this);
        } else {
            // A missing mode reads as -1, so such intents also play at once; playVideo does not
            // finish the activity, which is why finish follows.
            playVideo();
            finish();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id) {
        case dialogId:
            builder.setMessage(getString(R.string.received_video_dialog_msg));
            builder.setPositiveButton(getString(R.string.received_video_dialog_play),
                new AcceptVideoClickListener(this));
            builder.setNegativeButton(getString(R.string.received_video_dialog_cancel),
                new CancelVideoClickListener(this));
            dialog = builder.create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
}
