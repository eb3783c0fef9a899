/*
 * Maps a color menu item, identified by its string resource id, to a paint color on the doodle
 * view. If the eraser was active, it also switches the drawing type back to freehand so the new
 * color is used.
 */
package com.cysadex.calistoga.frontend.doodle;

import android.graphics.Color;

import com.cysadex.calistoga.util.ItemSelectedListener;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

final class ColorMenuListener implements ItemSelectedListener {
    private DoodleActivity activity;

    ColorMenuListener(DoodleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int id) {
        // Each case matches on a string resource id that serves as the menu item's id. An id not
        // listed only logs a warning and leaves the color unchanged, but the eraser check below
        // still runs.
        switch (id) {
            case R.string.doodle_black:
                activity.doodleView.setDoodleColor(Color.BLACK);
                break;
            case R.string.doodle_white:
                activity.doodleView.setDoodleColor(Color.WHITE);
                break;
            case R.string.doodle_gray:
                // Gray is given as an opaque ARGB literal, with alpha 0xFF and 0x80 for each of
                // red, green and blue.
                activity.doodleView.setDoodleColor(0xFF808080);
                break;
            case R.string.doodle_red:
                activity.doodleView.setDoodleColor(Color.RED);
                break;
            case R.string.doodle_green:
                activity.doodleView.setDoodleColor(Color.GREEN);
                break;
            case R.string.doodle_blue:
                activity.doodleView.setDoodleColor(Color.BLUE);
                break;
            case R.string.doodle_yellow:
                activity.doodleView.setDoodleColor(Color.YELLOW);
                break;
            case R.string.doodle_cyan:
                activity.doodleView.setDoodleColor(Color.CYAN);
                break;
            case R.string.doodle_magenta:
                activity.doodleView.setDoodleColor(Color.MAGENTA);
                break;
            default:
                Logger.warning("DoodleActivity", "Unrecognised color menu item: id=" + id);
        }

        // Type 5 is the value DoodleTypeMenuListener sets for the eraser, and 1 is freehand.
        // Selecting index 0 keeps the type menu's selection in step with the view.
        if (activity.doodleView.getDoodleType() == 5) {
            // We were using the eraser so switch back to freehand when we
            // select a new color.
            activity.doodleView.setDoodleType(1);
            activity.typeMenu.setSelectedIndex(0);
        }
    }
}
