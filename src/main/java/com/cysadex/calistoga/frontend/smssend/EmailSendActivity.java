/*
 * Sends the shared text, and any attached content, to the remote contact by launching an email
 * app. onCreate starts FetchEmailsTask, and its result picks one of three managed dialogs: 0 to
 * type an address, 1 to choose among several addresses, 2 to choose an email app. The listener
 * classes in this package call sendEmail and read or write emailChoices, pendingEmail,
 * queuedIntent and chooserDialog directly. sendEmail copies content URIs to a local file and
 * launches the email app for a result; onActivityResult then runs any queued contact edit, deletes
 * the copy and finishes.
 */
package com.cysadex.calistoga.frontend.smssend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.InputType;
import android.view.Window;

import com.cysadex.calistoga.analytics.AnalysedActivity;
import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.frontend.activate.EmailEditText;
import com.cysadex.calistoga.frontend.dialog.ChooserDialogs;
import com.cysadex.calistoga.service.ContactDetails;
import com.cysadex.calistoga.util.LocalFiles;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Activity that sends the shared content to the remote party by email.
 * Started by SMSSendActivity when the preferences say to send by email.
 */
public class EmailSendActivity extends AnalysedActivity implements DialogInterface.OnCancelListener
{
    @SuppressWarnings("unused")
    private static EmailSendLock lock = new EmailSendLock();

    /**
     * Parameter that holds the list of possible email addresses when we're asking
     * the user which one to use.
     */
    String[] emailChoices;

    /** Object that manages the chooser dialog */
    ChooserDialogs chooserDialog;

    /**
     * The email address to send to once the user has picked an email app
     * from the chooser dialog.
     */
    String pendingEmail;

    /**
     * Intent that we want to queue to start after the email has been sent.  This is used
     * to add an entered email address to the contact.
     */
    Intent queuedIntent;

    /**
     * Local copy made by copyContentToFile. It is deleted in onActivityResult and kept across
     * recreation through the saved instance state.
     */
    private File fileToDelete;

    /** Task that we use to fetch email addresses in the background. */
    private FetchEmailsTask fetchTask;

    /**
     * Copies a content URI to a file in app storage and returns a file URI for it. When the
     * DISPLAY_NAME query returns a row, the file is named from it, e.g. "dir/photo.jpg" becomes
     * photo.jpg in the local files dir; otherwise LocalFiles.createTempFile makes one from the
     * mime type. An IOException from opening or copying propagates to sendEmail.
     */
    private Uri copyContentToFile(Uri contentUri, String mimeType) throws IOException
    {
        String name = null;
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(contentUri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        try
        {
            if (cursor != null && cursor.moveToFirst())
            {
                name = cursor.getString(0);
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        File outputFile;
        if (name == null)
        {
            outputFile = LocalFiles.createTempFile(this, "alrodor", mimeType);
        }
        else
        {
            File dir = LocalFiles.getLocalFilesDir(this);
            // Only use the last path segment so the file stays inside the directory
            outputFile = new File(dir, new File(name).getName());
        }

        // Recorded before copying, so even a partly written file is deleted in onActivityResult
        // after a failed copy.
        fileToDelete = outputFile;

        InputStream inStream = null;
        OutputStream outStream = null;
        try
        {
            inStream = cr.openInputStream(contentUri);
            outStream = new FileOutputStream(outputFile);
            int read;
            byte[] buffer = new byte[8096];
            // Copies chunk by chunk until read returns -1 at end of stream, writing only the bytes
            // actually read.
            while ((read = inStream.read(buffer)) != -1)
            {
                outStream.write(buffer, 0, read);
            }
        }
        finally
        {
            if (inStream != null)
            {
                inStream.close();
            }
            if (outStream != null)
            {
                outStream.close();
            }
        }
        return Uri.fromFile(outputFile);
    }

    /**
     * Builds an ACTION_SEND intent addressed to address, with the fixed subject and the caller's
     * EXTRA_TEXT as body. It is aimed at component when one is given and started for a result. The
     * listeners and FetchEmailsTask call it once both an address and an app are known.
     */
    void sendEmail(String address, ComponentName component)
    {
        Logger.verbose("EmailSendActivity", "sendEmail to " + address + " using " + component);

        Intent in = getIntent();
        Uri uri = in.getData();

        String emailBody = in.getStringExtra(Intent.EXTRA_TEXT);

        Intent send = new Intent(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_EMAIL, new String[]{ address })
            .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_send_subject))
            .putExtra(Intent.EXTRA_TEXT, emailBody)
            .setType("text/plain");

        if (component != null)
        {
            send.setComponent(component);
        }

        // With content attached, the type switches from text/plain to the incoming intent's type
        // and the URI goes in EXTRA_STREAM.
        if (uri != null)
        {
            // Copy content to a local file and attach that instead
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT))
            {
                try
                {
                    // If the copy throws, uri still holds the original content URI, and that URI
                    // is attached.
                    uri = copyContentToFile(uri, in.getType());
                }
                catch (IOException e)
                {
                    Logger.error("EmailSendActivity", "Failed to save content uri to file " + uri, e);
                }
            }
            send.putExtra(Intent.EXTRA_STREAM, uri);
            send.setType(in.getType());
        }
        // RESULT_OK is reported whatever the email app returns, since onActivityResult ignores its
        // result. The forwarding flag set in SMSSendActivity carries this result to that
        // activity's caller.
        setResult(Activity.RESULT_OK);
        startActivityForResult(send, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Runs for any request code or result. The queued contact edit starts first, then the
        // local copy is deleted and the activity finishes; both fields are nulled after use.
        if (queuedIntent != null)
        {
            startActivity(queuedIntent);
            queuedIntent = null;
        }
        if (fileToDelete != null)
        {
            fileToDelete.delete();
            fileToDelete = null;
        }
        finish();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Dialogs 0 and 1 register this as their cancel listener, and it is also passed to the
        // chooser, so backing out ends the activity without sending.
        finish();
    }

    @Override
    protected void onCreate(Bundle icicle)
    {
        Logger.verbose("EmailSendActivity", "onCreate");

        super.onCreate(icicle);

        // requestFeature must run before any content view is set, otherwise the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        chooserDialog = new ChooserDialogs(this);

        queuedIntent = null;
        fileToDelete = null;

        // The button id is the first space-separated token of the correlator extra, e.g. "abc def"
        // gives "abc".
        Analytics.trackEvent("Send via email attempt",
                             "button id", getIntent().getStringExtra("correlator").split(" ")[0]);

        Logger.verbose("EmailSendActivity", "remote number " + ContactDetails.getRemoteNumber());

        // Fetch the e-mail addresses in the background.

        fetchTask = new FetchEmailsTask(this);
        // The lookup runs off the UI thread; its onPostExecute decides which dialog to show.
        fetchTask.execute();
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Each managed dialog is built here once, on the first showDialog for its id; later calls
        // reuse that instance, so what is captured here (list items, entry field) stays fixed.
        Logger.verbose("EmailSendActivity", "onCreateDialog " + id);
        Dialog d = null;
        switch (id)
        {
            case 0:
            {
                // Manual entry: the OK listener reads this field on click, and the field's
                // validity callback and its enter key both act on this dialog's OK button.
                EmailEditText emailAddress = new EmailEditText(EmailSendActivity.this, null);
                emailAddress.setRawInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

                AlertDialog.Builder db = new AlertDialog.Builder(this)
                                              .setMessage(R.string.email_send_no_email_message)
                                              .setTitle(getString(R.string.email_send_no_email_title,
                                                                  ContactDetails.getRemoteName()))
                                              .setView(emailAddress)
                                              .setPositiveButton(getString(R.string.OK),
                                                                 new EmailEntryClickListener(this, emailAddress))
                                              .setOnCancelListener(this);

                // create() rather than show(): showDialog displays the returned dialog, and the
                // listeners below need the instance before then.
                AlertDialog dialog = db.create();

                // Enable the positive button or not based on whether
                // the email address is valid.
                emailAddress.setViewAction(emailAddress,
                                           new ButtonEnablingListener(this, dialog));

                // Allow keyboard users to enter a valid email address and then press
                // the OK button by pressing enter to commit the input.
                emailAddress.setEnterKeyAction(new ClickButtonRunnable(this, dialog));

                d = dialog;
                break;
            }

            case 1:
            {
                // Items come from emailChoices, which FetchEmailsTask fills before requesting this
                // dialog.
                d = new AlertDialog.Builder(this)
                        .setTitle(R.string.invite_choose_email)
                        .setItems(emailChoices,
                                  new EmailChoiceListener(this))
                        .setOnCancelListener(this)
                        .create();
                break;
            }

            case 2:
            {
                // Email app chooser; ChooserSelectionListener pairs the chosen app with
                // pendingEmail.
                d = chooserDialog.createChooser(this,
                                                getString(R.string.dialog_email_chooser_title),
                                                new ChooserSelectionListener(this),
                                                this);
                break;
            }
        }
        return d;
    }

    @Override
    protected void onDestroy()
    {
        Logger.verbose("EmailSendActivity", "onDestroy");
        // cancel(false) lets a running lookup finish but keeps onPostExecute from showing dialogs
        // on a destroyed activity.
        fetchTask.cancel(false);
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle icicle)
    {
        // The keys must match those written in onSaveInstanceState. Both values are restored, so
        // the contact edit and file cleanup still happen if the activity was recreated while the
        // email app was in front.
        queuedIntent = (Intent)icicle.getParcelable("queued intent");
        fileToDelete = (File)icicle.getSerializable("file to delete");
        super.onRestoreInstanceState(icicle);
    }

    @Override
    protected void onSaveInstanceState(Bundle icicle)
    {
        super.onSaveInstanceState(icicle);
        icicle.putParcelable("queued intent", queuedIntent);
        icicle.putSerializable("file to delete", fileToDelete);
    }
}
