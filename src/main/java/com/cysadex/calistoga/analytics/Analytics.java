package com.cysadex.calistoga.analytics;

import android.content.Context;

import com.cysadex.calistoga.service.analytics.AnalyticsInterface;
import com.cysadex.calistoga.service.analytics.AnalyticsOrchestrator;
import com.cysadex.calistoga.util.Logger;

import java.util.UUID;

/**
 * The static analytics facade used throughout the application.
 * <p>
 * Every call hands its event to the AnalyticsInterface of the single
 * AnalyticsOrchestrator, which queues it for the bound AnalyticsService.  The
 * orchestrator is set up at the application's start (and by each
 * AnalyticsSession); calls made before that do nothing.
 * <p>
 * Events take a name and optional key/value pairs: name, key, value, key,
 * value...
 */
public final class Analytics {
    /** The orchestrator of the analytics queue, or null before set-up. */
    private static AnalyticsOrchestrator orchestrator;

    /** The name of the latest session, used for contexts that name none. */
    private static String sessionName = UUID.randomUUID().toString();

    private Analytics() {
    }

    /** The application the orchestrator was set up for. */
    private static Context application;

    /**
     * Set up the analytics queue, once per application.  Must be called on a
     * thread with a Looper (the lifecycle posts its idle checks to it).
     *
     * @param context any context of the application.
     */
    public static synchronized void setUp(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (orchestrator == null || application != applicationContext) {
            Logger.verbose("Analytics", "Setting up analytics");
            application = applicationContext;
            orchestrator = new AnalyticsOrchestrator(applicationContext);
        }
    }

    /** The interface to file events with, or null before set-up. */
    private static synchronized AnalyticsInterface get() {
        return orchestrator == null ? null : orchestrator.getAnalytics();
    }

    // EVENTS

    /**
     * File an event.
     *
     * @param name the name of the event.
     * @param args key/value pairs describing the event.
     */
    public static void logEvent(String name, Object... args) {
        AnalyticsInterface analytics = get();
        if (analytics != null) {
            analytics.logEvent(name, args);
        }
    }

    /** File an event; the same as logEvent. */
    public static void trackEvent(String name, Object... args) {
        logEvent(name, args);
    }

    /** File an event; the same as logEvent. */
    public static void track(String name, Object... args) {
        logEvent(name, args);
    }

    /** File an event; the same as logEvent. */
    public static void record(String name, Object... args) {
        logEvent(name, args);
    }

    /** File an event; the same as logEvent. */
    public static void onEvent(String name, Object... args) {
        logEvent(name, args);
    }

    // ERRORS

    /**
     * Report an error caused by an exception.
     *
     * @param tag the component reporting it.
     * @param message the message describing it.
     * @param exception the exception.
     */
    public static void logError(String tag, String message, Throwable exception) {
        AnalyticsInterface analytics = get();
        if (analytics != null) {
            analytics.reportError(tag + ": " + message, exception);
        }
    }

    /**
     * Report an error described only by a message.
     *
     * @param tag the component reporting it.
     * @param message the message describing it.
     * @param type the kind of error.
     */
    public static void logErrorMessage(String tag, String message, String type) {
        AnalyticsInterface analytics = get();
        if (analytics != null) {
            analytics.reportError(tag + ": " + message, type);
        }
    }

    // SESSIONS

    /**
     * Start a named session in the given context.
     *
     * @param context the context of the session.
     * @param name the name of the session.
     */
    public static void startSession(Context context, String name) {
        AnalyticsInterface analytics = get();
        if (analytics != null) {
            synchronized (Analytics.class) {
                sessionName = name;
            }
            analytics.startSession(context, name);
        }
    }

    /**
     * Make the context current within the current session.
     *
     * @param context the context that starts.
     */
    public static void startSession(Context context) {
        String name;
        synchronized (Analytics.class) {
            name = sessionName;
        }
        startSession(context, name);
    }

    /**
     * Record the connection mode of the session; events filed from now on
     * carry it.
     */
    public static void recordState(int state) {
        AnalyticsInterface analytics = get();
        if (analytics != null) {
            analytics.setPriority(state);
        }
    }

    /** Record a change of the connection mode within the session. */
    public static void recordUpdate(int state) {
        AnalyticsInterface analytics = get();
        if (analytics != null) {
            analytics.setPriorityOverride(state);
        }
    }

    /** End the session's connection mode; later events carry none. */
    public static void endSession() {
        AnalyticsInterface analytics = get();
        if (analytics != null) {
            analytics.resetPriority();
        }
    }

    /**
     * Log the end of the given context.
     *
     * @param context the context that has ended.
     */
    public static void closeSession(Context context) {
        AnalyticsInterface analytics = get();
        if (analytics != null) {
            analytics.endSession(context);
        }
    }
}
