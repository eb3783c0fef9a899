package com.cysadex.calistoga.frontend.without;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.util.Logger;

/**
 * Closes the lock screen when the abort broadcast arrives. It is tracked apart from accept and
 * decline.
 */
public class WithoutLockScreen$AbortReceiver extends BroadcastReceiver {

    private WithoutLockScreen m_activity;

    public WithoutLockScreen$AbortReceiver(WithoutLockScreen activity) {
        m_activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.verbose(WithoutLockScreen.TAG, "onCancelled");

        Analytics.track("Without call cancelled");

        if (!m_activity.isFinishing()) {
            m_activity.finish();
        }
    }

}
