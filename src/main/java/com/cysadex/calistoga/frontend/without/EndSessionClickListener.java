package com.cysadex.calistoga.frontend.without;

import android.view.View;

import com.cysadex.calistoga.analytics.Analytics;

/**
 * Like stop, but also closes the activity after cancelling interactive mode.
 */
final class EndSessionClickListener implements View.OnClickListener {

    private WithoutActivity activity;

    EndSessionClickListener(WithoutActivity withoutActivity) {
        this.activity = withoutActivity;
    }

    @Override
    public final void onClick(View view) {
        Analytics.track("Without end session click");

        activity.cancelInteractive();
        activity.finish();
    }

}
