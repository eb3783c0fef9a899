/*
 * Turns a drawing-tool menu choice, identified by its string resource id, into the integer type
 * stored on the doodle view.
 */
package com.cysadex.calistoga.frontend.doodle;

import com.cysadex.calistoga.util.ItemSelectedListener;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

final class DoodleTypeMenuListener implements ItemSelectedListener {
    private DoodleActivity activity;

    DoodleTypeMenuListener(DoodleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int id) {
        // Types run from 1 to 5 as freehand, line, oval, rectangle and eraser, and
        // ColorMenuListener depends on 5 and 1. An unknown id logs a warning and leaves the type
        // unchanged.
        switch (id) {

        case R.string.doodle_freehand:
            activity.doodleView.setDoodleType(1);
            break;
        case R.string.doodle_line:
            activity.doodleView.setDoodleType(2);
            break;
        case R.string.doodle_oval:
            activity.doodleView.setDoodleType(3);
            break;
        case R.string.doodle_rectangle:
            activity.doodleView.setDoodleType(4);
            break;
        case R.string.doodle_eraser:
            activity.doodleView.setDoodleType(5);
            break;
        default:
            Logger.warning("DoodleActivity", "Unrecognised type menu item: id=" + id);
        }
    }
}
