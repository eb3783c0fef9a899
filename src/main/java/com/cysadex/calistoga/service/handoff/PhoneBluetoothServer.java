/*
 * Phone side of the handoff. It listens on an RFCOMM service record, accepts one tablet
 * connection, and writes a session to it as length-prefixed UTF-8 text. Calls run in order:
 * listenAndAccept first, which blocks until a tablet connects and keeps both sockets in fields.
 * Then comes sendSession, which needs that connected socket, and finally closeSockets, which
 * releases both.
 */
package com.cysadex.calistoga.service.handoff;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.cysadex.calistoga.util.Logger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public final class PhoneBluetoothServer {
    private final BluetoothAdapter adapter;
    private BluetoothServerSocket serverSocket;
    private BluetoothSocket socket;
    
    /**
     * TabletBluetoothClient.connect opens its socket with this same UUID, so changing it on one
     * side alone stops the tablet from finding the phone's service.
     */
    public static final UUID SERVICE_UUID =
        UUID.fromString("906e0d20-abfa-11e0-9f1c-0800200c9a66");

    public PhoneBluetoothServer() {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Each socket is closed on its own, so a failure closing the listening socket is logged and
     * the connected socket still gets closed. Fields still null, as before listenAndAccept, are
     * skipped.
     */
    public final void closeSockets() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                Logger.error("PhoneBluetoothServer",
                             "Error closing server socket",
                             e);
            }
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Logger.error("PhoneBluetoothServer",
                             "Error closing socket",
                             e);
            }
        }
    }
    
    public final void sendSession(HandoffData session) throws IOException {
        try {
            String sessionString = session.toString();
            byte[] sessionBytes = sessionString.getBytes("UTF-8");
            OutputStream out = socket.getOutputStream();
            DataOutputStream dout = new DataOutputStream(out);
            // The prefix is the UTF-8 byte count, not the character count, written as four
            // big-endian bytes. For example, 120 bytes of JSON give 00 00 00 78 followed by the
            // bytes, which the tablet reads back with readInt.
            dout.writeInt(sessionBytes.length);
            dout.write(sessionBytes);
        } catch (Throwable thrown) {
            // Rethrow checked exceptions without declaring them.
            throw sneakyThrow(thrown);
        }
    }

    public final boolean isBluetoothEnabled() {
        return adapter.isEnabled();
    }

    public final void listenAndAccept() throws IOException {
        serverSocket =
            adapter.listenUsingRfcommWithServiceRecord("Alrodor handoff",
                                                       SERVICE_UUID);
        // accept blocks this thread until a tablet connects; the listening socket stays open until
        // closeSockets.
        socket = serverSocket.accept();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
