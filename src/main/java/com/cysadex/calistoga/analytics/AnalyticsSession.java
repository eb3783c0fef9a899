package com.cysadex.calistoga.analytics;

import android.content.Context;

/**
 * Runs an analytics session through the lifecycle of an activity or service:
 * start in onCreate, resume in onStart, pause in onStop, stop in onDestroy.
 */
public class AnalyticsSession {
    /** The context whose lifecycle the session follows. */
    private final Context context;

    /**
     * Constructor
     *
     * @param context the context whose lifecycle the session follows.
     */
    public AnalyticsSession(Context context) {
        this.context = context;
    }

    /** Set up analytics if needed and make this context current. */
    public void start() {
        Analytics.setUp(context);
        Analytics.startSession(context);
    }

    /** Log the end of this context. */
    public void stop() {
        Analytics.closeSession(context);
    }

    /** Log that the context became visible. */
    public void resume() {
        Analytics.logEvent("Context started", "context", context.getClass().getName());
    }

    /** Log that the context is no longer visible. */
    public void pause() {
        Analytics.logEvent("Context stopped", "context", context.getClass().getName());
    }
}
