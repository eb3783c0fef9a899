/*
 * Offers to open a received vCard, whose URI and display name arrive as extras read in onCreate.
 * openContact first writes a history entry that describes the received contact, then asks the
 * system to view the vCard. A failure while writing history never stops the viewer from being
 * launched. If no app can show a vCard, the user sees a toast and the activity finishes.
 */
package com.cysadex.calistoga.frontend.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.cysadex.calistoga.frontend.NonModalAutoCloseActivity;
import com.cysadex.calistoga.frontend.history.ReceivedContactViewerActivity;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;
import com.alrodor.history.HistoryLogger;

/**
 * Dialogue box asking if you'd like to view a newly received vCard file
 */
public class ContactReceivedDialog extends NonModalAutoCloseActivity {

    Uri contactUri;
    String contactName;

    /**
     * Records the received contact in the history and opens the vCard.
     */
    static void openContact(ContactReceivedDialog dialog) {
        try {
            PackageManager packageManager = dialog.getPackageManager();
            // The label of this activity, taken from its own component info, becomes the app name
            // in the history entry.
            ActivityInfo activityInfo = packageManager.getActivityInfo(dialog.getComponentName(), 0);
            // This intent is stored in the history entry rather than started; it points at
            // ReceivedContactViewerActivity and carries the contact name.
            Intent intent = new Intent(dialog, ReceivedContactViewerActivity.class);
            intent.putExtra("extraContactName", dialog.contactName);
            HistoryLogger historyEntry = new HistoryLogger(dialog);
            historyEntry.setIntent(intent);
            historyEntry.setDirection(2);
            historyEntry.setAppName(activityInfo.loadLabel(packageManager).toString());
            historyEntry.setPackageName(dialog.getPackageName());
            historyEntry.setComponentName(dialog.getComponentName());
            historyEntry.setLongDesc(
                dialog.getString(R.string.launcher_receive_contact_long_desc, dialog.contactName));
            historyEntry.writeEntry(true);
        } catch (PackageManager.NameNotFoundException e) {
            // Without the activity info no history entry is written.
        } catch (Exception e) {
            // Any other failure is only logged, so the vCard is still opened below.
            Logger.error("ContactReceivedDialog", "logHistory", e);
        }

        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setDataAndType(dialog.contactUri, "text/x-vcard");
        // NEW_TASK starts the viewer in its own task, apart from this dialog activity.
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            dialog.startActivity(viewIntent);
        } catch (ActivityNotFoundException e) {
            Logger.error("ContactReceivedDialog", "No activity to view v-card", e);
            Toast.makeText(dialog, R.string.received_contact_error, Toast.LENGTH_LONG).show();
            // The activity is finished only on this failure path; after a successful launch this
            // method leaves it running.
            dialog.finish();
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        contactUri = (Uri) getIntent().getParcelableExtra("contact_received_uri");
        contactName = getIntent().getStringExtra("contact_received_name");
        // 33 must match the case in onCreateDialog.
        showDialog(33);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
        Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
        case 33:
            // The resource text must contain the literal {0}, which is replaced by plain string
            // substitution rather than by format arguments.
            builder.setMessage(getString(R.string.received_contact_message).replace("{0}", contactName));
            builder.setPositiveButton(getString(R.string.accept),
                new ContactReceivedOkListener(this));
            builder.setNegativeButton(getString(R.string.cancel),
                new ContactReceivedCloseListener(this));
            dialog = builder.create();
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
	}
}
