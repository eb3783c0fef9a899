package com.cysadex.calistoga.service.handoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.cysadex.calistoga.StartedServices;
import com.cysadex.calistoga.service.registration.RegistrationStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The phone sends its call session over RFCOMM; the tablet picks the phone, reads it and takes the call over. */
@RunWith(RobolectricTestRunner.class)
public class HandoffTest {
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static Object await(Object owner, String name) throws Exception {
        for (int i = 0; i < 500; i++) {
            Object value = field(owner, name);
            if (value != null) {
                return value;
            }
            Thread.sleep(10);
        }
        throw new AssertionError(name + " never set");
    }

    /** A paired phone, and a paired headset that is not listed. */
    private static void pairPhone() {
        BluetoothDevice phone = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        BluetoothDevice headset = ShadowBluetoothDevice.newInstance("00:11:22:33:44:56");
        int[] classes = {BluetoothClass.Device.PHONE_CELLULAR, BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES};
        BluetoothDevice[] devices = {phone, headset};
        for (int i = 0; i < 2; i++) {
            Parcel parcel = Parcel.obtain();
            parcel.writeInt(classes[i]);
            parcel.setDataPosition(0);
            shadowOf(devices[i]).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
            shadowOf(devices[i]).setName("Device " + i);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(devices)));
    }

    /** With Bluetooth off the tablet asks for it; once it is on, the paired phone is listed. */
    @Test
    public void phoneIsListedWhenBluetoothComesOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        pairPhone();
        TabletHandoffActivity tablet = Robolectric.buildActivity(TabletHandoffActivity.class).setup().get();
        assertEquals(0, tablet.getListView().getCount());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tablet.getListView().getCount());
    }

    @Test
    public void phoneSessionIsTakenOverByTablet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        pairPhone();

        // Phone side: accept the tablet and send the session.
        final PhoneBluetoothServer server = new PhoneBluetoothServer();
        Thread listener = new Thread() {
            @Override
            public void run() {
                try {
                    server.listenAndAccept();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        listener.start();
        BluetoothServerSocket serverSocket = (BluetoothServerSocket) await(server, "serverSocket");
        shadowOf(serverSocket).deviceConnected(ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB"));
        listener.join(5000);
        server.sendSession(new HandoffData("p=%2B447700900001&e=4102444800", "+447700900001",
                "+447700900002", true, "session-1", 7, 9));
        InputStream sent = shadowOf((BluetoothSocket) field(server, "socket")).getOutputStreamSink();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        while (sent.available() > 0) {
            bytes.write(sent.read());
        }

        // Tablet side: the phone is listed; picking it receives the session.
        TabletHandoffActivity tablet = Robolectric.buildActivity(TabletHandoffActivity.class).setup().get();
        assertEquals(1, tablet.getListView().getCount());
        shadowOf(tablet.getListView()).performItemClick(0);
        TabletBluetoothClient client = tablet.bluetoothClient;
        OutputStream feeder = shadowOf((BluetoothSocket) await(client, "socket")).getInputStreamFeeder();
        feeder.write(bytes.toByteArray());
        feeder.flush();

        Intent started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = StartedServices.next("com.alrodor.CALL_STARTED");
            Thread.sleep(10);
        }
        assertEquals("+447700900002", started.getStringExtra("com.alrodor.remote_number"));
        assertTrue(started.getBooleanExtra("com.alrodor.INCOMING", false));
        assertEquals("session-1", started.getStringExtra("com.alrodor.SESSION_ID"));
        assertEquals(7, started.getIntExtra("com.alrodor.SEND_SEQ_NO", -1));
        assertEquals(9, started.getIntExtra("com.alrodor.RECV_SEQ_NO", -1));
        assertEquals("+447700900001", new RegistrationStore(app).getCellularPhoneNumber());
    }
}
