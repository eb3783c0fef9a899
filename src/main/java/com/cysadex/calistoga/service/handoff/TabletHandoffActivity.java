/*
 * Tablet screen where the user picks a paired phone to pull a session from. onCreate builds the
 * client, the list adapter and a receiver for Bluetooth state and discovery-finished broadcasts.
 * It then fills the list if Bluetooth is on, or shows the enable prompt. Dialog ids are shared
 * with helper classes: 0 is the transfer progress shown by ReceiveHandoffTask, 1 the enable
 * prompt, and 2 the waiting progress shown by EnableBluetoothListener. Picking a row starts a
 * ReceiveHandoffTask, and onDestroy cancels it, unregisters the receiver and stops NetService.
 */
package com.cysadex.calistoga.service.handoff;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;

import com.cysadex.calistoga.frontend.HomeScreenActivity;
import com.cysadex.calistoga.service.NetService;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.util.List;

public class TabletHandoffActivity
        extends ListActivity 
        implements AdapterView.OnItemClickListener {
    private BluetoothStateReceiver stateReceiver;
    private ReceiveHandoffTask receiveTask;
    private BluetoothDeviceAdapter deviceAdapter;

    /**
     * Package-private because ReceiveHandoffTask replaces and uses this client.
     */
    TabletBluetoothClient bluetoothClient;

    final void refreshDeviceList() {
        // Notifications stay off while clearing and adding, so the list redraws once.
        // ArrayAdapter's notifyDataSetChanged call at the end also turns automatic notification
        // back on.
        deviceAdapter.setNotifyOnChange(false);
        deviceAdapter.clear();
        List<BluetoothDevice> devices = bluetoothClient.getPairedPhones();
        for (BluetoothDevice device : devices) {
            deviceAdapter.add(device);
        }
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.verbose("TabletHandoffActivity", "onCreate");
        super.onCreate(savedInstanceState);
        bluetoothClient = new TabletBluetoothClient();
        deviceAdapter = new BluetoothDeviceAdapter(this, this, 0);
        setContentView(R.layout.tablet_handoff);
        setListAdapter(deviceAdapter);
        getListView().setOnItemClickListener(this);

        // Registered here and unregistered in onDestroy; nulling the field there keeps a second
        // unregister from running.
        stateReceiver = new BluetoothStateReceiver(this);
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(stateReceiver, filter);
        
        if (bluetoothClient.isBluetoothEnabled()) {
            refreshDeviceList();
        } else {
            showDialog(1);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case 0:
            dialog = new ProgressDialog(this);
            ((ProgressDialog)dialog).setIcon(R.drawable.icon);
            ((ProgressDialog)dialog).setTitle("Alrodor");
            ((ProgressDialog)dialog).setMessage("Transferring Alrodor session");
            ((ProgressDialog)dialog).setIndeterminate(true);
            break;
        case 1:
            dialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle("Enable Bluetooth")
                .setMessage("Alrodor handoff uses Bluetooth.  Enable Bluetooth " +
                            "to continue")
                .setCancelable(true)
                .setOnCancelListener(new FinishOnCancelListener(this))
                .setPositiveButton("Enable Bluetooth",
                                   new EnableBluetoothListener(this))
                .create();
            break;
        case 2:
            dialog = new ProgressDialog(this);
            ((ProgressDialog)dialog).setIcon(R.drawable.icon);
            ((ProgressDialog)dialog).setTitle("Alrodor");
            ((ProgressDialog)dialog).setMessage("Waiting for bluetooth to " +
                                                "enable");
            ((ProgressDialog)dialog).setIndeterminate(true);
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    
    @Override
    protected void onDestroy() {
        if (receiveTask != null) {
            // Passing true interrupts the background thread; the task's own finally block still
            // closes the client's socket when receiveHandoff returns.
            receiveTask.cancel(true);
        }
        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
        // Stops NetService when this screen goes away, even if a handoff was started from it.
        stopService(new Intent(this, NetService.class));
        super.onDestroy();
    }

    public void onPairPhones(View view) {
        // Opens the system Bluetooth settings so the user can pair a phone, which then shows up in
        // the list on refresh.
        startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }

    @Override
    public void onItemClick(AdapterView parent,
                            View view,
                            int position,
                            long id) {
        BluetoothDevice device =
            (BluetoothDevice)deviceAdapter.getItem(position);
        // An AsyncTask runs only once, so each pick gets a task of its own.
        receiveTask = new ReceiveHandoffTask(this);
        receiveTask.execute(new BluetoothDevice[]{device});
    }

    public void onGoPosh(View view) {
        // Starts the home screen without finishing this activity, so it stays on the back stack.
        startActivity(new Intent(this, HomeScreenActivity.class));
    }
}
