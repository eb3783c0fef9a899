/*
 * Links the speaker menu item to the SpeakerButton in the activity's layout. The constructor finds
 * the button and attaches a ButtonClickListener. prepareMenu remembers the menu, and either hides
 * the item when the button is hidden or sets the title from the button state. Choosing the item
 * performs a click on the button, so the menu and a tap follow the same path.
 */
package com.cysadex.calistoga.frontend;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.alrodor.client.R;

/**
 * Contains the code to prepare the speaker item of the Activity's menu, and
 * deal with its selection events.
 */
public final class SpeakerMenuHandler {
    private final SpeakerButton speakerButton;
    private final Context context;
    private Menu menu;

    public SpeakerMenuHandler(Activity activity) {
        // The layout must contain a SpeakerButton with this id, because a listener is attached to
        // it right away.
        speakerButton = (SpeakerButton) activity.findViewById(R.id.speaker_button);
        context = activity;

        speakerButton.setOnClickListener(new ButtonClickListener(this));
    }

    /**
     * Sets the title of the menu item corresponding to the SpeakerButton (if
     * the menu exists), flicking between the on and off states.
     */
    final void updateSpeakerTitle() {
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.speaker_toggle);
            // The title names the next action: while the button is checked, it offers the "off"
            // text.
            item.setTitle(context.getString(speakerButton.isChecked() ?
                    R.string.menu_speaker_off : R.string.menu_speaker_on));
        }
    }

    /**
     * Prepare the options menu. The speaker item is hidden if the speaker
     * button is hidden.
     *
     * @return true
     *            - it is important to return true so that the menu is
     *            displayed.
     */
    public final boolean prepareMenu(Menu menu) {
        this.menu = menu;
        // GONE means SpeakerButton found no call and hid itself, so the menu item is hidden too.
        if (speakerButton.getVisibility() == View.GONE) {
            menu.findItem(R.id.speaker_toggle).setVisible(false);
        } else {
            updateSpeakerTitle();
        }

        return true;
    }

    /**
     * Handle a menu item selection.
     *
     * @return true if the menu item has been handled.
     */
    public final boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.speaker_toggle:
            Log.d("SpeakerHelper", "'speaker button' selected");
            // performClick toggles the button and runs its click listener, just as a tap would.
            speakerButton.performClick();
            return true;
        default:
            return false;
        }
    }
}
