/*
 * Maps a stroke-width menu choice, identified by its string resource id, to a stroke width on the
 * doodle view.
 */
package com.cysadex.calistoga.frontend.doodle;

import com.cysadex.calistoga.util.ItemSelectedListener;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

final class StrokeWidthMenuListener implements ItemSelectedListener {
    private DoodleActivity activity;

    StrokeWidthMenuListener(DoodleActivity activity)   {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int id) {
        // Widths grow from 5 for small through 10 and 30 to 60 for extra large. An unknown id only
        // logs a warning and keeps the current width.
        switch (id) {
        case R.string.doodle_small:
            activity.doodleView.setDoodleStrokeWidth(5);
            break;
        case R.string.doodle_medium:
            activity.doodleView.setDoodleStrokeWidth(10);
            break;
        case R.string.doodle_large:
            activity.doodleView.setDoodleStrokeWidth(30);
            break;
        case R.string.doodle_extra_large:
            activity.doodleView.setDoodleStrokeWidth(60);
            break;
        default:
            Logger.warning("DoodleActivity", "Unrecognised stroke width menu item: id=" + id);
        }
    }
}
