/*
 * Handles the query service binding for CouponViewBrowserActivity. On connection it asks the
 * service for its count and sets the activity's redeemable flag, and the redeem button once the
 * layout exists, to match.
 */
package com.cysadex.calistoga.frontend.coupons;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.cysadex.calistoga.util.Logger;
import com.alrodor.sdk.AlrodorQuery;
import com.alrodor.sdk.AlrodorQueryStub;

final class QueryServiceConnection implements ServiceConnection {
    private CouponViewBrowserActivity activity;

    QueryServiceConnection(CouponViewBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Wraps the raw binder in the query interface so the count can be read through a remote
        // call.
        AlrodorQuery query = AlrodorQueryStub.asInterface(service);

        try {
            // A count of zero is read as active and enables redeem; any other count disables it.
            if (query.getCount() == 0) {
                Logger.debug("CouponViewBrowserActivity",
                        "Alrodor is active");
                activity.redeemable = true;
                if (activity.redeemButton != null) {
                    activity.redeemButton.setEnabled(activity.redeemable);
                }
            } else {
                Logger.debug("CouponViewBrowserActivity",
                        "Alrodor is not active");
                activity.redeemable = false;
                if (activity.redeemButton != null) {
                    activity.redeemButton.setEnabled(activity.redeemable);
                }
            }
        } catch (RemoteException e) {
            // A failed remote call leaves redeemable and the button as they were.
            Logger.error("CouponViewBrowserActivity",
                    "Exception querying connection mode", e);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }
}
