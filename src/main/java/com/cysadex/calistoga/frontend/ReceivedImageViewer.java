/*
 * Writes a history entry for an image received through a view intent, then leaves display to the
 * inherited ImageViewer behaviour. recordReceivedImage builds the entry, and onCreate and
 * onNewIntent decide which incoming intents get recorded.
 */
package com.cysadex.calistoga.frontend;

import android.content.Intent;
import android.os.Bundle;

import com.cysadex.calistoga.util.ThumbnailLoader;
import com.alrodor.client.R;
import com.alrodor.history.HistoryLogger;

/**
 * Records the image received by an ViewImage intent to history and passes it on to
 * {@link ImageViewer}.
 */
public class ReceivedImageViewer extends ImageViewer {
    private void recordReceivedImage(Intent intent) {
        // Create a uri entry for the image.
        Intent resolvedIntent = new Intent();
        // The stored intent targets ImageViewer with the received data and its resolved MIME type,
        // so opening the history entry shows the same image.
        resolvedIntent.setAction(Intent.ACTION_VIEW);
        resolvedIntent.setClass(this, ImageViewer.class);
        resolvedIntent.setDataAndType(intent.getData(), intent.resolveType(this));

        HistoryLogger logger = new HistoryLogger(this);
        logger.setIntent(resolvedIntent);

        logger.setAppName(getString(R.string.launcher_label_photo));
        logger.setDirection(2);
        logger.setPackageName(getPackageName());
        logger.setComponentName(getComponentName());
        logger.setLongDesc(getString(R.string.launcher_receive_image_long_desc));

        // The logger is handed to the thumbnail callback rather than written here.
        new ThumbnailLoader(intent.getData(), this).createThumbnail(
                new ReceivedImageCallback(this, logger));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance skips recording, so recreation does not add a duplicate entry.
        if (savedInstanceState == null) {
            recordReceivedImage(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // New intents are recorded unless they carry inHistoryView set to true.
        if (intent != null && !intent.getBooleanExtra(
                "inHistoryView", false)) {
            recordReceivedImage(intent);
        }
    }
}
