/*
 * Click handler that opens the activity's dialog with id 4 whenever the clicked view is tapped.
 */
package com.cysadex.calistoga.frontend.doodle;

import android.view.View;

final class ShowDialogFourListener implements View.OnClickListener {
    private DoodleActivity activity;

    ShowDialogFourListener(DoodleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showDialog(4);
    }
}
