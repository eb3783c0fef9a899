/*
 * Starts a shared browser session from the sending device and then closes itself. It reads the url
 * and options from its intent and adds a random id, plus the phone numbers and last known location
 * when asked, as query parameters. It asks NetService to start the page on the remote device, then
 * opens SharedPageActivity locally on the same url plus a sender flag. Both sides get the same id,
 * correlator and title.
 */
package com.cysadex.calistoga.frontend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;

import com.cysadex.calistoga.service.NetService;
import com.cysadex.calistoga.settings.RemoteCapabilities;
import com.cysadex.calistoga.util.Logger;

import java.security.SecureRandom;

/**
 * SharedSessionActivity runs in the sending device to create a shared browser session.
 * It creates the URL for the shared activity, and then sends this to the shared device.
 */
public class SharedSessionActivity extends Activity {
    private static final String TAG = "SharedSessionActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();

        // Parameters from the intent
        // url (string) - the URL to send
        // incl_numbers (boolean) - include the local and remote phone numbers?
        // incl_location (boolean) - include location information?
        Logger.verbose(TAG, "onCreate "+i);

        String origUrl = i.getStringExtra("url");
        boolean incl_numbers = i.getBooleanExtra("incl_numbers", false);
        boolean incl_location = i.getBooleanExtra("incl_location", false);

        // The same id goes to both the remote and the local copy of the page, since both urls come
        // from this one builder.
        long id = Math.abs(new SecureRandom().nextLong());
        Uri.Builder uri = Uri.parse(origUrl).buildUpon();
        uri.appendQueryParameter("id", Long.toString(id));
        if (incl_numbers) {
            uri.appendQueryParameter("sendingNumber", i.getStringExtra("com.alrodor.local_number"));
            uri.appendQueryParameter("receivingNumber", i.getStringExtra("com.alrodor.remote_number"));
        }
        if (incl_location) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            // enabledOnly is false, so a disabled provider can still be chosen, and its last known
            // fix can be null, as handled below.
            String provider = locationManager.getBestProvider(criteria, false);
            Location location = locationManager.getLastKnownLocation(provider);
            Logger.info(TAG, "Adding location "+location);

            if (location != null) {
                uri.appendQueryParameter("latitude", Double.toString(location.getLatitude()));
                uri.appendQueryParameter("longitude", Double.toString(location.getLongitude()));
            } else {
                // Placeholder values keep both parameters present without a fix, so when location
                // is requested the page always gets latitude and longitude.
                uri.appendQueryParameter("latitude", "unknown"); //$NON-NLS-1$ //$NON-NLS-2$
                uri.appendQueryParameter("longitude", "unknown"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        String url = uri.toString();
        RemoteCapabilities caps = RemoteCapabilities.getInstance();
        if (caps.getVersion()<23 && caps.isAndroidOrUnknown() && url.startsWith("https://")) {
            Logger.verbose(TAG, "Bugged remote: change from https to http");
            url = url.replaceFirst("https", "http");
        }

        // Create a message to start a webpage on the other end
        String correlator = i.getStringExtra("correlator");
        // setClass below makes this an explicit intent for NetService, carrying the url after any
        // scheme change.
        Intent startApp = new Intent("com.alrodor.SEND_MSG");
        startApp.putExtra("action", "start_app");
        startApp.putExtra("type", "url.start");
        startApp.putExtra("url", url);
        startApp.putExtra("correlator", correlator);
        startApp.putExtra("title", i.getStringExtra("com.alrodor.label"));
        startApp.setClass(this, NetService.class);
        startService(startApp);

        // Create the activity to run on this device.
        Intent page = new Intent(this, SharedPageActivity.class);
        // Mark this copy of the page as the sender's
        uri.appendQueryParameter("sender", "true");
        // The local url is rebuilt from the builder, so it keeps the original scheme even if the
        // remote url was changed to http. It also adds sender=true, which the remote url lacks.
        page.setData(uri.build());
        page.putExtra("correlator", correlator);
        page.putExtra("title", i.getStringExtra("com.alrodor.label"));
        startActivity(page);

        // Finishes right away, since this activity only launches the two pages and shows nothing
        // itself.
        finish();
    }
}
