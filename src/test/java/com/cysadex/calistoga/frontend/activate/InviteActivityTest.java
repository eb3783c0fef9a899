package com.cysadex.calistoga.frontend.activate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.alrodor.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import twitter4j.auth.AccessToken;

/**
 * Invite by SMS, by e-mail (through the email app chooser), on Twitter and on Facebook.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

    private static InviteActivity start() {
        return Robolectric.buildActivity(InviteActivity.class).setup().get();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void invitesAManuallyEnteredNumberBySms() {
        InviteActivity activity = start();
        activity.enterPressed(null);
        ((EditText) activity.findViewById(R.id.invite_enter_sms)).setText("2025550123");
        activity.inviteManualSmsPressed(null);

        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("sms:2025550123"), sms.getData());
        assertEquals(activity.getString(R.string.invite_sms_message), sms.getStringExtra("sms_body"));
        assertEquals(InvitePage.CHOOSE, activity.flow.getCurrentPage());
    }

    @Test
    public void emailInviteGoesToTheChosenAppWhichIsRemembered() {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        InviteActivity activity = start();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:dummy@mail.example")), mail);

        activity.enterPressed(null);
        EditText email = (EditText) activity.findViewById(R.id.invite_enter_email);
        email.setText("not an address");
        activity.inviteManualEmailPressed(null);
        assertEquals(activity.getString(R.string.invite_invalid_email_dialog),
                message(ShadowAlertDialog.getLatestAlertDialog()));

        email.setText("friend@example.com");
        activity.inviteManualEmailPressed(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();

        ComponentName chosen = new ComponentName("org.example.mail", "org.example.mail.Compose");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(chosen, sent.getComponent());
        assertEquals("friend@example.com", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(chosen.flattenToString(),
                PreferenceManager.getDefaultSharedPreferences(activity).getString("email app", null));

        // The next invite goes straight to the remembered app.
        activity.sendEmailInvite("other@example.com");
        assertEquals(chosen, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void twitterInviteAuthorisesThenReportsTheUnreachableNetwork() {
        InviteActivity activity = start();
        activity.twitterPressed(null);
        IntentForResult auth = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(44, auth.requestCode);
        assertEquals(TwitterAuthActivity.class.getName(), auth.intent.getComponent().getClassName());

        new TwitterTokenStore(activity).saveToken(new AccessToken("12345-token", "secret"));
        shadowOf(activity).receiveResult(auth.intent, Activity.RESULT_OK, null);
        assertEquals(InvitePage.TWITTER, activity.flow.getCurrentPage());

        ((EditText) activity.findViewById(R.id.invite_enter_tweet)).setText("Try Alrodor");
        activity.inviteByTwitterPressed(null);
        assertEquals(activity.getString(R.string.invite_tweet_network_error),
                message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void facebookSignInUnavailableLeavesTheChoosePage() {
        InviteActivity activity = start();
        activity.facebookPressed(null);
        assertEquals(InvitePage.CHOOSE, activity.flow.getCurrentPage());
        activity.choosePressed(null);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(pick);
        assertEquals(33, pick.requestCode);
    }
}
