package com.cysadex.calistoga.frontend.upgrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.RemoteException;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.analytics.AnalysedActivity;
import com.cysadex.calistoga.service.feature.BillingInterface;
import com.cysadex.calistoga.service.feature.BillingRequest;
import com.cysadex.calistoga.service.feature.BillingRequestTracker;
import com.cysadex.calistoga.service.feature.ConnectionState;
import com.cysadex.calistoga.service.feature.FeatureManager;
import com.cysadex.calistoga.service.feature.Product;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.util.Observable;
import java.util.Observer;

/**
 * Activity that displays a message indicating we are connecting to the
 * market, followed by a dialog indicating whether the purchase of ad removal
 * was successful, or cancelled for some reason.
 */
public class AdRemovalActivity extends AnalysedActivity implements Observer {

    /**
     * Set only once the market accepts the purchase request, and dismissed by update() when the
     * matching response arrives.
     */
    private ProgressDialog progressDialog;
    /**
     * The only product this activity buys. onCreate compares it by identity against the owned
     * products.
     */
    private static final Product adRemovalProduct = Product.NO_ADS;
    private BillingRequest purchase;
    private BillingInterface billing;
    /**
     * String resource shown by dialog 2. update() sets it before calling showDialog(2) because
     * onCreateDialog reads it.
     */
    private int errorMessageId;
    /**
     * Package-private so AdRemovalCancelListener can detach this activity. It stays null unless a
     * purchase request was accepted, so onDestroy checks it before use.
     */
    BillingRequestTracker marketObservable;

    /**
     * Every dialog built here has a single OK button that closes the dialog and finishes the
     * activity.
     */
    private AlertDialog createAlertDialog(int title, int message) {
        return new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle(title)
                .setPositiveButton(R.string.OK, new FinishOnClickListener(this))
                .create();
    }

    /* 
     * Start a market request for the ad removal item. Show a "Waiting for android
     * market" progress dialog and observe the market response.
     */
    final void startPurchase() {
        try {
            // Kept in a field because update() matches incoming responses against this request's
            // id.
            purchase = BillingInterface.createPurchaseFlow(adRemovalProduct.getProductId(), this);
            billing.sendRequest(purchase);
            
            // This code is only the immediate reply to sending the request. The outcome of the
            // purchase itself arrives later through update().
            switch (purchase.getResponseCode()) {
                case RESULT_OK :
                    Logger.verbose("AdRemovalActivity", "Purchase successful");
                    // The observer is registered only after the request is accepted. update() or
                    // the cancel listener removes it again.
                    marketObservable = BillingInterface.getRequestTracker();
                    marketObservable.addObserver(this);
                    progressDialog = ProgressDialog
                            .show(this,
                                    getString(R.string.inapp_title),
                                    getString(R.string.inapp_waiting_for_market),
                                    true, true, new AdRemovalCancelListener(this));
                    break;

                default :
                    Logger.verbose("AdRemovalActivity", "Purchase failed");
                    Analytics.track("In-app purchase error", "In-app market error", purchase.getResponseCode());
                    // Generic failure dialog; its OK button finishes the activity.
                    showDialog(1);
                    break;
            }
        } catch (RemoteException e) {
            Logger.warning("AdRemovalActivity", "Connection closed during purchase");
            showDialog(1);
        }
    }

    /* 
     * On creation, check whether the ad removal has already been purchased.  If
     * not, open the billing interface and start a market request for the ad
     * removal item once it is ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.info("AdRemovalActivity", "Created Upgrade Activity");
        super.onCreate(savedInstanceState);

        Analytics.track("In-app purchase activity started");

        FeatureManager featureManager = FeatureManager.init(this);
        Product[] products = featureManager.getProducts(1);
        boolean alreadyBought = false;
        // == is enough because products are compared as constants. The loop only needs to find
        // whether any owned product matches.
        for (Product product : products) {
            if (product == adRemovalProduct) {
                alreadyBought = true;
            }
        }

        if (alreadyBought) {
            // An owned item never opens billing, so billing stays null and onDestroy skips the
            // disconnect.
            showDialog(0);
        }
        else {
            Analytics.track("In-app purchase requested", "In-app product", adRemovalProduct);
            billing = new BillingInterface(this);
            PurchaseFlowHelper helper = new PurchaseFlowHelper(this, new AdRemovalReadyCallback(this));
            // Only READY starts the purchase here. On PENDING, PurchaseFlowHelper fires
            // AdRemovalReadyCallback later, after its support check.
            ConnectionState state = helper.openBillingInterface(billing);
            if (state == ConnectionState.READY) {
                startPurchase();
            }
        }
    }

    /*
     * The activity has three different dialogs: 0 - The ad removal item has
     * already been purchased. 1 - An error occurred while trying to purchase
     * the ad removal. 2 - The market reported an error for the purchase.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids match the showDialog calls: 0 already owned, 1 request failed, 2 market error with
        // the text from errorMessageId.
        Dialog retval;

        switch (id) {
            case 0:
                retval = createAlertDialog(R.string.inapp_ad_removal_title, R.string.inapp_ad_removal_owned);
                break;

            case 1:
                retval = createAlertDialog(R.string.inapp_error_title, R.string.inapp_ad_removal_failed);
                break;

            case 2:
                retval = createAlertDialog(R.string.inapp_error_title, errorMessageId);
                break;

            default:
                // Ids this activity does not define fall through to the base implementation.
                retval = super.onCreateDialog(id);
                break;
        }

        return retval;
    }

    /* On destruction, remove ourselves as observers and disconnect from the billing interface */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.info("AdRemovalActivity", "Upgrade Activity being destroyed");
        // Both fields are null on paths that never reached them, such as the already-owned case or
        // a rejected request.
        if (marketObservable != null) {
            marketObservable.deleteObserver(this);
        }
        if (billing != null) {
            billing.disconnect();
        }
    }

    /* 
     * We have received a response from Android Market - test the result
     * code and display appropriate messages in failure cases
     */
    @Override
    public void update(Observable observable, Object data) {
        // Null data is ignored. The tracker is shared, so responses to other requests also arrive
        // here and are filtered by request id.
        BillingRequest response = (BillingRequest) data;
        if (response != null) {
            // If we have a response to the correct request, update the view
            if (response.getRequestId() == purchase.getRequestId()) {
                Logger.verbose("AdRemovalActivity", "Android market received request");
                
                int retval;
                switch (response.getResultCode()) {
                    // Completed and user-cancelled both map to 0, which finishes the activity
                    // without a dialog.
                    case RESULT_OK:
                        Analytics.track("In-app purchase completed", "In-app product", adRemovalProduct);
                        retval = 0;
                        break;
    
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
    
                    // Unknown codes also map to 0, so the activity finishes silently.
                    default:
                        // We don't know what this return code means, but we shouldn't be here
                        retval = 0;
                        break;
                }
    
                // Dismiss the progress dialog and stop observing once the matching response is
                // handled, so later notifications are ignored.
                progressDialog.dismiss();
                marketObservable.deleteObserver(this);
    
                if (retval != 0) {
                    Analytics.track("In-app purchase error", "In-app market error", response.getResultCode());
                    // Must be set before showDialog(2), since onCreateDialog builds the message
                    // from it.
                    errorMessageId = retval;
                    showDialog(2);
                }
                else {
                    finish();
                }
            }
        }
    }
}
