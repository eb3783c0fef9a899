/*
 * Bridges PopupService, which cannot receive activity results, and the activity it wants a result
 * from. onCreate launches the wrapped intent for result with the passed request code, and
 * onActivityResult sends the code, result and data back to the service as an
 * ACTION_ACTIVITY_RESULT start command, then finishes.
 */
package com.cysadex.calistoga.frontend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cysadex.calistoga.util.Logger;

/**
 * Used within the PopupService to get results from other Activities.
 */

public class ResultProxyActivity extends Activity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.verbose("ResultProxyActivity", "onActivityResult " + requestCode +
                " " + resultCode + " " + data);
        // A null data intent is forwarded as is; onStartCommand reads it back with
        // getParcelableExtra.
        startService(new Intent(this, PopupService.class)
                .setAction("com.alrodor.ACTION_ACTIVITY_RESULT")
                .putExtra(Intent.EXTRA_INTENT, data)
                .putExtra("request code", requestCode)
                .putExtra("result code", resultCode));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the wrapped activity has already been started, so it is not launched
        // again.
        if (savedInstanceState != null) {
            return;
        }

        Intent proxy = getIntent();
        Intent launch = proxy.getParcelableExtra(Intent.EXTRA_INTENT);
        Logger.verbose("ResultProxyActivity", "get result for " + launch);

        // Strip the new activity flag if it's present, since this particular ResultProxyActivity
        // needs to be part of our task so that its result goes back to the right activity.
        launch.setFlags(launch.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivityForResult(launch, proxy.getIntExtra("request code", 0));
    }
}
