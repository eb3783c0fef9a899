package com.cysadex.calistoga.frontend.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.alrodor.history.AppUris;
import com.cysadex.calistoga.StartedServices;
import com.cysadex.calistoga.frontend.history.ReceivedContactViewerActivity;
import com.cysadex.calistoga.util.MsgIntentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The dialog activities started by incoming messages and notifications: each shows its question and
 * carries out the user's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogActivitiesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity activity;

    private AlertDialog show(Class<? extends Activity> cls, Intent intent) {
        activity = Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void authorisationRequestIsAnsweredThroughTheServiceAndClosesOnCancelAuth() {
        AlertDialog dialog = show(AuthorizationDialog.class, new Intent()
                .putExtra("message", "Send you a photo?").putExtra("correlator", "c1"));
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        Intent reply = StartedServices.next("com.alrodor.SEND_MSG");
        assertEquals("send_auth", reply.getStringExtra("type"));
        assertEquals("c1", reply.getStringExtra("correlator"));
        assertEquals(false, reply.getBooleanExtra("accept", true));
        assertTrue(activity.isFinishing());

        show(AuthorizationDialog.class, new Intent().putExtra("message", "Again?"));
        app.sendBroadcast(MsgIntentUtils.createMsgIntent("cancel_auth"));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void jsonAuthorisationStartsTheWrappedIntentOnAccept() {
        Intent wrapped = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/coupon"));
        click(show(JSONAuthDialog.class, new Intent().putExtra("intent", wrapped)
                .putExtra("auth msg", "View the coupon?")), DialogInterface.BUTTON_POSITIVE);
        assertEquals(wrapped.getData(), shadowOf(app).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptedContactIsLoggedInTheHistoryAndItsVcardViewed() {
        Uri vcard = Uri.parse("file:///sdcard/ann.vcf");
        click(show(ContactReceivedDialog.class, new Intent().putExtra("contact_received_uri", vcard)
                .putExtra("contact_received_name", "Ann")), DialogInterface.BUTTON_POSITIVE);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(vcard, view.getData());
        assertEquals("text/x-vcard", view.getType());
        Cursor c = app.getContentResolver().query(AppUris.appUri, null, null, null, null);
        assertTrue(c.moveToLast());
        assertTrue(c.getString(c.getColumnIndexOrThrow("intentString"))
                .contains(ReceivedContactViewerActivity.class.getName()));
        c.close();
    }

    @Test
    public void downloadProgressOpensTheProgressDialogWhoseCancelStopsTheReceive() {
        app.sendBroadcast(new Intent("com.alrodor.DOWNLOAD_PROGRESS_BROADCAST")
                .putExtra("seqno", 3).putExtra("filename", "clip.3gp")
                .putExtra("maximum", 4096L).putExtra("progress", 1024L));
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadProgressActivity.class.getName(), open.getComponent().getClassName());
        activity = Robolectric.buildActivity(DownloadProgressActivity.class, open).setup().get();
        click((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent cancel = StartedServices.next("com.alrodor.CANCEL_RECEIVE");
        assertEquals(3, cancel.getIntExtra("seqno", 0));
        assertEquals("clip.3gp", cancel.getStringExtra("filename"));
    }

    @Test
    public void statusUpgradeVideoAndButtonLinkDialogsOpenWhatTheyOffer() {
        Intent change = new Intent("com.alrodor.TEST_CONN_CHANGE");
        click(show(StatusDialog.class, new Intent().putExtra("com.alrodor.PROBLEM", 4)
                .putExtra("com.alrodor.CONN_CHANGE_ACTIVITY", change)), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("com.alrodor.TEST_CONN_CHANGE", shadowOf(app).getNextStartedActivity().getAction());

        click(show(UpgradeDialog.class, new Intent().putExtra("url", "http://127.0.0.1/app.apk")
                .putExtra("force", false)), DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://127.0.0.1/app.apk", shadowOf(app).getNextStartedActivity().getDataString());

        Uri clip = Uri.parse("file:///sdcard/clip.3gp");
        click(show(ReceivedVideoDialog.class, new Intent(Intent.ACTION_VIEW).setDataAndType(clip, "video/3gpp")
                .putExtra("com.alrodor.connection_mode", 0)), DialogInterface.BUTTON_POSITIVE);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(clip, play.getData());
        assertEquals("video/3gpp", play.getType());

        click(show(ButtonLinkReceivedDialog.class, new Intent().putExtra("package", "org.example.app")
                .putExtra("label", "Example")), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=org.example.app", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }
}
