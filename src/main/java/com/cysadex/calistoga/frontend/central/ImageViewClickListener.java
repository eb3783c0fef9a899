/*
 * On tap, opens the ImageViewer activity with ACTION_VIEW on the screenshot's Uri and MIME type.
 * It uses the owning task's activity context and sets the inHistoryView extra to true.
 */
package com.cysadex.calistoga.frontend.central;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cysadex.calistoga.frontend.ImageViewer;

final class ImageViewClickListener implements View.OnClickListener {
    private ScreenshotLoadTask owner;
    private Uri uri;
    private String mimeType;

    ImageViewClickListener(ScreenshotLoadTask task, Uri file, String type) {
        owner = task;
        uri = file;
        mimeType = type;
    }

    public final void onClick(View v) {
        owner.activity.context.startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, mimeType)
                .setClass(owner.activity.context, ImageViewer.class)
                .putExtra("inHistoryView", true));
    }
}
