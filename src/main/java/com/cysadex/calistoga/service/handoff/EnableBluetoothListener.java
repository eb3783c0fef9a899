/*
 * Handles the positive button of the enable-Bluetooth prompt. It shows the activity's dialog 2,
 * the waiting-for-Bluetooth progress, then asks the system to turn Bluetooth on and closes the
 * prompt.
 */
package com.cysadex.calistoga.service.handoff;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;

final class EnableBluetoothListener implements DialogInterface.OnClickListener {
    private TabletHandoffActivity activity;

    EnableBluetoothListener(TabletHandoffActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showDialog(2);
        activity.startActivity(
            new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        dialog.dismiss();
    }
}
