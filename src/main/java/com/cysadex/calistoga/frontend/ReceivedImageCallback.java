/*
 * Completes a history entry once a thumbnail load finishes. On success the thumbnail becomes the
 * entry's icon; on failure the entry is still written, with a null icon.
 */
package com.cysadex.calistoga.frontend;

import android.graphics.Bitmap;

import com.cysadex.calistoga.util.ImageLoadListener;
import com.cysadex.calistoga.util.ThumbnailLoader;
import com.alrodor.history.HistoryLogger;

final class ReceivedImageCallback extends ImageLoadListener {
    private ReceivedImageViewer viewer;
    private HistoryLogger callback;

    ReceivedImageCallback(ReceivedImageViewer viewer, HistoryLogger callback) {
        this.viewer = viewer;
        this.callback = callback;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cysadex.calistoga.util.ImageLoadListener#onResult(boolean,
     * com.cysadex.calistoga.util.ThumbnailLoader)
     */
    @Override
    public final void onResult(boolean success, ThumbnailLoader loader) {
        Bitmap icon = null;
        if (success) {
            icon = loader.getThumbnail();
        }
        // The entry is written in both cases, so a failed thumbnail load never drops it.
        callback.setIcon(icon);
        callback.writeEntry(true);
    }
}
