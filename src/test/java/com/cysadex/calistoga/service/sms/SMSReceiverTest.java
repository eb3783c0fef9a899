package com.cysadex.calistoga.service.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cysadex.calistoga.StartedServices;
import com.cysadex.calistoga.service.registration.RegistrationService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SMSReceiverTest {
    private static final String LINK = "Your activation link: http://host/go/c0ffee/Srv123";
    private final Application app = RuntimeEnvironment.getApplication();

    /** An SMS-DELIVER PDU from +15550100000 with a UCS-2 body. */
    private static byte[] pdu(String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(4);
        out.write(11);
        out.write(0x91);
        String digits = "15550100000F";
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(0);
        out.write(8);
        out.writeBytes(new byte[] {0x62, 0x21, 0x51, 0x31, 0x21, 0x00, 0x00});
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        out.write(text.length);
        out.writeBytes(text);
        return out.toByteArray();
    }

    private void assertRegistrationResponseStarted() {
        Intent started = StartedServices.next("com.alrodor.REG_RSP");
        assertEquals(RegistrationService.class.getName(), started.getComponent().getClassName());
        assertEquals("c0ffee", started.getStringExtra("com.alrodor.CLIENT_NONCE"));
        assertEquals("Srv123", started.getStringExtra("com.alrodor.SERVER_NONCE"));
    }

    @Test
    public void registrationSmsIsHandedToRegistrationAndOthersAreNot() {
        SMSReceiver receiver = new SMSReceiver();
        receiver.onReceive(app, new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu("See you at six")}));
        assertNull(StartedServices.next("com.alrodor.REG_RSP"));

        receiver.onReceive(app, new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu(LINK)}));
        assertRegistrationResponseStarted();
    }

    /** The SMS store: an inbox of two threads; records deleted conversations. */
    public static final class FakeSms extends ContentProvider {
        static final List<Uri> deleted = new ArrayList<Uri>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {1, "Lunch?", 7});
            c.addRow(new Object[] {2, LINK, 9});
            return c;
        }

        @Override
        public int delete(Uri uri, String sel, String[] args) {
            deleted.add(uri);
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String sel, String[] args) {
            return 0;
        }
    }

    @Test
    public void inboxObserverDeletesThreadsHoldingRegistrationSms() {
        Robolectric.setupContentProvider(FakeSms.class, "sms");
        new SmsInboxObserver(app, new Handler(Looper.getMainLooper())).register();
        assertEquals(1, FakeSms.deleted.size());
        assertEquals("content://sms/conversations/9", FakeSms.deleted.get(0).toString());
        assertRegistrationResponseStarted();
    }
}
