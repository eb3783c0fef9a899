package com.cysadex.calistoga.frontend.smssend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.alrodor.client.R;
import com.cysadex.calistoga.StartedServices;
import com.cysadex.calistoga.service.ContactDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * SMS share confirmation, its e-mail alternative, and the unsent-shares status dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsSendActivitiesTest {

    private static Intent share() {
        return new Intent("com.alrodor.SEND_SMS").putExtra("correlator", "photo 7")
                .putExtra("com.alrodor.connection_mode", 2).putExtra(Intent.EXTRA_TEXT, "Look at this");
    }

    @Test
    public void confirmedShareGoesToTheSmsServiceWithoutTheFakeLink() {
        SMSSendActivity.abCategory = "A";
        Intent intent = share().setDataAndType(Uri.parse("file:///sdcard/p.jpg"), "image/jpeg");
        // Launchers and the doodle start the share by action alone, with or without content.
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        assertEquals(SMSSendActivity.class.getName(), pm.resolveActivity(intent, 0).activityInfo.name);
        assertEquals(SMSSendActivity.class.getName(), pm.resolveActivity(share(), 0).activityInfo.name);
        SMSSendActivity activity = Robolectric.buildActivity(SMSSendActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Look at this" + activity.getString(R.string.sms_link_placeholder),
                activity.contentText.getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent sms = StartedServices.next("com.alrodor.SEND_SMS");
        assertEquals("Look at this", sms.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("file:///sdcard/p.jpg"), sms.getData());
        assertEquals("photo 7", sms.getStringExtra("correlator"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aShareWithoutTextSendsNoWordInItsPlace() {
        SMSSendActivity.abCategory = "A";
        Intent intent = share().setDataAndType(Uri.parse("file:///sdcard/p.jpg"), "image/jpeg");
        intent.removeExtra(Intent.EXTRA_TEXT);
        Robolectric.buildActivity(SMSSendActivity.class, intent).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", StartedServices.next("com.alrodor.SEND_SMS").getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void declinedShareCancels() {
        SMSSendActivity activity = Robolectric.buildActivity(SMSSendActivity.class, share()).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withEmailOnTheShareIsMailedToTheTypedAddress() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use email", true)
                .putString("email app", "org.example.mail/.Compose").commit();
        ContactDetails.setRemoteParty(app, "+12025550123");
        SMSSendActivity sms = Robolectric.buildActivity(SMSSendActivity.class, share()).setup().get();
        Intent forwarded = shadowOf(sms).getNextStartedActivity();
        assertEquals(EmailSendActivity.class.getName(), forwarded.getComponent().getClassName());
        assertTrue((forwarded.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(sms.isFinishing());

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        EmailSendActivity email = Robolectric.buildActivity(EmailSendActivity.class, forwarded).setup().get();
        ShadowLooper.idleMainLooper();
        ShadowPausedAsyncTask.reset();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        EditText address = (EditText) shadowOf(ask).getView();
        address.setText("friend@example.com");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent mail = shadowOf(email).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(ComponentName.unflattenFromString("org.example.mail/.Compose"), mail.getComponent());
        assertEquals("friend@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Look at this", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void statusDialogRetriesTheUnsentShares() {
        Intent intent = new Intent().putExtra("waiting_to_upload", 2).putExtra("waiting_to_send", 3);
        SMSSendStatusActivity activity = Robolectric.buildActivity(SMSSendStatusActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.sms_send_status_detail, 2, 3), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(StartedServices.next("com.alrodor.smssend.SYNC"));
        assertTrue(activity.isFinishing());
    }
}
