/*
 * Creates a connection to the analytics service when the activity starts and releases it in
 * onDestroy, so the binding lasts exactly as long as the activity does.
 */
package com.cysadex.calistoga.service.analytics;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.widget.Toast;

import com.cysadex.calistoga.util.Logger;

/**
 * An activity that binds to the analytics service so that the service dumps
 * its analytics.
 */
public class AnalyticsDumpActivity extends Activity {
    /** The connection to the service */
    private ServiceConnection mConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.info("AnalyticsDumpActivity",
                    "Binding to the analytics service...");
        Toast.makeText(this, "Starting dump", Toast.LENGTH_LONG).show();
        Intent service = new Intent(this, AnalyticsService.class);
        // The connection is kept in a field because onDestroy must pass this same object to
        // unbindService.
        mConnection = new AnalyticsDumpServiceConnection(this);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        boolean bound = bindService(service, mConnection, BIND_AUTO_CREATE);
        Logger.error("AnalyticsDumpActivity", bound
                ? "Bound the service"
                : "Failed to bind service");
    }

    @Override
    protected void onDestroy() {
        unbindService(mConnection);
        super.onDestroy();
    }
}
