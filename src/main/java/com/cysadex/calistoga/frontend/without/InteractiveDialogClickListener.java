package com.cysadex.calistoga.frontend.without;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * Shows dialog 3 unless "show go interactive dialog" was turned off, defaulting to shown.
 * Otherwise it goes interactive straight away.
 */
final class InteractiveDialogClickListener implements View.OnClickListener {

    private WithoutActivity activity;

    InteractiveDialogClickListener(WithoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.frontendContext);
        boolean showWarning = prefs.getBoolean("show go interactive dialog", true);
        if (showWarning) {
            activity.showDialog(3);
        } else {
            WithoutActivity.goInteractive(activity);
        }
    }

}
