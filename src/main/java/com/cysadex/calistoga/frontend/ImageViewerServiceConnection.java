/*
 * Decides, once the bound service connects, whether the ImageViewer offers doodling. It asks the
 * service's AlrodorQuery whether startdoodle is allowed. If so, it gives the viewer a
 * DoodleFileHelper; if not, it clears doodleLauncher and hides the doodle button. Disconnecting
 * changes nothing, so the viewer keeps whatever state this leaves.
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

final class ImageViewerServiceConnection implements ServiceConnection
{
    private ImageViewer viewer;

    ImageViewerServiceConnection(final ImageViewer viewer)
    {
        this.viewer = viewer;
    }

    @Override
    public void onServiceConnected(final ComponentName className, final IBinder service)
    {
        AlrodorQuery iface = AlrodorQueryStub.asInterface(service);
        try
        {
            if (iface.isPackageAllowed("startdoodle"))
            {
                Logger.info("ImageViewer", "enable Doodle");
                this.viewer.doodleLauncher = new DoodleFileHelper(this.viewer);
            }
            else
            {
                Logger.info("ImageViewer", "don't enable Doodle");
                this.viewer.doodleLauncher = null;
                this.viewer.findViewById(R.id.doodle_button).setVisibility(View.GONE);
            }
        }
        catch (RemoteException e)
        {
            // A failed query is only logged, so doodleLauncher and the button stay as they were
            // before the connection.
            Logger.error("ImageViewer", "Exception querying caps", e);
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName className)
    {
    }
}
