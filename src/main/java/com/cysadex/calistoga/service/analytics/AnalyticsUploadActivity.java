/*
 * Starts the analytics service with a plain intent, which queues its processing and upload tasks,
 * then closes at once.
 */
package com.cysadex.calistoga.service.analytics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.cysadex.calistoga.util.Logger;

/**
 * An activity that starts the analytics service, causing an immediate upload,
 * and then finishes.
 */
public class AnalyticsUploadActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.info("AnalyticsDumpActivity", "Kicking the analytics service to upload...");
        Toast.makeText(this, "Starting upload", Toast.LENGTH_LONG).show();
        Intent intent =
            new Intent(this.getApplicationContext(), AnalyticsService.class);
        // The intent carries no "force upload" extra, so the service reads force as false.
        startService(intent);
        // Finishing right away leaves no screen behind, while the started service goes on by
        // itself.
        finish();
    }
}
