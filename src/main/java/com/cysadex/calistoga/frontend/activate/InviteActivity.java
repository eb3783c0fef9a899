/*
 * Lets the user invite a contact to the app by SMS, email, Facebook or Twitter, moving between
 * InvitePage screens through a PageStateManager. A contact arrives in one of three ways: from the
 * system contact picker under request code 33, from a starting intent that carries data, or by
 * manual entry. onActivityResult and setContactDetails fill the shared contactName, phoneNumbers
 * and emailAddresses. updateInviteViews and the invite handlers then read those fields to label
 * the contact, show the right send buttons and pick a recipient directly or through a chooser
 * dialog. Facebook and Twitter authorisation come back through onActivityResult under codes 55 and
 * 44, and every dialog is built by numeric id in onCreateDialog.
 */
package com.cysadex.calistoga.frontend.activate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.frontend.dialog.ChooserDialogs;
import com.cysadex.calistoga.frontend.dialog.SimpleMessageDialog;
import com.cysadex.calistoga.service.registration.RegistrationStore;
import com.cysadex.calistoga.util.ApiKeyValidator;
import com.cysadex.calistoga.util.EmailUtils;
import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.PhoneNumberUtils2;
import com.alrodor.client.R;

import java.util.ArrayList;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class InviteActivity extends UiStateActivity
{
    /**
     * Permission list passed to Facebook authorize in facebookPressed.
     */
    private static final String[] facebookPermissions = new String[] { "publish_stream" };

    private ChooserDialogs dialogFactory;
    private RegistrationStore registrationHelper;
    private PhoneNumberUtils2 utilHelper;
    /**
     * Created on the first Facebook press and held only in memory, so a recreated activity starts
     * with null here, and onActivityResult checks for that under code 55.
     */
    private Facebook facebookAuth = null;
    private FacebookPoster facebookPoster;

    /**
     * Untyped lists of String, cast back to String when read. The send buttons send directly only
     * when a list holds exactly one entry; otherwise dialog 100 or 101 offers the choice.
     */
    final ArrayList phoneNumbers = new ArrayList();
    final ArrayList emailAddresses = new ArrayList();
    /**
     * Null means no display name is known; updateInviteViews then labels the contact with the
     * first number, then the first email, then a placeholder string.
     */
    private String contactName;

    PageStateManager flow;

    /**
     * Holds the last email intent built by sendEmailInvite, including when it is not started
     * because no email app has been chosen yet.
     */
    Intent emailIntent;

    /**
     * Each detail projection has one column, which onActivityResult reads at index 0.
     */
    private static final String[] phoneProjection = new String[] {
            ContactsContract.CommonDataKinds.Phone.NUMBER,
    };

    private static final String[] emailProjection = new String[] {
        ContactsContract.CommonDataKinds.Email.DATA,
    };

    /**
     * Column order matters: onActivityResult reads the id at index 0, the name at 1 and the
     * has-phone flag at 2.
     */
    private static final String[] contactProjection = new String[] {
            Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logger.debug("InviteActivity", "onCreate");
        super.onCreate(savedInstanceState);
        registrationHelper = new RegistrationStore(this);
        utilHelper = new PhoneNumberUtils2(this);
        dialogFactory = new ChooserDialogs(this);
        setContentView(R.layout.invite);

        TextView post = (TextView) findViewById(R.id.invite_enter_post);
        // Prefills the post text with the same message and brand arguments that sendEmailInvite
        // uses for the email body.
        post.setText(getString(
                R.string.invite_email_message,
                getString(R.string.BRAND_PACKAGE_NAME),
                getString(R.string.BRAND_IPHONE_STORE_NAME),
                getString(R.string.BRAND_BLACKBERRY_APP_ID)));

        // Sets up the different "pages" for inviting contacts
        flow = new PageStateManager(this, InvitePage.class);

        EditText emailView = (EditText) findViewById(R.id.invite_enter_email);
        EditText smsView = (EditText) findViewById(R.id.invite_enter_sms);
        emailView.setOnKeyListener(new EmailEnterKeyListener(this));
        smsView.setOnKeyListener(new SmsEnterKeyListener(this));

        // The start page is chosen here. An intent with a data URI is handled as a contact pick, a
        // "remoteNumber" extra opens the manual page with that number filled in, and anything else
        // shows the choose page.
        Intent startingIntent = getIntent();
        if (startingIntent != null)
        {
            Logger.verbose("InviteActivity", "start with intent " + startingIntent);
            if (startingIntent.getData() != null)
            {
                // Treat the starting intent as the result of asking the user to pick a contact
                flow.showPage(InvitePage.CHOOSE);
                // Request code 33 routes the starting intent through the same contact-reading
                // branch as choosePressed. That branch never looks at resultCode, so the 0 passed
                // here has no effect.
                onActivityResult(33, 0, startingIntent);
                return;
            }
            else
            {
                final String remoteNumber = startingIntent.getStringExtra("remoteNumber");
                Logger.verbose("InviteActivity", "Remote number is " + remoteNumber);
                if (remoteNumber != null)
                {
                    EditText enterSmsView = (EditText) findViewById(R.id.invite_enter_sms);
                    enterSmsView.setText(remoteNumber);
                    flow.showPage(InvitePage.MANUAL);
                    return;
                }
            }
        }
        flow.showPage(InvitePage.CHOOSE);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, including the return from the SMS, email, contact picker or
        // Twitter activities started here.
        flow.refresh();
    }

    /**
     * Handle the results of a user launching an activity started with startActivityForResult()
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request codes used here are 33 (contact pick), 44 (Twitter auth) and 55 (Facebook auth);
        // any other code is ignored. For 33 only a null intent is skipped, whatever the result
        // code.
        if (requestCode == 33)
        {
            if (data != null)
            {
                Cursor cursor = null;
                boolean queried = false;
                try
                {
                    // managedQuery ties this cursor to the activity lifecycle, so it is not closed
                    // here, unlike the two per-contact cursors below.
                    cursor = managedQuery(data.getData(), contactProjection, null, null, null);
                    queried = true;
                }
                catch (Exception e)
                {
                    // If we can't get a contact for this intent, keep the current details and
                    // report on them below
                }

                // Details are cleared only after a successful query. If the lookup throws, the
                // previous contact is kept and the checks below run on it.
                if (queried)
                {
                    contactName = null;
                    phoneNumbers.clear();
                    emailAddresses.clear();

                    Logger.verbose("InviteActivity", data.getData().toString());
                    Logger.verbose("InviteActivity", "Cursor row count " + cursor.getCount());

                    // If the URI yields several rows, numbers and emails accumulate across them,
                    // while contactName ends up as the last row's name.
                    while (cursor.moveToNext())
                    {
                        String contactId = cursor.getString(0);
                        contactName = cursor.getString(1);
                        // HAS_PHONE_NUMBER is 1 when the contact has at least one number; with 0
                        // the phone query is skipped.
                        boolean phoneExists = cursor.getInt(2) == 1;

                        if (phoneExists)
                        {
                            Cursor numbersCursor = getContentResolver()
                                .query(Phone.CONTENT_URI, phoneProjection,
                                        Phone.CONTACT_ID + " = ?",
                                        new String[] { String.valueOf(contactId) }, null);
                            try
                            {
                                while (numbersCursor.moveToNext())
                                {
                                    phoneNumbers.add(numbersCursor.getString(0));
                                }
                            }
                            finally
                            {
                                numbersCursor.close();
                            }
                        }

                        // Search for email addresses for this contact
                        String q = Email.CONTACT_ID + " = ?";
                        // Emails are queried for every contact row, whether or not the phone flag
                        // is set.
                        Cursor emailCursor = getContentResolver().query(Email.CONTENT_URI,
                                emailProjection,
                                q, new String[] { String.valueOf(contactId) }, null);
                        try
                        {
                            while (emailCursor.moveToNext())
                            {
                                emailAddresses.add(emailCursor.getString(0));
                            }

                        }
                        finally
                        {
                            emailCursor.close();
                        }
                    }
                }

                Logger.verbose("InviteActivity", "Got contact, name: " + contactName + " number: "
                        + phoneNumbers
                        + " email: " + emailAddresses);

                // When the contact has neither numbers nor emails, dialog 3 reports it and the
                // current page stays as it is.
                if (phoneNumbers.size() == 0 && emailAddresses.size() == 0)
                {
                    // If the user wants to invite a contact who has no numbers or email addresses,
                    // they have to make up their own mind what to write
                    showDialog(3);
                }
                else
                {
                    updateInviteViews();
                    flow.navigateTo(InvitePage.INVITE);
                }
            }

        }
        else if (requestCode == 44)
        {
            // Only a successful Twitter authorisation opens the tweet page; a cancelled one leaves
            // the user where they were.
            if (resultCode == Activity.RESULT_OK)
            {
                flow.navigateTo(InvitePage.TWITTER);
            }
        }
        else if (requestCode == 55)
        {
            // Null here means the process was restarted while Facebook's auth screen was open. The
            // lost client cannot take the callback, so the user only sees a toast.
            if (facebookAuth == null)
            {
                Logger.error("InviteActivity",
                        "Facebook auth failed because Alrodor had been restarted");
                Toast.makeText(this, R.string.invite_facebook_memory_failed, Toast.LENGTH_SHORT)
                        .show();
            }
            else
            {
                facebookAuth.authorizeCallback(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Dialog ids: 100 pick a number, 101 pick an email, 102 pick an email app, 103 and 104
        // Twitter server and network errors, 333 invalid email, 3 contact without details, 33
        // invalid number, 105 Facebook failure. Id 33 is separate from request code 33.
        Dialog result;
        switch (id)
        {
            case 100:
            {
                for (Object o : phoneNumbers)
                {
                    Logger.verbose("InviteActivity", "number: " + o);
                }
                // Android calls onCreateDialog once per id and reuses the dialog on later
                // showDialog calls, so this item list reflects phoneNumbers as they were when the
                // dialog was first created.
                String[] numberArray = new String[phoneNumbers.size()];
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.invite_choose_number)
                        .setItems((String[]) phoneNumbers.toArray(numberArray),
                                new ContactPickListener(this))
                        .setOnCancelListener(new InviteCancelListener(this));
                result = builder.create();
                break;
            }

            case 101:
                String[] emailArray = new String[emailAddresses.size()];
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.invite_choose_email)
                        .setItems((String[]) emailAddresses.toArray(emailArray),
                                new ManualPickListener(this))
                        .setOnCancelListener(new ManualPickCancelListener(this));
                result = builder.create();
                break;

            case 102:
                // Shown by sendEmailInvite when dialogFactory has no chosen component, letting the
                // user pick which app sends the email.
                result = dialogFactory.createChooser(this, getString(R.string.invite_pick_app),
                        new EmailChooserCallback(this), null);
                break;

            case 103:
                result = new SimpleMessageDialog(this,
                        getString(R.string.invite_tweet_server_error));
                break;

            case 104:
                result = new SimpleMessageDialog(this,
                        getString(R.string.invite_tweet_network_error));
                break;

            case 333:
                // The analytics event fires when the dialog is created, so with showDialog's reuse
                // it is recorded on the first show of this id.
                Analytics.trackEvent("User entered an invalid email in manual invite step");
                result = new SimpleMessageDialog(this,
                        getString(R.string.invite_invalid_email_dialog));
                break;

            case 3:
                Analytics.trackEvent("User picked a contact without number or email");
                result = new SimpleMessageDialog(this,
                        getString(R.string.invite_no_details_dialog));
                break;

            case 33:
                Analytics.trackEvent("User entered an invalid phone number in manual invite step");
                result = new SimpleMessageDialog(this,
                        getString(R.string.invite_invalid_number_dialog));
                break;

            case 105:
                result = new SimpleMessageDialog(this, getString(R.string.invite_facebook_failed));
                break;

            default:
                result = super.onCreateDialog(id);
        }
        return result;
    }

    @Override
    public void onBackPressed()
    {
        // Back first moves up one invite page; only when goUp returns false does the activity get
        // the normal back behaviour.
        if (!flow.goUp())
        {
            super.onBackPressed();
        }

    }

    private void updateInviteViews()
    {
        // The local copy lets the fallback label change without writing to the field, which stays
        // null.
        String contactName = this.contactName;

        if (contactName == null)
        {
            if (phoneNumbers.size() != 0)
            {
                Logger.verbose("InviteActivity", "Using number");
                // Example: a manual SMS to "5551234" leaves contactName null, so the label shows
                // "5551234".
                contactName = (String) phoneNumbers.get(0);
            }
            else if (emailAddresses.size() != 0)
            {
                Logger.verbose("InviteActivity", "using email");
                contactName = (String) emailAddresses.get(0);
            }
            else
            {
                contactName = getString(R.string.unknown_contact_name);
            }
        }

        TextView view = (TextView) findViewById(R.id.invite_contact);
        // The string resource's "{0}" placeholder is replaced by text substitution, not by format
        // arguments.
        view.setText(getString(R.string.invite_contact).replace("{0}", contactName));

        View sms = findViewById(R.id.invite_by_sms);
        View email = findViewById(R.id.invite_by_email);

        // Each send button is shown only when at least one matching detail exists. That is why the
        // invite-by handlers treat every count other than one as "show the picker".
        if (emailAddresses.size() == 0)
        {
            email.setVisibility(View.GONE);
        }
        else
        {
            email.setVisibility(View.VISIBLE);
        }

        if (phoneNumbers.size() == 0)
        {
            sms.setVisibility(View.GONE);
        }
        else
        {
            sms.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the current contact with at most one number and one email. The name argument is not
     * stored; contactName is reset to null so the label falls back to the number or email.
     */
    private void setContactDetails(String name, String number, String email)
    {
        contactName = null;
        phoneNumbers.clear();
        if (number != null)
        {
            phoneNumbers.add(number);
        }
        emailAddresses.clear();
        if (email != null)
        {
            emailAddresses.add(email);
        }
    }

    public void choosePressed(View view)
    {
        // Picking from Contacts.CONTENT_URI returns a contact URI, which onActivityResult reads
        // under code 33.
        Intent intent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
        try
        {
            activityContext.startForResult(intent, 33);
        }
        catch (ActivityNotFoundException e)
        {
            Logger.info("InviteActivity", "Cannot find activity to handle Contact pick intent");
            Toast.makeText(this, R.string.invite_no_contact_picker, Toast.LENGTH_SHORT).show();
            // Disabling the button keeps the user from retrying a picker that does not exist;
            // manual entry and the other routes stay available.
            view.setEnabled(false);
        }
    }

    public void enterPressed(View view)
    {
        flow.navigateTo(InvitePage.MANUAL);
    }

    // When the user wants to invite someone on facebook
    public void facebookPressed(View view)
    {
        Logger.verbose("InviteActivity", "Facebook Pressed");

        // The Facebook client and poster are built once per activity instance from the brand app
        // id and reused on later presses.
        if (facebookAuth == null)
        {
            final String fbAccountId = getString(R.string.BRAND_FACEBOOK_APPID);
            facebookAuth = new Facebook(fbAccountId);
            facebookPoster = new FacebookPoster(facebookAuth);
        }

        // The auth result returns through onActivityResult with code 55, which forwards it to
        // authorizeCallback; InviteFacebookAdapter receives the outcome.
        facebookAuth.authorize(this, facebookPermissions, 55, new InviteFacebookAdapter(this));
    }

    public void inviteByEmailPressed(View button)
    {
        // With exactly one address the invite is sent and the flow returns to the choose page.
        // With several, dialog 101 lets the user choose.
        if (emailAddresses.size() == 1)
        {
            sendEmailInvite((String) emailAddresses.get(0));
            flow.navigateTo(InvitePage.CHOOSE);
        }
        else
        {
            showDialog(101);
        }
    }

    public void inviteByFacebookPressed(View button)
    {
        EditText field = (EditText) findViewById(R.id.invite_enter_post);
        String message = field.getText().toString();

        // facebookPoster is assigned only in facebookPressed, which must run first in this
        // activity instance.
        facebookPoster.postToFeed(message, new FacebookUpdateCallback(this));
    }

    public void inviteBySmsPressed(View button)
    {
        if (phoneNumbers.size() == 1)
        {
            sendSmsInvite((String) phoneNumbers.get(0));
            flow.navigateTo(InvitePage.CHOOSE);
        }
        else
        {
            showDialog(100);
        }
    }

    /**
     * Post a tweet, using the stored access token
     */
    public void inviteByTwitterPressed(View button)
    {
        // Builds a Twitter client from the stored access token, the consumer key resource and the
        // key from AccountKeyLoader.
        EditText field = (EditText) findViewById(R.id.invite_enter_tweet);
        String message = field.getText().toString();

        TwitterTokenStore logic = new TwitterTokenStore(this);
        AccessToken token = logic.loadToken();

        Configuration conf = new ConfigurationBuilder().build();
        Twitter twitter = new TwitterFactory(conf).getInstance();
        twitter.setOAuthConsumer(getString(R.string.BRAND_TWITTER_CONSUMER_KEY),
                AccountKeyLoader.loadAccountKey(this));
        twitter.setOAuthAccessToken(token);

        try
        {
            // updateStatus runs in this handler, so the calling thread waits for Twitter's reply
            // before the toast or error dialog appears.
            twitter.updateStatus(message);
            Toast.makeText(this, R.string.invite_twitter_update_success, Toast.LENGTH_SHORT).show();
            flow.goUp();
        }
        catch (TwitterException e)
        {
            // Network failures show dialog 104; every other Twitter error shows 103.
            if (e.isCausedByNetworkIssue())
            {
                showDialog(104);
            }
            else
            {
                showDialog(103);
            }
        }
        finally
        {
            // shutdown runs after both success and failure, so the client built for this single
            // post is released either way.
            twitter.shutdown();
        }
    }

    public void inviteManualEmailPressed(View button)
    {
        EditText emailView = (EditText) findViewById(R.id.invite_enter_email);
        String email = emailView.getText().toString();
        // An invalid address shows dialog 333 and leaves both the typed text and the current
        // contact unchanged.
        if (EmailUtils.isValidEmail(email))
        {
            setContactDetails(null, null, email);
            updateInviteViews();
            sendEmailInvite(email);

            // Once they've triggered an invite, go back to the chance to update the invited contact
            // and perform more invites
            flow.navigateTo(InvitePage.CHOOSE);
        }
        else
        {
            showDialog(333);
        }
    }

    public void inviteManualSmsPressed(View button)
    {
        EditText smsView = (EditText) findViewById(R.id.invite_enter_sms);
        String number = smsView.getText().toString();

        // The contact is replaced before sending. If sendSmsInvite throws
        // IllegalArgumentException, dialog 33 shows, but updateInviteViews and navigation are
        // skipped.
        setContactDetails(null, number, null);
        try
        {
            sendSmsInvite(number);
            updateInviteViews();

            // Once they've triggered an invite, go back to the chance to update the invited contact
            // and perform more invites
            flow.navigateTo(InvitePage.CHOOSE);
        }
        catch (IllegalArgumentException e)
        {
            showDialog(33);
        }
    }

    public void skipPressed(View v)
    {
        finish();
    }

    /**
     * Goes to the screen where the user can input a tweet, authorising Twitter first if necessary
     */
    public void twitterPressed(View button)
    {
        // With no stored token, TwitterAuthActivity runs under code 44, and onActivityResult opens
        // the tweet page if it returns RESULT_OK.
        TwitterTokenStore logic = new TwitterTokenStore(this);
        AccessToken token = logic.loadToken();
        if (token == null)
        {
            // Authorise before allowing the user to tweet
            Intent intent = new Intent(this, TwitterAuthActivity.class);
            activityContext.startForResult(intent, 44);
        }
        else
        {
            // Allow the user to enter their text
            flow.navigateTo(InvitePage.TWITTER);
        }
    }

    final void sendEmailInvite(String emailAddress)
    {
        // The email body uses the same message and brand arguments as the post text filled in by
        // onCreate.
        String emailBody = getString(R.string.invite_email_message,
                getString(R.string.BRAND_PACKAGE_NAME),
                getString(R.string.BRAND_IPHONE_STORE_NAME),
                getString(R.string.BRAND_BLACKBERRY_APP_ID));

        // EXTRA_EMAIL takes a String array; here it holds the single recipient.
        emailIntent = new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_EMAIL, new String[] {emailAddress})
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_email_subject))
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, emailBody);

        Logger.info("InviteActivity", "Sending email invite to: " + emailAddress);
        Logger.info("InviteActivity", "Email body is " + emailBody);

        // See if there is a default Intent
        ComponentName cn = dialogFactory.getChosenComponent();
        // With no app chosen yet, dialog 102 is shown instead. This call then neither starts the
        // intent nor records the analytics event.
        if (cn != null)
        {
            emailIntent.setComponent(cn);
            // Analytics receives the recipient only as an MD5 hex digest of the address.
            Analytics.trackEvent("Invite sent", "method", "Email", "recipient",
                    ApiKeyValidator.md5Hex(emailAddress));
            activityContext.startActivity(emailIntent);
        }
        else
        {
            showDialog(102);
        }
    }

    final void sendSmsInvite(String phoneNumber)
    {
        String smsBody = getString(R.string.invite_sms_message);

        Logger.info("InviteActivity", "Sending SMS invite to: " + phoneNumber);
        Logger.info("InviteActivity", "SMS body is " + smsBody);

        // The body goes under both EXTRA_TEXT and "sms_body", so an SMS app reading either key
        // gets the text.
        Intent intent = new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("sms:" + phoneNumber))
                .putExtra(Intent.EXTRA_TEXT, smsBody)
                .putExtra("sms_body", smsBody);

        // The number is passed through toE164OrFallback, together with the registered cellular
        // number, and then hashed, so analytics never sees the raw number.
        Analytics.trackEvent("Invite sent", "method", "SMS", "recipient",
                ApiKeyValidator.md5Hex(utilHelper.toE164OrFallback(phoneNumber,
                        registrationHelper.getCellularPhoneNumber())));

        activityContext.startActivity(intent);
    }
}
