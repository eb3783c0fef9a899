package com.cysadex.calistoga.analytics;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

/**
 * A support-library FragmentActivity that runs an AnalyticsSession through its
 * lifecycle.
 */
public class AnalysedFragmentActivity extends FragmentActivity {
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

    /**
     * Newer platforms inflate through the four-argument form, whose default
     * makes platform fragments; a layout's fragment tag is sent to the
     * support library's three-argument form instead.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if ("fragment".equals(name)) {
            return onCreateView(name, context, attrs);
        }
        return super.onCreateView(parent, name, context, attrs);
    }
}
