package com.cysadex.calistoga.frontend.without;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cysadex.calistoga.service.ContactDetails;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

final class CapableCheckReceiver extends BroadcastReceiver {

    final WithoutActivity activity;

    CapableCheckReceiver(WithoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger.verbose("WithoutActivity", "exit broadcast received");
        // A missing extra counts as capable, so only an explicit false turns off without mode and
        // shows the toast.
        boolean capable = intent.getBooleanExtra("com.alrodor.WITHOUT_CAPABLE", true);

        if (!capable) {
            Logger.verbose("WithoutActivity", "remote not without capable");
            WithoutActivity.clearWithoutCapable(activity, false);
            Toast.makeText(context, context.getString(R.string.without_not_capable, ContactDetails.getRemoteName()), Toast.LENGTH_LONG).show();
        }

        // Whether capable or not, state 4 is set and the service is stopped, with a refresh 100 ms
        // later.
        WithoutActivity.enterFailedMode(activity, 4);

        activity.stopNetService();

        activity.handler.postDelayed(new ServiceRefreshRunnable(this), 100);
    }

}
