package com.cysadex.calistoga.service.feature;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cysadex.calistoga.util.Logger;

import java.util.Observable;
import java.util.Observer;

/**
 * Starts a restore of previous purchases, and observes the request tracker
 * until the restore request completes.
 */
final class FeatureDbRestorer implements Observer {
    private Context context;

    /**
     * Only created by restoreIfNeeded, which also registers it as a tracker observer.
     */
    private FeatureDbRestorer(Context context) {
        this.context = context;
    }

    /**
     * Run the restorer if needed.
     * 
     * The feature database is only restored if it has not been initialized yet.
     * 
     * @param context the context for this request
     */
    static void restoreIfNeeded(Context context) {
        Logger.verbose("FeatureDbRestorer", "Checking if feature database needs restore");
        SharedPreferences prefs = context.getSharedPreferences("FeatureManager",
                Context.MODE_PRIVATE);
        // Once the flag is true, the restore is skipped on every later call.
        if (!prefs.getBoolean("DatabaseInitialized", false)) {
            FeatureDbRestorer restorer = new FeatureDbRestorer(context);

            Logger.info("FeatureDbRestorer", "Beginning database restore");
            new BillingInterface(restorer.context);
            // The observer is registered before the service starts, so the restore result cannot
            // be missed.
            BillingInterface.getRequestTracker().addObserver(restorer);
            // Fire off the restore request
            Intent billingRestoreIntent = new Intent(restorer.context, BillingService.class);
            // The action string must match what BillingService handles to begin a restore.
            billingRestoreIntent.setAction("com.alrodor.client.BILLING_RESTORE");
            restorer.context.startService(billingRestoreIntent);
        }
    }

    @Override
    public final void update(Observable request, Object data) {
        // The tracker delivers every completed request, and this observer ignores all but
        // restores.
        BillingRequest theRequest = (BillingRequest) data;
        // Only process restore requests
        if (theRequest instanceof RestoreRequest) {
            // The flag is only set on RESULT_OK. After a failure the next restoreIfNeeded call
            // starts the restore again.
            if (theRequest.getResultCode() == ResponseCode.RESULT_OK) {
                Logger.info("FeatureDbRestorer", "Restore request successfully started");
                // Mark the database as initialized so the restore isn't started again.
                SharedPreferences prefs = context.getSharedPreferences("FeatureManager",
                                                                Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putBoolean("DatabaseInitialized", true);
                // commit writes synchronously, so the flag survives even if the process then dies.
                prefsEditor.commit();
            } else {
                Logger.warning("FeatureDbRestorer", "Restore request failed");
            }
            // Stop observing once the restore request has completed.
            request.deleteObserver(this);
        }
    }
}
