package com.cysadex.calistoga.launchers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysadex.calistoga.util.Logger;

/**
 * Receives and handles the intent created when the user hits one of the buttons
 * on the auth dialog.
 */
final class AuthResultReceiver extends BroadcastReceiver
{
    private AbstractLauncher launcher;

    AuthResultReceiver(AbstractLauncher mLauncher)
    {
        super();
        launcher = mLauncher;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        Logger.info("AbstractLauncher", "auth intent received " + intent);
        // We're finished with the receiver whether the auth is accepted or rejected
        final boolean authIsAccepted = intent.getBooleanExtra("accept", false);
        if (authIsAccepted)
        {
            // The auth has been accepted.
            launcher.connectAndStart();
        }
        else
        {
            // The auth has been rejected.
            launcher.showRejectedError();
            launcher.notifyContext();
        }
        // Unregistered after either outcome, so each receiver handles exactly one answer.
        launcher.unregisterAuthReceiver();
    }
}
