package com.cysadex.calistoga.service.handoff;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysadex.calistoga.util.Logger;

/**
 * Refreshes the tablet's list of paired phones when Bluetooth comes on (the
 * user enabled it from the "Enable Bluetooth" dialog) or a discovery ends.
 */
final class BluetoothStateReceiver extends BroadcastReceiver {
    private TabletHandoffActivity activity;

    BluetoothStateReceiver(TabletHandoffActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger.verbose("BluetoothStateReceiver", "Received " + intent);
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                                           BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                // Close the "waiting for bluetooth" dialog.
                activity.removeDialog(2);
                activity.refreshDeviceList();
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
            activity.refreshDeviceList();
        }
    }
}
