package com.cysadex.calistoga.launchers.plugins;

import android.content.Intent;
import android.graphics.Bitmap;

import com.cysadex.calistoga.util.ThumbnailCallback;
import com.cysadex.calistoga.util.ThumbnailLoader;

/**
 * Completion handler for the image compressing launchers.  When the thumbnail
 * is ready, this hands the intent and the thumbnail to the launcher, starts
 * the intent if asked to and finishes the launcher.
 */
final class LauncherCallback extends ThumbnailCallback {
    /**
     * A seq of 0 means the intent is started after history is logged. Any other value only logs
     * history.
     */
    LauncherCallback(AbstractImageCompressingLauncher launcher, Intent intent, int seq) {
        this.launcher = launcher;
        this.intent = intent;
        this.seq = seq;
    }

    @Override
    public final void onResult(boolean success, ThumbnailLoader loader) {
        // On failure, history is still logged, with a null bitmap.
        Bitmap bitmap = null;
        if (success) bitmap = loader.getThumbnail();
        launcher.logHistory(intent, bitmap);

        if (seq == 0) launcher.startActivity(intent);

        // The launcher finishes in every case, whether the thumbnail loaded or not.
        launcher.finish();
    }

    private AbstractImageCompressingLauncher launcher;
    private Intent intent;
    private int seq;
}
