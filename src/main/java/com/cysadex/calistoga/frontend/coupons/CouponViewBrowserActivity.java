/*
 * Shows a stored coupon and lets the user redeem it once redemption is allowed. onCreate registers
 * ActiveReceiver and binds the query service through QueryServiceConnection. Both set the shared
 * redeemable flag and, once redeemButton exists, the button's enabled state. Redeeming starts the
 * send service, and whether it started picks one of two dialogs whose listeners either dismiss the
 * dialog or finish the activity. onDestroy undoes the binding and the registration made in
 * onCreate.
 */
package com.cysadex.calistoga.frontend.coupons;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.frontend.IndividualBrowserActivity;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * Shows a stored coupon. Redeem is enabled only once the query service or an ACTIVE broadcast
 * reports Alrodor active.
 */
public class CouponViewBrowserActivity extends IndividualBrowserActivity {

    /**
     * Static and shared; createCouponContext is static, so the instance only serves as the call
     * target.
     */
    private static CouponContextFactory contextFactory =
            new CouponContextFactory();

    /**
     * Package-private so ActiveReceiver and QueryServiceConnection can set it; it starts false, so
     * redeem stays disabled until one of them reports active.
     */
    Boolean redeemable = false;
    /**
     * Records whether bindService succeeded, so onDestroy unbinds only a binding that exists.
     */
    private boolean bound;
    /**
     * Null until the layout is set in onCreate; both callbacks check for null before using it.
     */
    Button redeemButton;
    private ServiceConnection connection = new QueryServiceConnection(this);
    private BroadcastReceiver activeReceiver;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("CouponViewBrowserActivity", "Launching coupon");

        // The receiver and the binding are set up before the layout, so a callback arriving first
        // only sets redeemable, which is applied to the button afterwards.
        activeReceiver = new ActiveReceiver(this);
        IntentFilter activeFilter = new IntentFilter("com.alrodor.ACTIVE");
        registerReceiver(activeReceiver, activeFilter);

        // setPackage limits the bind to a query service in this app's own package.
        Intent queryServiceIntent = new Intent("com.alrodor.QUERY_SERVICE").setPackage(getPackageName());
        bound = bindService(queryServiceIntent, connection, BIND_AUTO_CREATE);

        context = contextFactory.createCouponContext(context);

        Analytics.trackEvent("Coupon viewed", new Object[0]);

        setContentView(R.layout.coupon_view_browser);
        configureWebView((WebView) findViewById(R.id.webview));

        redeemButton = (Button)findViewById(R.id.redeem_button);
        // Applies any state that a callback set before the button existed.
        redeemButton.setEnabled(redeemable);

        onNewIntent(getIntent());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Dialog dialog = null;

        // Id 4 is the redeemed dialog and id 5 the failed one, matching the showDialog calls in
        // onRedeemButtonClicked.
        switch(id) {
            case 4:
                Logger.debug("CouponViewBrowserActivity", "Creating a new 'coupon redeemed' dialog");
                builder.setMessage(getString(R.string.coupon_redeemed_dialog_message))
                .setPositiveButton(getString(R.string.close), new RedeemedCloseListener(this));
                dialog = builder.create();
                break;
            case 5:
                Logger.debug("CouponViewBrowserActivity", "Creating a new 'coupon redeem failed' dialog");
                builder.setMessage(getString(R.string.coupon_redeem_failed_dialog_message))
                .setPositiveButton(getString(R.string.coupon_dialog_return),
                        new RedeemFailedReturnListener(this))
                .setNegativeButton(getString(R.string.close), new RedeemFailedCloseListener(this));
                dialog = builder.create();
                break;
            default:
                Logger.debug("CouponViewBrowserActivity", "Creating a new default dialog");
                // Any other id goes to the superclass.
                return super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        // unbindService throws for a connection that is not bound, so the flag guards the call and
        // is cleared afterwards.
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        // Pairs with registerReceiver in onCreate, which always runs before this.
        unregisterReceiver(activeReceiver);
        super.onDestroy();
    }

    public void onRedeemButtonClicked(View view) {
        Logger.debug("CouponViewBrowserActivity", "Redeeming the coupon by sending it to the remote device");
        Intent sendIntent = new Intent("com.alrodor.SEND_MSG").setPackage(getPackageName());
        sendIntent.putExtra("action", "start_app");
        sendIntent.putExtra("type", "coupon.redeem");
        sendIntent.putExtra("correlator", correlator);
        // The coupon's URL is the data string of the intent that launched this activity.
        sendIntent.putExtra("url", getIntent().getDataString());
        // startService returns null only when no matching service is found; a non-null result
        // shows the service started, not that the message was delivered.
        ComponentName service = startService(sendIntent);
        // Check whether redeem succeeded and display result to user
        if (service != null) {
            Logger.debug("CouponViewBrowserActivity", "Coupon redeem succeeded");
            showDialog(4);
        } else {
            Logger.debug("CouponViewBrowserActivity", "Coupon redeem failed");
            showDialog(5);
        }
    }

}
