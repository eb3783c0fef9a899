package com.cysadex.calistoga.frontend.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.service.feature.BillingInterface;
import com.cysadex.calistoga.service.feature.BillingRequest;
import com.cysadex.calistoga.service.feature.BillingRequestTracker;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.util.Observable;
import java.util.Observer;

/**
 * This class is an OnItemClickListener for the purchase items list and
 * is an observer of the market request tracker.
 * When one of the items in the list is selected a market purchase request
 * is issued for that item.
 * The tracker updates its observers on receipt of a market response.
 */
final class UpgradeListListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, Observer {
    /**
     * Request id of the outstanding purchase, which update() matches against. A newer click
     * replaces it.
     */
    private long purchaseId;
    /**
     * Marked purchased when the matching response reports success.
     */
    private UpgradeItem selectedItem;
    /**
     * Package-private, along with billing and marketObservable, for RetryPurchaseListener and
     * PurchaseCancelListener.
     */
    Activity activity;
    private ListView listView;
    private ProgressDialog progressDialog;
    BillingInterface billing;
    BillingRequestTracker marketObservable;

    UpgradeListListener(Activity activity, BillingInterface billing, ListView view) {
        this.activity = activity;
        this.billing = billing;
        this.listView = view;
    }


    /* 
     * When a user selects a list item, initiate a purchase request with
     * that item's product id. 
     */
    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
        UpgradeItem item = (UpgradeItem) parent.getItemAtPosition(position);

        Logger.info("InAppMenuListener", "Starting purchase of " + item.product.getProductId());
        Analytics.track("In-app purchase requested", "In-app product", item.product);

        try {
            BillingRequest purchase = BillingInterface.createPurchaseFlow(item.product.getProductId(), activity);
            billing.sendRequest(purchase);

            // Only the immediate reply to sending; the purchase result arrives later through
            // update().
            switch (purchase.getResponseCode()) {
                case RESULT_OK:
                    Logger.verbose("InAppMenuListener", "Purchase successful");
                    // Stored before registering as an observer so update() can match the response.
                    purchaseId = purchase.getRequestId();
                    selectedItem = item;
                    marketObservable = BillingInterface.getRequestTracker();
                    marketObservable.addObserver(this);
                    // Cancelling this dialog stops observing and finishes the activity.
                    progressDialog = ProgressDialog.show(activity, activity
                            .getString(R.string.inapp_title), activity
                            .getString(R.string.inapp_waiting_for_market),
                            true, true, new PurchaseCancelListener(this));
                    break;

                default:
                    Logger.verbose("InAppMenuListener", "Purchase failed");
                    // A rejected request gets a plain OK dialog with no retry.
                    new AlertDialog.Builder(activity).setMessage(
                            R.string.inapp_connection_closed).setTitle(
                            R.string.inapp_error_title).setNegativeButton(
                            R.string.OK, new CancelDismissListener(this)).show();
                    break;
            }

        } catch (RemoteException e) {
            Logger.warning("InAppMenuListener", "Connection closed unexpectedly");
            // After a lost connection, OK reconnects billing and Cancel only closes the dialog.
            new AlertDialog.Builder(activity).setMessage(R.string.inapp_connection_closed)
                    .setTitle(R.string.inapp_error_title).setPositiveButton(R.string.OK, new RetryPurchaseListener(this)).setNegativeButton(
                            R.string.cancel, new DismissListener(this)).show();
        }
    }
    
    // We only want single click actions
    @Override
    public final boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    /*
     * We have received a response from Android Market - test the result
     * code and display an appropriate error message in failure cases, 
     * or update the screen if the purchase succeeded.
     */
    @Override
    public final void update(Observable observable, Object data) {
        // Null data is ignored. The tracker is shared, so responses to other requests are filtered
        // by id.
        BillingRequest response = (BillingRequest) data;
        if (response != null) {
            // If we have a response to the correct request, update the view
            if (response.getRequestId() == purchaseId) {
                Logger.verbose("InAppMenuListener", "Android market received request");
                
                int retval;
                switch (response.getResultCode()) {
                    case RESULT_OK:
                        // Redraw the list so the adapter shows the purchased label.
                        selectedItem.purchased = 1;
                        listView.invalidateViews();
                        Analytics.track("In-app purchase completed", "In-app product", selectedItem.product);
                        retval = 0;
                        break;

                    // A cancelled purchase shows no dialog.
                    case RESULT_USER_CANCELED:
                        // Nothing more to do
                        retval = 0;
                        break;

                    case RESULT_SERVICE_UNAVAILABLE:
                        retval = R.string.inapp_fail_msg_service_unavailable;
                        break;

                    case RESULT_ERROR:
                        retval = R.string.inapp_fail_msg_error;
                        break;

                    case RESULT_BILLING_UNAVAILABLE:
                        retval = R.string.inapp_fail_msg_unavailable;
                        break;

                    case RESULT_ITEM_UNAVAILABLE:
                        retval = R.string.inapp_fail_msg_item_unavailable;
                        break;

                    case RESULT_DEVELOPER_ERROR:
                        retval = R.string.inapp_fail_msg_dev_error;
                        break;

                    // Unknown codes show no error dialog.
                    default:
                        // We don't know what this return code means
                        retval = 0;
                        break;
                }

                // Detach once the matching response is handled, so later notifications are
                // ignored.
                progressDialog.dismiss();
                marketObservable.deleteObserver(this);
                if (retval != 0) {
                    Analytics.track("In-app purchase error", "In-app market error", response.getResultCode());
                    // The error dialog leaves the list open for another attempt.
                    new AlertDialog.Builder(activity).setMessage(retval)
                            .setTitle(R.string.inapp_error_title).setPositiveButton(
                                    R.string.OK, new ErrorDismissListener(this)).show();
                }
            }
        }
    }
}
