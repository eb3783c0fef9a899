/*
 * Shows an app's screenshots on the detail screen as GetImageTask publishes them, then stores the
 * final locations back in the activity. Each progress update runs on the UI thread and appends one
 * ImageView per decoded image. onPostExecute writes each result's location into activity.locations
 * at the same index, so that array must be at least as long as the result.
 */
package com.cysadex.calistoga.frontend.central;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

final class ScreenshotLoadTask extends GetImageTask {
    final AppDetailActivity activity;

    private final ViewGroup container;

    public ScreenshotLoadTask(AppDetailActivity a,
                              CentralContext c,
                              ViewGroup container) {
        super(c);
        activity = a;
        this.container = container;
    }

    protected final void onPostExecute(Object result) {
        ImageTask[] resultsBits = (ImageTask[]) result;

        for (int i = 0; i < resultsBits.length; i++) {
            activity.locations[i] = resultsBits[i].getLocation();
        }
    }

    @Override
    protected final void onProgressUpdate(Object[] progress) {
        ImageTask[] results = (ImageTask[]) progress;

        Resources res = activity.context.getResources();
        int height = res.getDimensionPixelSize(R.dimen.screenshot_height);
        int padding = res.getDimensionPixelSize(R.dimen.screenshot_padding);
        container.getLayoutParams().height = height;

        for (ImageTask bit : results) {
            ImageView imageView = new ImageView(activity.context);
            Drawable drawable = bit.getDrawable();
            if (drawable == null) {
                Logger.warning("AppDetailActivity", "null drawable");
                continue;
            }
            // The width keeps the image's aspect ratio at the fixed height, multiplying before the
            // integer division. For example, a 400 by 800 drawable at a height of 300 gets 400 *
            // 300 / 800 = 150 pixels.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    drawable.getIntrinsicWidth() * height / drawable.getIntrinsicHeight(), height);
            imageView.setAdjustViewBounds(true);
            imageView.setMaxHeight(height);
            imageView.setMaxWidth(height);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(0, 0, padding, 0);

            imageView.setImageDrawable(drawable);

            ImageLocation loc = bit.getLocation();
            Uri file = loc.getUri();
            // The location's title is used as the MIME type in the viewer intent.
            String type = loc.getTitle();
            // Open the image in ImageViewer when it is tapped.
            imageView.setOnClickListener(new ImageViewClickListener(this, file, type));
            container.addView(imageView);
        }

        // Shown after the new views are added; if no image is ever published, this never runs.
        container.setVisibility(View.VISIBLE);
        container.invalidate();
    }
}
