/*
 * Confirms an SMS share with the user, or hands the whole request to EmailSendActivity when
 * preferences enable email. Otherwise onCreate inflates the dialog layout, reads the connection
 * mode and contact details, and shows dialog 1. That dialog shows a preamble chosen by connection
 * mode above the editable message. Its buttons hand off to ShareConfirmListener,
 * ShareCancelListener and ShareDeclinedListener, which read contentText, remoteNumber, fakeSuffix
 * and context from this class.
 */
package com.cysadex.calistoga.frontend.smssend;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cysadex.calistoga.analytics.AnalysedActivity;
import com.cysadex.calistoga.frontend.preferences.Preferences;
import com.cysadex.calistoga.service.ContactDetails;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.util.Random;

/**
 * Activity to present a dialog asking for confirmation of an SMS send.
 * Also switches to EmailSendActivity if the preferences say to send by email.
 */
public class SMSSendActivity extends AnalysedActivity
{
    // SMS is sent to two different subsets of users based on this variable
    public static String abCategory;
    static {
        // Picked once per process when the class loads, so every share in that process uses the
        // same category. ShareConfirmListener relies on it matching the value used when the dialog
        // was built.
        abCategory = new Random().nextBoolean() ? "A" : "B";
    }

    private View dialogView;
    TextView contentText;
    private TextView preambleText;
    private View finalNoteView;
    private int connectionMode;
    String remoteNumber;
    private String remoteName;
    String fakeSuffix;
    /**
     * Used by the listeners to start SMSSendService.
     */
    Context context = this;

    private View findInDialog(int id)
    {
        return dialogView.findViewById(id);
    }

    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        if (Preferences.isEmailEnabled(context))
        {
            Logger.verbose("SMSSendDialog", "Switching to email");
            // FLAG_ACTIVITY_FORWARD_RESULT hands this activity's caller on to EmailSendActivity,
            // so the result reaches the original requester. setFlags replaces any flags already on
            // the intent, and this activity then finishes without showing anything.
            startActivity(getIntent().setClass(SMSSendActivity.this, EmailSendActivity.class)
                                     .setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
            finish();
        }
        else
        {
            LayoutInflater inflater =
                    (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            dialogView = inflater.inflate(R.layout.sms_send_dialog, null);
            contentText = (TextView)findInDialog(R.id.sms_content);
            preambleText = (TextView)findInDialog(R.id.sms_send_preamble);
            finalNoteView = findInDialog(R.id.sms_send_final_note);
            // The mode defaults to 3 when the extra is absent, which falls to the default preamble
            // in onCreateDialog.
            connectionMode = getIntent().getIntExtra("com.alrodor.connection_mode", 3);
            remoteNumber = ContactDetails.getRemoteNumber();
            remoteName = ContactDetails.getRemoteName();
            // Text appended as the fake link; its length also fixes how much ShareConfirmListener
            // strips.
            fakeSuffix = getString(R.string.sms_link_placeholder);
            showDialog(1);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog d;
        switch (id)
        {
            case 1:
            {
                // Modes 1, 4 and 2 get their own preamble; any other value, including the default
                // 3, shows the no-connection text.
                switch (connectionMode)
                {
                    case 1:
                        preambleText.setText(getString(R.string.sms_send_msg_not_alrodor, remoteName));
                        break;

                    case 4:
                        preambleText.setText(getString(R.string.sms_send_msg_outside_session, remoteName));
                        break;

                    case 2:
                        preambleText.setText(getString(R.string.sms_send_msg_no_data));
                        break;

                    default:
                        preambleText.setText(getString(R.string.sms_send_msg_no_conn, remoteName));
                }

                Intent in = getIntent();
                Uri uri = in.getData();
                // The final note shows only when content is attached and the mode is 2.
                if (uri != null && connectionMode == 2)
                {
                    finalNoteView.setVisibility(View.VISIBLE);
                }
                else
                {
                    finalNoteView.setVisibility(View.GONE);
                }

                // 50% of the time (category A), we append a fake link when content is being shared
                boolean appendFakeSuffix = (abCategory.equals("A") && (uri != null));

                String text = in.getStringExtra(Intent.EXTRA_TEXT);
                if (appendFakeSuffix)
                {
                    // A null body becomes just the suffix, e.g. null plus a 10-character suffix
                    // gives a 10-character text.
                    text = (text == null ? "" : text) + fakeSuffix;
                }
                contentText.setText(text);

                if (appendFakeSuffix)
                {
                    // restrict editing the fake suffix
                    InputFilter[] filters = new InputFilter[1];
                    // The filter rejects any edit ending inside the suffix, so it stays at the
                    // end, where ShareConfirmListener strips it by length.
                    filters[0] = new MaxLengthFilter(fakeSuffix.length());
                    contentText.getEditableText().setFilters(filters);
                }

                // Cancel runs ShareCancelListener, whose dialog.cancel() also fires
                // ShareDeclinedListener; the back key cancels straight to ShareDeclinedListener.
                d = new AlertDialog.Builder(this)
                .setTitle(R.string.sms_send_title)
                .setView(dialogView)
                .setCancelable(true)
                .setOnCancelListener(new ShareDeclinedListener(this))
                .setNegativeButton(R.string.cancel, new ShareCancelListener(this))
                .setPositiveButton(R.string.sms_send, new ShareConfirmListener(this))
                .create();

                break;
            }

            default:
                // Unknown ids fall back to the framework, which returns null.
                d = super.onCreateDialog(id);
        }
        return d;
    }
}
