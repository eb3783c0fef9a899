package com.cysadex.calistoga.service.analytics;

import android.os.SystemClock;

import com.cysadex.calistoga.util.Logger;

/**
 * A runnable that unbinds the service if it has become idle, and otherwise
 * makes sure it stays bound.
 */
final class IdleCheckTask
implements Runnable {
    /** The last time this task ran its check */
    private long lastCheck;

    /** The lifecycle manager that owns the instance of the service. */
    private AnalyticsServiceLifecycle lifecycle;

    /**
     * Constructor
     *
     * @param lifecycle The lifecycle manager that owns the instance of the
     * service.
     */
    IdleCheckTask(AnalyticsServiceLifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    @Override
    public final void run() {
        Logger.verbose("AnalyticsServiceLifecycle", "Idle check task run");

        // A check within the last 30 seconds means more than one of these
        // tasks is running, so this one stops.
        long now = SystemClock.elapsedRealtime();
        // lastCheck starts at 0, so the first run always passes. For example, checks at 100000 and
        // 115000 ms give 100000 > 85000, so the second task stops.
        if (lastCheck > now - 30000L) {
            Logger.warning("AnalyticsServiceLifecycle",
                "Shutting down idle check task: "
                + "looks like there's more than one task running");
        } else {
            // The time is recorded only on a passing check, so a duplicate task does not push the
            // window forward.
            lastCheck = now;
            // If the service has been bound for over a minute and it says
            // it's idle, unbind it to free up resources.
            if (lifecycle.bindStartTime
                < now - 60000L
                && lifecycle.service != null
                && lifecycle.service.isIdle())
            {
                Logger.info("AnalyticsServiceLifecycle",
                    "Unbinding the service.");
                // The reference is cleared before unbinding, so nothing reaches the service
                // through the lifecycle afterwards.
                lifecycle.service = null;
                if (lifecycle.connection != null) {
                    lifecycle.context.unbindService(lifecycle.connection);
                    lifecycle.connection = null;
                }
            } else {
                // The service is kept bound while it is busy or has been bound for under a minute.
                lifecycle.ensureBound();
            }
        }
    }
}
