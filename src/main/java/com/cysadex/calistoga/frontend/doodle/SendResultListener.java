/*
 * Finishes the history entry built in DoodleController.onSendFinished once the thumbnail loader
 * reports back. The thumbnail becomes the icon only when loading succeeded, and the entry is
 * written in either case, so a failed thumbnail still leaves a history item without an icon.
 */
package com.cysadex.calistoga.frontend.doodle;

import com.cysadex.calistoga.util.ImageLoadListener;
import com.cysadex.calistoga.util.ThumbnailLoader;
import com.alrodor.history.HistoryLogger;

final class SendResultListener extends ImageLoadListener {
    private DoodleController controller;
    private HistoryLogger notificationBuilder;

    SendResultListener(DoodleController controller, HistoryLogger notificationBuilder) {
        this.controller = controller;
        this.notificationBuilder = notificationBuilder;
    }

    @Override
    public final void onResult(boolean succeeded, ThumbnailLoader loader) {
        // Set the icon image which is used in the history item.
        if (succeeded) {
            notificationBuilder.setIcon(loader.getThumbnail());
        }
        notificationBuilder.writeEntry(true);
    }
}
