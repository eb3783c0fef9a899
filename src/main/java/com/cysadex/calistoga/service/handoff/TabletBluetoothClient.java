/*
 * Tablet side of the Bluetooth link. It lists paired phones, opens an RFCOMM connection to the
 * phone's handoff service by its UUID, and reads one session. The length prefix and UTF-8 JSON
 * read here must match what PhoneBluetoothServer.sendSession writes. receiveSession needs connect
 * to have set the socket first, and closeSocket releases it afterwards.
 */
package com.cysadex.calistoga.service.handoff;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.cysadex.calistoga.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class TabletBluetoothClient {
    private final BluetoothAdapter adapter;
    private BluetoothSocket socket;

    public TabletBluetoothClient() {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public final void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Logger.error("TabletBluetoothClient", "error closing socket", e);
            }
        }
    }
    
    /** Connect to the handoff service running on a paired phone.  The connect
        method is blocking. */
    public final void connect(BluetoothDevice server) throws IOException {
        // Creating the socket does not connect it; socket.connect blocks until the link is up or
        // throws IOException.
        socket =
            server.createRfcommSocketToServiceRecord(
                PhoneBluetoothServer.SERVICE_UUID);
        if (socket != null) {
            socket.connect();
        }
    }

    public final HandoffData receiveSession() throws IOException,
                                                     JSONException {
        InputStream in = socket.getInputStream();
        DataInputStream din = new DataInputStream(in);
        int size = din.readInt();
        // A negative length could only come from a bad prefix, and it would never end the read
        // loop, so it is rejected before any allocation.
        if (size < 0) {
            throw new IOException("Invalid session length " + size);
        }
        ByteArrayOutputStream buffer =
            new ByteArrayOutputStream(Math.min(size, 8192));
        byte[] chunk = new byte[8192];
        int remaining = size;
        while (remaining > 0) {
            // read may return fewer bytes than asked for, so the loop repeats. For example, size
            // 10000 reads at most 8192 first and then at most the remaining 1808, never more than
            // the message length.
            int count = din.read(chunk, 0, Math.min(remaining, chunk.length));
            // The stream closed before the promised number of bytes arrived.
            if (count < 0) {
                throw new EOFException("Session data ended early");
            }
            buffer.write(chunk, 0, count);
            remaining -= count;
        }
        String message = new String(buffer.toByteArray(), "UTF-8");
        JSONObject jsonSession = new JSONObject(message);
        // Each getter throws JSONException when its key is missing or holds the wrong type, so
        // every field must be present in the phone's JSON.
        return new HandoffData(jsonSession.getString("secret_id"),
                               jsonSession.getString("local_number"),
                               jsonSession.getString("remote_number"),
                               jsonSession.getBoolean("incoming"),
                               jsonSession.getString("session_id"),
                               jsonSession.getInt("send_seq_no"),
                               jsonSession.getInt("recv_seq_no"));
    }

    public final List getPairedPhones() {
        Set<BluetoothDevice> bonded = adapter.getBondedDevices();
        List<BluetoothDevice> phones = new ArrayList<BluetoothDevice>(bonded.size());
        for (BluetoothDevice device : bonded) {
            Logger.verbose("TabletBluetoothClient", "Device: " + device);
            Logger.verbose("TabletBluetoothClient", "Class: " +
                           device.getBluetoothClass());
            // Keeps only devices classed as cellular phones, in the bonded set's iteration order;
            // other paired devices never reach the list.
            if (device.getBluetoothClass().getDeviceClass() ==
                BluetoothClass.Device.PHONE_CELLULAR) {
                phones.add(device);
            }
        }
        return phones;
    }

    public final boolean isBluetoothEnabled() {
        return adapter.isEnabled();
    }
}
