package com.cysadex.calistoga.analytics;

import android.app.ListActivity;
import android.os.Bundle;

/**
 * ListActivity that runs an AnalyticsSession through its lifecycle.
 */
public class AnalysedListActivity extends ListActivity {
    /** The analytics session of this activity. */
    private AnalyticsSession analyticsSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analyticsSession = new AnalyticsSession(this);
        analyticsSession.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        analyticsSession.resume();
    }

    @Override
    protected void onStop() {
        analyticsSession.pause();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        analyticsSession.stop();
        super.onDestroy();
    }
}
