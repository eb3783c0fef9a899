/*
 * Connects a billing interface for an activity and checks that the market supports billing before
 * purchases go ahead. openBillingInterface calls connect with this helper as its connection
 * listener. A READY result is checked at once, PENDING shows a cancelable progress dialog, and
 * FAILED shows an error dialog. When onConnected fires later, the follow-up work is posted to the
 * activity's UI thread. Support is checked by sending a purchase history request and mapping its
 * response code to an error message, and cancelling either dialog finishes the activity.
 */
package com.cysadex.calistoga.frontend.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.RemoteException;
import android.widget.Toast;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.service.feature.BillingInterface;
import com.cysadex.calistoga.service.feature.ConnectionListener;
import com.cysadex.calistoga.service.feature.ConnectionState;
import com.cysadex.calistoga.service.feature.SupportedRequest;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * This class contains boilerplate functionality to ensure the billing 
 * interface is ready, and Android Market is able to handle billing 
 * requests appropriately.
 */
public class BillingInterfaceHelper implements DialogInterface.OnCancelListener, ConnectionListener {
    Activity activity;
    /**
     * Set by openBillingInterface, so checkBillingSupport only works after that call.
     */
    private BillingInterface billing;
    /**
     * Assigned only in the PENDING branch of openBillingInterface.
     */
    private ProgressDialog progressDialog;

    BillingInterfaceHelper(Activity activity) {
        this.activity = activity;
    }

    /* Shows the specified message in an error dialog */
    private void showErrorDialog(int message) {
        // Because the helper is the cancel listener, backing out of this dialog finishes the
        // activity, just as cancelling the progress dialog does.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setTitle(R.string.inapp_error_title)
                .setOnCancelListener(this)
                .setNeutralButton(R.string.OK, new UpgradeDismissListener(this)).show();
    }

    /* Sends a request to Android Market to check that it supports billing,
     * and shows an error dialog if it does not.
     */
    private void checkBillingSupport() {
        Logger.verbose("BillingInterfaceHelper", "Checking Billing support");
        // This request serves only as a probe; its response code tells whether billing is usable.
        SupportedRequest dummy = billing.createPurchaseHistoryRequest();
        int message;
        try {
            billing.sendRequest(dummy);
            
            switch (dummy.getResponseCode()) {
                case RESULT_OK :
                    Toast.makeText(activity, "Fully supported and operational", 0);
                    // Zero means no error, since Android resource ids are never zero; later code
                    // checks for 0 to decide whether to show a dialog.
                    message = 0;
                    break;

                case RESULT_BILLING_UNAVAILABLE:
                    message = R.string.inapp_fail_msg_unavailable;
                    break;

                case RESULT_ERROR:
                    message = R.string.inapp_fail_msg_error;
                    break;

                case RESULT_DEVELOPER_ERROR:
                    message = R.string.inapp_fail_msg_dev_error;
                    break;

                default:
                    // Any other code, such as item unavailable, falls back to the generic
                    // unknown-failure message.
                    message = R.string.inapp_fail_msg_unknown;
                    break;
            }
            if (message != 0) {
                Analytics.track("In-app purchase error", "In-app market error", dummy.getResponseCode());
            }
        } catch (RemoteException e) {
            Analytics.track("In-app purchase error", "In-app market error", "RemoteException");
            // A remote failure gets its own message rather than a response-code mapping.
            message = R.string.inapp_fail_msg_update;
        }

        if (message != 0) {
            showErrorDialog(message);
        }
    }

    /* 
     * Tries to open the billing interface, and shows a progress dialog if
     * this opening is asynchronous. Otherwise either shows an error dialog
     * or checks billing support.
     */
    final ConnectionState openBillingInterface(BillingInterface billingInterface) {
        Logger.verbose("BillingInterfaceHelper", "Opening billing interface");

        billing = billingInterface;
        // This helper is passed as the ConnectionListener, so a PENDING result is followed later
        // by onConnected.
        ConnectionState result = billing.connect(this);

        switch (result) {
            case FAILED:
                Logger.verbose("BillingInterfaceHelper", "FAILED");
                showErrorDialog(R.string.inapp_connect_failed);
                break;

            case PENDING:
                Logger.verbose("BillingInterfaceHelper", "PENDING");
                // The dialog is indeterminate and cancelable, and cancelling it calls onCancel
                // here, which finishes the activity.
                progressDialog = ProgressDialog.show(activity, activity
                        .getString(R.string.inapp_title),
                        activity.getString(R.string.inapp_connecting), true,
                        true, this);
                break;

            case READY:
                Logger.verbose("BillingInterfaceHelper", "READY");
                checkBillingSupport();
                break;
        }
        
        // Returned so the caller can start work at once on READY; on PENDING it must wait for the
        // connection callback.
        return result;
    }

    /**
     * Assumes the PENDING path ran, because only that path sets progressDialog; subclasses
     * override this to act after the support check.
     */
    protected void dismissProgressAndCheck() {
        progressDialog.dismiss();
        checkBillingSupport();
    }

    @Override
    public final void onConnected() {
        Logger.verbose("BillingInterfaceHelper", "Billing interface is ready");
        // The follow-up is posted to the activity's UI thread, where dialogs must be touched.
        activity.runOnUiThread(new UpgradeRunnable(this));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
