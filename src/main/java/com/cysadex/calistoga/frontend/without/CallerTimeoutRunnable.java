/*
 * Timer task bound to one WithoutActivity that records a caller-timeout analytics event, stops the
 * activity's network service and then shows failed state 4.
 */
package com.cysadex.calistoga.frontend.without;

import com.cysadex.calistoga.analytics.Analytics;

/**
* Runnable that handles the case where the caller timeout expires. In this
* case the service is stopped and WithoutActivity shows a quit dialog.
*/
final class CallerTimeoutRunnable implements Runnable 
{
    /**
     * Constructor. Stores a reference to the activity
     * @param activity the WithoutActivity that is running
     */
    CallerTimeoutRunnable(WithoutActivity activity) 
    {
        this.activity = activity;
    }

    /**
     * The function called when the timer goes off.
     * This records the timeout, stops the service and shows the quit dialog.
     */
    @Override
    public final void run() 
    {
        // The event carries no properties, hence the empty array.
        Analytics.track("Without caller timeout", new Object[0]);
        // The service is stopped before the failed state is shown.
        activity.stopNetService();
        WithoutActivity.showFailedState(activity, 4);
    }
    
    private WithoutActivity activity; 
}
