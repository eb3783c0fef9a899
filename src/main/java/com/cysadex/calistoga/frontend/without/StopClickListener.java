package com.cysadex.calistoga.frontend.without;

import android.view.View;

/**
 * Cancels interactive mode but leaves the activity open.
 */
final class StopClickListener implements View.OnClickListener {

    private WithoutActivity activity;

    StopClickListener(WithoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.cancelInteractive();
    }

}
