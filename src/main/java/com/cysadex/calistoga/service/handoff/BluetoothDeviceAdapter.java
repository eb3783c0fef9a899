/*
 * Shows Bluetooth devices in the activity's list as single-line rows holding each device's name.
 * getView reuses a recycled row when the list passes one. Otherwise it inflates the platform's
 * one-line layout, so every row is one TextView.
 */
package com.cysadex.calistoga.service.handoff;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

final class BluetoothDeviceAdapter extends ArrayAdapter {
    private TabletHandoffActivity activity;

    public BluetoothDeviceAdapter(TabletHandoffActivity activity,
                                  Context context,
                                  int textViewResourceId) {
        // We'll be populating the view on the fly, instead of from a resource.
        // So tell the super constructor that the resource id we give it
        // isn't a real id.
        super(context, 0);
        this.activity = activity;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because refreshDeviceList fills this adapter with BluetoothDevice objects
        // only.
        BluetoothDevice device = (BluetoothDevice)getItem(position);
        TextView view = (TextView)convertView;
        // A recycled row is one this method inflated earlier, so the TextView cast above also
        // holds for it.
        if (convertView == null) {
            view = (TextView)View.inflate(activity,
                                          android.R.layout.simple_list_item_1,
                                          null);
        }
        view.setText(device.getName());
        return view;
    }
}
