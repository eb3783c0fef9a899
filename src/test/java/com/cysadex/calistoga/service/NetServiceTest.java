package com.cysadex.calistoga.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.cysadex.calistoga.StartedServices;
import com.cysadex.calistoga.frontend.PopupService;
import com.cysadex.calistoga.service.registration.NumberType;
import com.cysadex.calistoga.service.registration.RegistrationStore;
import com.cysadex.calistoga.settings.RemoteCapabilities;

import backend.BackendServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class NetServiceTest {
    private static final String LOCAL = "+15551230001";
    private static final String PEER = "+15551230002";
    private static final String CAPS = "{\"version\":25,\"client_id\":\"android-peer\","
            + "\"excludedMimeTypes\":[],\"pluginMimeTypes\":[],\"msgTypes\":[],\"remoteTrusted\":false}";
    private BackendServer server;
    private Application app;
    private String peerSecret;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = backendFor(LOCAL);
        peerSecret = server.register(PEER);
    }

    /** Starts the backend replacement, points this phone at it and registers this phone's number. */
    public static BackendServer backendFor(String local) throws Exception {
        BackendServer server = new BackendServer(300).start();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("host suffix", server.getHostSuffix())
                .putString("keepalive host", "127.0.0.1").commit();
        RegistrationStore store = new RegistrationStore(app);
        store.storePhoneNumber(local, NumberType.CELLULAR);
        store.setSecretId(server.register(local), NumberType.CELLULAR);
        return server;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The other phone, speaking the conveyor protocol: returns {status, content type, body}. */
    private String[] peer(String path) throws Exception {
        return conveyor(server, peerSecret, path);
    }

    /** A phone with the given secret id, speaking the conveyor protocol: {status, content type, body}. */
    public static String[] conveyor(BackendServer server, String secret, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.getHostSuffix()
                + "/conveyor/" + path).openConnection();
        c.setRequestProperty("X-Calistoga-Secret-Id", secret);
        int status = c.getResponseCode();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        if (in != null) {
            in.transferTo(out);
        }
        return new String[] {Integer.toString(status), c.getContentType(), out.toString("UTF-8")};
    }

    @Test
    public void callStartedRegistersCallExchangesItemsAndEndsCall() throws Exception {
        Intent call = new Intent(app, NetService.class).setAction("com.alrodor.CALL_STARTED")
                .putExtra("com.alrodor.remote_number", PEER)
                .putExtra("com.alrodor.CONN_CHANGE_ACTIVITY", PopupService.createIntent(app));
        ServiceController<NetService> controller =
                Robolectric.buildService(NetService.class, call).create().startCommand(0, 1);
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());

        // The peer answers the call: each side gets its own call_id.
        String peerCallId = null;
        for (int i = 0; i < 20 && peerCallId == null; i++) {
            JSONObject reply = new JSONObject(peer("long/callin/" + URLEncoder.encode(LOCAL, "UTF-8")
                    + "/" + URLEncoder.encode(PEER, "UTF-8") + "/?capabilities=" + URLEncoder.encode(CAPS, "UTF-8"))[2]);
            peerCallId = reply.optString("call_id", null);
        }
        assertNotNull(peerCallId);

        // A message the app sends arrives at the peer with the intent's extras as JSON.
        Intent msg = new Intent("com.alrodor.SEND_MSG").putExtra("type", "x-test/hello")
                .putExtra("action", "send_to_app");
        String[] item = null;
        for (int i = 0; i < 40 && (item == null || !"200".equals(item[0])); i++) {
            if (i % 10 == 0) {
                controller.withIntent(msg).startCommand(0, 2 + i);
            }
            item = peer("long/data/" + peerCallId + "/1/");
        }
        assertEquals("200", item[0]);
        assertEquals("application/json", item[1]);
        assertEquals("x-test/hello", new JSONObject(item[2]).getString("type"));

        // An item the peer sends is polled for and handed to the handler of its content type.
        HttpURLConnection post = (HttpURLConnection) new URL("http://" + server.getHostSuffix()
                + "/conveyor/data/" + peerCallId + "/1/").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "text/x-vcard");
        byte[] vcard = "BEGIN:VCARD\nVERSION:3.0\nFN:Ann Example\nEND:VCARD\n".getBytes("UTF-8");
        post.getOutputStream().write(vcard);
        assertEquals(200, post.getResponseCode());
        Intent shown = null;
        for (int i = 0; i < 100 && shown == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            shown = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(1, shown.getIntExtra("seqno", 0));
        assertEquals("" + vcard.length, "" + shown.getExtras().get("maximum"));

        // Ending the session ends the call for the peer too.
        controller.destroy();
        assertEquals("410", peer("long/data/" + peerCallId + "/2/")[0]);
    }

    @Test
    public void sendSmsIsRelaunchedAsActivityAndSendMsgResolvesToThisServiceAlone() {
        ContactDetails.setRemoteParty(app, PEER);
        Robolectric.buildService(NetService.class).create()
                .withIntent(new Intent("com.alrodor.SEND_SMS").putExtra("correlator", "c1"))
                .startCommand(0, 1);
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.alrodor.SEND_SMS", launched.getAction());
        assertEquals(PEER, launched.getStringExtra("com.alrodor.remote_number"));
        assertEquals("c1", launched.getStringExtra("correlator"));

        List<ResolveInfo> services = app.getPackageManager()
                .queryIntentServices(new Intent("com.alrodor.SEND_MSG"), 0);
        assertEquals(1, services.size());
        assertEquals(NetService.class.getName(), services.get(0).serviceInfo.name);
    }

    @Test
    public void forbiddenCorrelatorClearsRegistration() throws Exception {
        RegistrationStore store = new RegistrationStore(app);
        store.setSecretId("not-the-secret", NumberType.CELLULAR);
        Robolectric.buildService(NetService.class, new Intent(app, NetService.class)
                .setAction("com.alrodor.CALL_STARTED").putExtra("com.alrodor.remote_number", PEER)
                .putExtra("com.alrodor.CONN_CHANGE_ACTIVITY", PopupService.createIntent(app)))
                .create().startCommand(0, 1);
        for (int i = 0; i < 50 && store.getCellularSecretId() != null; i++) {
            Thread.sleep(100);
        }
        assertNull(store.getCellularSecretId());
    }

    @Test
    public void authSendFileAsksTheRemoteAndARejectionFiresOnError() throws Exception {
        RemoteCapabilities.resetInstance();
        File clip = File.createTempFile("clip", ".amr", app.getCacheDir());
        Intent onError = new Intent("test.ON_ERROR");
        ServiceController<NetService> controller = Robolectric.buildService(NetService.class).create();
        shadowOf(app).clearStartedServices();
        controller.withIntent(new Intent("com.alrodor.AUTH_SEND_FILE")
                .setDataAndType(Uri.fromFile(clip), "vnd.alrodor.soundsender/send.sound")
                .putExtra("correlator", "c7").putExtra("delete_file", true)
                .putExtra("com.alrodor.onerror", PendingIntent.getBroadcast(app, 0, onError, 0)))
                .startCommand(0, 1);
        Intent request = StartedServices.next("com.alrodor.SEND_MSG");
        assertEquals("request_auth", request.getStringExtra("type"));
        assertEquals("vnd.alrodor.soundsender/send.sound", request.getStringExtra("mime_type"));
        assertEquals("c7", request.getStringExtra("correlator"));

        app.sendBroadcast(new Intent("com.alrodor.MSG").setType("x-alrodor/send_auth")
                .putExtra("accept", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "test.ON_ERROR".equals(i.getAction())));
        assertFalse(clip.exists());
    }

    private String peerCallId;

    /** Starts a call with the given intent, has the peer answer it (peerCallId) and waits till it runs. */
    private ServiceController<NetService> answeredCall(String caps, Intent call) throws Exception {
        ServiceController<NetService> controller = Robolectric.buildService(NetService.class, call
                .setAction("com.alrodor.CALL_STARTED").putExtra("com.alrodor.remote_number", PEER)
                .putExtra("com.alrodor.CONN_CHANGE_ACTIVITY", PopupService.createIntent(app)))
                .create().startCommand(0, 1);
        for (int i = 0; i < 20 && peerCallId == null; i++) {
            peerCallId = new JSONObject(peer("long/callin/" + URLEncoder.encode(LOCAL, "UTF-8") + "/"
                    + URLEncoder.encode(PEER, "UTF-8") + "/?capabilities=" + URLEncoder.encode(caps, "UTF-8"))[2])
                    .optString("call_id", null);
        }
        assertNotNull(peerCallId);
        for (int i = 0; i < 50 && shadowOf(app).getBroadcastIntents().stream()
                .noneMatch(sent -> "com.alrodor.ACTIVE".equals(sent.getAction())); i++) {
            Thread.sleep(100);
        }
        return controller;
    }

    /** The peer posts vcards with its numbers from..to, then the seqno of the next item shown. */
    private int peerPostsVcards(int from, int to) throws Exception {
        for (int seq = from; seq <= to; seq++) {
            HttpURLConnection post = (HttpURLConnection) new URL("http://" + server.getHostSuffix()
                    + "/conveyor/data/" + peerCallId + "/" + seq + "/").openConnection();
            post.setDoOutput(true);
            post.setRequestProperty("Content-Type", "text/x-vcard");
            post.getOutputStream().write("BEGIN:VCARD\nVERSION:3.0\nFN:Ann\nEND:VCARD\n".getBytes("UTF-8"));
            assertEquals(200, post.getResponseCode());
        }
        Intent shown = null;
        for (int i = 0; i < 100 && shown == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            shown = shadowOf(app).getNextStartedActivity();
        }
        return shown.getIntExtra("seqno", 0);
    }

    @Test
    public void cancelSendEndsAChunkedTransferWithACancelledChunkAndFiresOnError() throws Exception {
        RemoteCapabilities.resetInstance();
        ServiceController<NetService> controller = answeredCall(CAPS.replace("\"pluginMimeTypes\":[]",
                "\"pluginMimeTypes\":[\"x-alrodor/com.alrodor.chunkedfile\"]"), new Intent(app, NetService.class));
        File big = new File(app.getCacheDir(), "big.bin");
        Files.write(big.toPath(), new byte[3000000]);
        controller.withIntent(new Intent("com.alrodor.SEND_FILE").setDataAndType(Uri.fromFile(big), "image/png")
                .putExtra("com.alrodor.onerror", PendingIntent.getBroadcast(app, 0, new Intent("test.ON_ERROR"), 0)))
                .startCommand(0, 2);
        JSONObject chunk = null;
        int seq = 0;
        for (int tries = 0; tries < 600 && (chunk == null || !chunk.optBoolean("cancelled")); tries++) {
            String[] item = peer("long/data/" + peerCallId + "/" + (seq + 1) + "/");
            if ("200".equals(item[0])) {
                seq++;
                chunk = new JSONObject(item[2].substring(item[2].indexOf('{'), item[2].indexOf('}') + 1));
                controller.withIntent(new Intent("com.alrodor.CANCEL_SEND")).startCommand(0, 2 + seq);
            }
        }
        assertEquals(0, chunk.getInt("length"));
        assertEquals("204", peer("long/data/" + peerCallId + "/" + (seq + 1) + "/")[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "test.ON_ERROR".equals(i.getAction())));
    }

    @Test
    public void alertPlaysTheAlertSoundAndVibrates() {
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Robolectric.buildService(NetService.class).create()
                .withIntent(new Intent("com.alrodor.ALERT")).startCommand(0, 1);
        assertEquals(com.alrodor.client.R.raw.receive_alert, shadowOf(players.get(0)).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        assertArrayEquals(new long[] {0, 20, 200, 20, 200, 20},
                shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }

    /** Keeps the server socket the handoff thread listens on, for the test's tablet. */
    @Implements(BluetoothAdapter.class)
    public static class ListeningAdapter extends ShadowBluetoothAdapter {
        static volatile BluetoothServerSocket listening;
        @Implementation
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String n, UUID u) throws IOException {
            return listening = super.listenUsingRfcommWithServiceRecord(n, u);
        }
    }

    @Test
    @Config(shadows = ListeningAdapter.class)
    public void cancelReceiveSkipsThePolledItemAndHandoffHandsTheNextNumberToTheTablet() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("handoff", true).commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ServiceController<NetService> controller = answeredCall(CAPS, new Intent(app, NetService.class)
                .putExtra("com.alrodor.SESSION_ID", "s9").putExtra("com.alrodor.SEND_SEQ_NO", 5)
                .putExtra("com.alrodor.RECV_SEQ_NO", 2));
        assertEquals(2, peerPostsVcards(1, 2));
        // A stale number is ignored, so only the first cancel that meets the poll for 3 counts.
        for (int i = 0; i < 5; i++) {
            controller.withIntent(new Intent("com.alrodor.CANCEL_RECEIVE").putExtra("seqno", 3)).startCommand(0, 2 + i);
            Thread.sleep(150);
        }
        assertEquals(4, peerPostsVcards(3, 4));
        for (Intent shown; (shown = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(shown.getIntExtra("seqno", 0) == 3);
        }
        BluetoothSocket tablet = shadowOf(ListeningAdapter.listening)
                .deviceConnected(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
        Intent handoff = shadowOf(app).getNextStartedService();
        for (int i = 0; i < 50 && (handoff == null || !"com.alrodor.HANDOFF".equals(handoff.getAction())); i++) {
            Thread.sleep(handoff == null ? 100 : 0);
            handoff = shadowOf(app).getNextStartedService();
        }
        controller.withIntent(handoff).startCommand(0, 10);
        DataInputStream in = new DataInputStream(shadowOf(tablet).getOutputStreamSink());
        byte[] session = new byte[in.readInt()];
        in.readFully(session);
        JSONObject s = new JSONObject(new String(session, "UTF-8"));
        assertEquals(new RegistrationStore(app).getCellularSecretId() + " " + LOCAL + " " + PEER + " false s9 5 5",
                s.get("secret_id") + " " + s.get("local_number") + " " + s.get("remote_number") + " "
                + s.get("incoming") + " " + s.get("session_id") + " " + s.get("send_seq_no") + " " + s.get("recv_seq_no"));
        assertEquals("204", peer("long/data/" + peerCallId + "/1/")[0]);
    }
}
