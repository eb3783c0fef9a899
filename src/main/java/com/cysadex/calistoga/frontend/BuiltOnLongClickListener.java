/*
 * Swaps the BuiltOnImageView image on a long press that follows five quick taps, using the
 * pendingClicks field that BuiltOnClickListener keeps on the view.
 */
package com.cysadex.calistoga.frontend;

import android.view.View;

import com.alrodor.client.R;

/**
 * Called when the user long presses on the BuiltOnImageView. The
 * listener enables the easter egg if the user has done the long
 * press after clicking 5 times.
 */
final class BuiltOnLongClickListener implements View.OnLongClickListener {
    private BuiltOnImageView view;

    BuiltOnLongClickListener(BuiltOnImageView b) {
        view = b;
    }

    @Override
    public final boolean onLongClick(View arg0) {
        // Enable the easter egg when the user holds the logo
        // down after 5 touches
        if (view.pendingClicks == 5) {
            // pendingClicks reaches 5 only after five taps, each no more than 500 ms after the one
            // before.
            view.setImageResource(R.drawable.built_onion);
        }

        return false; // Don't consume the long tap
    }
}
