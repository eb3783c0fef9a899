package com.cysadex.calistoga.frontend.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysadex.calistoga.util.Logger;

/**
 * Closes the authorisation dialog when the remote cancels its request.
 */
final class CancelAuthReceiver extends BroadcastReceiver {
    private AuthorizationDialog owner;

    CancelAuthReceiver(AuthorizationDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger.debug("AuthorizationDialog", "cancel_auth received");
        owner.finish();
    }
}
