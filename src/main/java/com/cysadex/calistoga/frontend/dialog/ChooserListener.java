package com.cysadex.calistoga.frontend.dialog;

import android.content.ComponentName;

/**
 * Told which app the user picked in a chooser made by {@link ChooserDialogs}.
 */
public interface ChooserListener {
    /**
     * @param component the activity of the chosen app
     */
    public void onComponentChosen(ComponentName component);
}
