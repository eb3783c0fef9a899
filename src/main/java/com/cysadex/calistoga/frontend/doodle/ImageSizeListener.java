package com.cysadex.calistoga.frontend.doodle;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.cysadex.calistoga.util.FileUtils;
import com.cysadex.calistoga.util.Logger;

/**
 * Loads the image once the view has a real size, and refits it if the size changes later.
 */
final class ImageSizeListener implements SizeChangedListener {
    private DoodleActivity activity;
    private Uri uri;
    private boolean deleteAfterUse;

    ImageSizeListener(DoodleActivity activity, Uri uri, boolean deleteAfterUse) {
        this.activity = activity;
        this.uri = uri;
        this.deleteAfterUse = deleteAfterUse;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A previous size of 0 by 0 marks the first layout, so the image can now be fitted to real
        // dimensions.
        if (oldw == 0 && oldh == 0) {
            // This is the initial size. Load the image now.
            Logger.verbose("DoodleActivity",
                           "Got intial size, so load image now: w=" + w + ", h=" + h);
            activity.doodleView.clear();
            activity.loadScaledBitmap(uri);
            if (deleteAfterUse) {
                // The source file is removed only after loadScaledBitmap has used it.
                FileUtils.deleteFile(uri);
            }
        } else {
            // The size changed while doodling, so recalculate the transform matrix
            // for the new size.
            Logger.info("DoodleActivity", "Size changed mid-doodle: w=" + w + ", h=" + h + ", oldw=" + oldw + ", oldh=" + oldh);
            activity.imageScaler.measureTarget(activity.doodleView);
            Drawable drawable = activity.doodleView.getDrawable();
            // With no drawable there is nothing to refit, so the matrix is left alone.
            if (drawable != null) {
                activity.doodleView.setImageMatrix(DoodleActivity.createFitMatrix(
                                                       drawable.getIntrinsicWidth(),
                                                       drawable.getIntrinsicHeight(), w, h));
            }
        }
    }
}
