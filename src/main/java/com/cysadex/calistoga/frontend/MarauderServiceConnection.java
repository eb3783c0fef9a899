/*
 * Once the bound service connects, asks its AlrodorQuery whether startdoodle is allowed and sets
 * up the MarauderActivity to match. An allowed answer stores a new DoodleFileHelper in its doodle
 * field; a refused one clears the field and hides the doodle button. Disconnecting leaves that
 * state untouched.
 */
package com.cysadex.calistoga.frontend;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;

import com.cysadex.calistoga.frontend.doodle.DoodleFileHelper;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;
import com.alrodor.sdk.AlrodorQuery;
import com.alrodor.sdk.AlrodorQueryStub;

final class MarauderServiceConnection implements ServiceConnection
{
    private MarauderActivity marauder;

    MarauderServiceConnection(final MarauderActivity marauder)
    {
        this.marauder = marauder;
    }

    @Override
    public void onServiceConnected(final ComponentName className, final IBinder service)
    {
        AlrodorQuery iface = AlrodorQueryStub.asInterface(service);
        try
        {
            if (iface.isPackageAllowed("startdoodle"))
            {
                Logger.info("MarauderActivity", "enable Doodle");
                this.marauder.doodle = new DoodleFileHelper(this.marauder);
            }
            else
            {
                Logger.info("MarauderActivity", "don't enable Doodle");
                this.marauder.doodle = null;
                this.marauder.findViewById(R.id.doodle_button).setVisibility(View.GONE);
            }
        }
        catch (RemoteException e)
        {
            // A RemoteException is only logged, so doodle and the button keep their earlier state.
            Logger.error("MarauderActivity", "Exception querying caps", e);
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName className)
    {
    }

}
