package com.cysadex.calistoga.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import com.cysadex.calistoga.StartedServices;
import com.cysadex.calistoga.contacts.FakeContactsProvider;
import com.cysadex.calistoga.frontend.dialog.ContactReceivedDialog;
import com.cysadex.calistoga.frontend.dialog.JSONAuthDialog;
import com.cysadex.calistoga.handler.specific.CouponReceiveHandler;
import com.cysadex.calistoga.handler.specific.TextHandler;
import com.cysadex.calistoga.service.ContactDetails;
import com.cysadex.calistoga.service.ServiceContext;
import com.cysadex.calistoga.service.ServiceState2;
import com.cysadex.calistoga.service.net.HandlerStore;
import com.cysadex.calistoga.settings.RemoteCapabilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Data received during a call goes to the handler registered for its content type. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveHandlersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FakeContactsProvider contacts;
    private HandlerStore store;

    @Before
    public void setUp() {
        RemoteCapabilities.resetInstance();
        contacts = FakeContactsProvider.install();
        ContactDetails.setRemoteParty(app, "+15550009");
        ServiceContext service = new ServiceContext(app);
        service.getHandlerHub().start();
        store = service.getCallHandler();
    }

    private static ByteArrayEntity entity(String type, byte[] body) {
        ByteArrayEntity entity = new ByteArrayEntity(body);
        entity.setContentType(type);
        return entity;
    }

    private void trustRemote() {
        contacts.addContact("Bob", "+15550009");
        ContactDetails.setRemoteParty(app, "+15550009");
    }

    @Test
    public void jsonStartsRegisteredAppAskingUntrustedRemoteFirst() throws Exception {
        store.handleEntity(entity("application/json",
                "{\"type\":\"com.alrodor.plugins.text\",\"action\":\"start_app\",\"text\":\"hi\"}".getBytes()), 1);
        Intent text = StartedServices.next("com.alrodor.MSG");
        assertEquals(TextHandler.class.getName(), text.getComponent().getClassName());
        assertEquals("hi", text.getStringExtra("text"));

        // the coupon handler carries an auth text: an untrusted remote is asked first
        JSONObject coupon = new JSONObject("{\"type\":\"coupon.redeem\",\"action\":\"start_app\",\"url\":\"http://c/1\"}");
        store.handleJson(coupon);
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(JSONAuthDialog.class.getName(), dialog.getComponent().getClassName());
        assertEquals("The other caller wants to show you a coupon.", dialog.getStringExtra("auth msg"));
        assertTrue(dialog.getBooleanExtra("is service", false));
        Intent wrapped = dialog.getParcelableExtra("intent");
        assertEquals(CouponReceiveHandler.class.getName(), wrapped.getComponent().getClassName());
        assertEquals("http://c/1", wrapped.getStringExtra("url"));

        // a remote that is a known contact (auto-authorise on) is trusted, read per message
        trustRemote();
        store.handleJson(coupon);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(CouponReceiveHandler.class.getName(),
                StartedServices.next("com.alrodor.MSG").getComponent().getClassName());
    }

    @Test
    public void aServiceTargetStartsWhenTheHostsPendingIntentIsCancelled() throws Exception {
        PendingIntent host = PendingIntent.getActivity(app, 1, new Intent("com.alrodor.QUEUED_ACTION"), 0);
        host.cancel();
        ServiceState2.getInstance().setPendingIntent(host);
        try {
            store.handleJson(new JSONObject("{\"type\":\"com.alrodor.plugins.text\",\"action\":\"start_app\",\"text\":\"hi\"}"));
        } finally {
            ServiceState2.getInstance().setPendingIntent(null);
        }
        assertEquals(TextHandler.class.getName(), StartedServices.next("com.alrodor.MSG").getComponent().getClassName());
    }

    @Test
    public void fileGoesToViewerOnlyFromTrustedRemoteAndVcardToContactDialog() throws Exception {
        store.handleEntity(entity("application/pdf", "%PDF".getBytes()), 2);
        assertNull(shadowOf(app).getNextStartedActivity());

        trustRemote();
        store.handleEntity(entity("application/pdf", "%PDF".getBytes()), 3);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(4, new File(view.getData().getPath()).length());

        store.handleEntity(entity("text/x-vcard",
                "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Lee\r\nTEL:+15550001\r\nEND:VCARD\r\n".getBytes()), 4);
        Intent received = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactReceivedDialog.class.getName(), received.getComponent().getClassName());
        assertEquals("Ann Lee", received.getStringExtra("contact_received_name"));
        Uri card = received.getParcelableExtra("contact_received_uri");
        assertTrue(new File(card.getPath()).exists());
    }

    @Test
    public void chunkedFileIsReassembledWithProgressThenViewed() throws Exception {
        trustRemote();
        store.handleEntity(chunk("a.pdf", 0, "hello ", 10), 5);
        assertNull(shadowOf(app).getNextStartedActivity());
        store.handleEntity(chunk("a.pdf", 6, "you!", 10), 6);

        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        File file = new File(view.getData().getPath());
        assertEquals("a.pdf", file.getName());
        assertEquals("hello you!", new String(java.nio.file.Files.readAllBytes(file.toPath())));
        boolean progress = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            progress |= "com.alrodor.DOWNLOAD_PROGRESS_BROADCAST".equals(i.getAction());
        }
        assertTrue(progress);

        // a new file must start at 0: a stray middle chunk is dropped
        try {
            store.handleEntity(chunk("b.pdf", 6, "you!", 10), 7);
        } catch (java.io.InterruptedIOException expected) {
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aChunkThatArrivesInShortReadsIsReadWhole() throws Exception {
        trustRemote();
        byte[] body = EntityUtils.toByteArray(chunk("c.pdf", 0, "hello you!", 10));
        InputStreamEntity trickle = new InputStreamEntity(new FilterInputStream(new ByteArrayInputStream(body)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 3));
            }
        }, body.length);
        trickle.setContentType("x-alrodor/com.alrodor.chunkedfile");
        store.handleEntity(trickle, 5);
        File file = new File(shadowOf(app).getNextStartedActivity().getData().getPath());
        assertEquals("hello you!", new String(java.nio.file.Files.readAllBytes(file.toPath())));
    }

    private static ByteArrayEntity chunk(String name, long start, String data, long total) throws Exception {
        byte[] json = new JSONObject().put("filename", name).put("mimetype", "application/pdf")
                .put("filelength", total).put("start", start).put("length", data.length())
                .toString().getBytes("UTF-8");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(json.length);
        out.write(json);
        out.write(data.getBytes("UTF-8"));
        return entity("x-alrodor/com.alrodor.chunkedfile", bytes.toByteArray());
    }
}
