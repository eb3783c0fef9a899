/*
 * Click handler that opens the activity's dialog with id 1 whenever the clicked view is tapped.
 */
package com.cysadex.calistoga.frontend.doodle;

import android.view.View;

final class ShowDialogOneListener implements View.OnClickListener {
    private DoodleActivity activity;

    ShowDialogOneListener(DoodleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showDialog(1);
    }
}
