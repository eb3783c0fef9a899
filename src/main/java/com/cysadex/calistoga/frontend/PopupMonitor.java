package com.cysadex.calistoga.frontend;

import android.os.Handler;

import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.TopActivityFinder;

/**
 * Monitors which activity is at the top of the activity stack to decide when to
 * show the drawer.
 * 
 */
public final class PopupMonitor {
    /**
     * The DrawerController for this drawer
     */
    private final PageControl drawerController;

    /**
     * Finds the top activity in the activity stack
     */
    private final TopActivityFinder activityMonitor;

    /**
     * Handler object to post events to
     */
    private final Handler handler;

    /**
     * The time the PopupMonitor was created
     */
    private final long startTime;

    /**
     * Indicates whether checks for what activity is top should continue
     */
    boolean running;

    /**
     * Indicates whether we have already posted an event for the checkShowDrawer
     * method to be called again.
     */
    boolean postScheduled;

    /**
     * Indicates whether it is OK to show the drawer at the moment
     */
    private boolean autoShowEnabled = true;

    /**
     * ClassName of the InCallScreen activity, if one has been set. When null,
     * the default in-call screen names are used.
     */
    private String inCallScreenName;

    /**
     * true once a call has been detected in progress during the lifetime of
     * the monitor.
     */
    private boolean inCallActive;

    /**
     * Remember the last top activity so that we can log efficiently
     */
    private String lastTopActivity;

    /**
     * Creates a PopupMonitor for the specified drawer.
     * 
     * @param context
     *            The FrontendContext contains the utils that are needed here
     * @param drawerController
     *            The controller of the drawer to monitor
     * @param handler
     *            The handler to post messages to
     */
    public PopupMonitor(FrontendContext context, PageControl drawerController, Handler handler) {
        // startTime anchors the 8-second wait in checkShowDrawer. Because running starts true, the
        // first check schedules the next one.
        activityMonitor = context.getUtils();
        this.handler = handler;
        this.drawerController = drawerController;
        startTime = System.currentTimeMillis();
        running = true;
    }

    /**
     * Stops the drawer monitor. After this, no further checking of what the
     * top activity is will be done.
     */
    public final void stop() {
        running = false;
        // Removing the pending runnable ends the polling at once rather than after one more check.
        handler.removeCallbacks(checkRunnable);
    }

    /**
     * Stores a new name for the in-call screen. This will overwrite the name
     * that has been set previously, or the default value if none has been
     * set.
     * 
     * @param className
     *            The name of the in-call screen.
     */
    public final void setInCallScreen(String className) {
        Logger.verbose("PopupMonitor", "setInCallScreen " + className);
        this.inCallScreenName = className;
    }

    /**
     * Records that a call is currently in progress.
     * 
     * @param inCallActive
     *            this value is ignored
     */
    public final void setInCallActive(boolean inCallActive) {
        // This always means there is a call in progress
        this.inCallActive = true;
    }

    /**
     * Checks if the drawer should be shown.
     */
    public final void checkShowDrawer() {
        String className = activityMonitor.getTopActivityClassName();

        // Logs only when the top activity changes, so the polling does not flood the log. The
        // finder must not return null here.
        if (!className.equals(lastTopActivity)) {
            Logger.verbose("PopupMonitor", "checkShowDrawer " + className + " " + autoShowEnabled);
            lastTopActivity = className;
        }

        boolean notInCall;
        // With no name set, either of the two default screen names counts as in call. A set name
        // replaces both defaults.
        if (inCallScreenName == null) {
            notInCall = (!"com.android.phone.InCallScreen".equals(className) && !"com.android.phone.SemcInCallScreen"
                    .equals(className));
        } else {
            notInCall = !inCallScreenName.equals(className);
        }

        // Leaving the in-call screen re-enables auto-show. A disableAutoShow therefore lasts only
        // until the in-call screen is next left.
        if (notInCall) {
            // If the top activity isn't the in-call screen, the drawer is
            // hidden.
            drawerController.hide();
            autoShowEnabled = true;
        } else if (!drawerController.isShowing() && autoShowEnabled) {
            // We're on the in-call screen

            // Until a call has been detected, keep the drawer hidden for the
            // first 8 seconds
            if (inCallActive || System.currentTimeMillis() > startTime + 8000) {
                drawerController.show();
            } else {
                drawerController.hide();
            }
        } else {
            // We're on the in-call screen, but the drawer is already showing,
            // or auto-showing has been disabled, so we shouldn't show the
            // drawer.
            drawerController.hide();
        }

        // While running, check again in about half a second.
        if (running && !postScheduled) {
            // postScheduled prevents queuing a second runnable while one is pending. Checks repeat
            // every 501 ms.
            postScheduled = true;
            handler.postDelayed(checkRunnable, 501);
        }
    }

    /**
     * Prevents this screen from auto-opening because of something the user has
     * just done.
     */
    public final void disableAutoShow() {
        // Lasts until checkShowDrawer next sees a top activity that is not the in-call screen.
        autoShowEnabled = false;
    }

    /**
     * Checks if the drawer should be shown.
     */
    private Runnable checkRunnable = new UpdateRunnable(this);

}
