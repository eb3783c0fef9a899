/*
 * Shows a coupon received from another party in a web view. onCreate wraps the context, sets the
 * layout and passes the launch intent to onNewIntent, which also handles later intents.
 * onNewIntent records analytics and sets the business info text. When the coupon came from outside
 * a session, it also sets the contact parties. It writes a history entry unless the intent came
 * from the history view, then hands the intent to the superclass.
 */
package com.cysadex.calistoga.frontend.coupons;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.frontend.IndividualBrowserActivity;
import com.cysadex.calistoga.service.ContactDetails;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;
import com.alrodor.history.HistoryLogger;

public class CouponReceiveBrowserActivity extends IndividualBrowserActivity {

    /**
     * Shared by all instances; createCouponContext is static, so the instance only serves as the
     * call target.
     */
    private static CouponContextFactory contextFactory = new CouponContextFactory();
    private TextView infoView;
    private String businessInfo;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // context is wrapped before onNewIntent, which uses it for the contact parties and the coupon
      // icon.
      context = contextFactory.createCouponContext(context);

      setContentView(R.layout.coupon_receive_browser);
      WebView webview = (WebView) findViewById(R.id.webview);
      configureWebView(webview);
      // The launch intent takes the same path as later intents, so both get business info and a
      // history entry.
      onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Analytics.trackEvent("Coupon received", new Object[0]);
        // The flag defaults to false, so intents without it take the in-session branch with the
        // default business info.
        if (intent.getBooleanExtra("com.alrodor.activity_outside_session", false)) {
            Logger.debug("CouponReceiveBrowserActivity", "Coupon received outside of a Alrodor session");
            String remoteNumber = intent.getStringExtra("com.alrodor.remote_number");
            Logger.verbose("CouponReceiveBrowserActivity", "Remote number is " + remoteNumber);
            ContactDetails.setRemoteParty(context, remoteNumber);
            String localNumber = intent.getStringExtra("com.alrodor.local_number");
            Logger.verbose("CouponReceiveBrowserActivity", "Local number is " + localNumber);
            ContactDetails.setLocalParty(context, localNumber);

            String remoteName = intent.getStringExtra("com.alrodor.remote_name");
            Logger.debug("CouponReceiveBrowserActivity", "Setting custom coupon business info");
            // For example, name "Cafe" and number "555" give "Cafe (555)"; a missing extra is
            // formatted as "null".
            businessInfo = String.format("%s (%s)", remoteName, remoteNumber);
            // Clearing the flag on the intent means a later pass over this same intent object
            // takes the default branch instead of setting the parties again.
            intent.putExtra("com.alrodor.activity_outside_session", false);
        } else {
            Logger.debug("CouponReceiveBrowserActivity", "Coupon received during a Alrodor session - setting default coupon business info");
            businessInfo = getString(R.string.coupon_default_business_info);
        }

        infoView = (TextView)findViewById(R.id.coupon_info);
        // The coupon_info string receives businessInfo as its format argument, so either branch
        // above must have set it by now.
        infoView.setText(getString(R.string.coupon_info, businessInfo));

        // Create a history record, but only if we created this intent, not HistoryView.
        if (intent != null && !intent.getBooleanExtra("inHistoryView", false)) {
            Logger.debug("CouponReceiveBrowserActivity", "Creating history entry for coupon.");
            HistoryLogger history = new HistoryLogger(this);
            history.setIntent(intent);
            history.setAppName(getString(R.string.launcher_label_coupon));
            history.setDirection(2);
            history.setPackageName(getPackageName());
            history.setComponentName(getComponentName());
            history.setLongDesc(getString(R.string.launcher_receive_coupon_long_desc));
            // The icon comes from the wrapped context's resources and must be a BitmapDrawable for
            // the cast to succeed.
            history.setIcon(((BitmapDrawable)context.getResources().getDrawable(R.drawable.coupon)).getBitmap());
            history.writeEntry(true);
        }
        // The superclass handles the intent only after business info and history are in place.
        super.onNewIntent(intent);
    }

}
