/*
 * Runs log collection off the UI thread, between a progress dialog and a result dialog.
 * onPreExecute shows progress, and doInBackground hands the logcat argument list to the activity's
 * collectLog. Then onPostExecute, back on the UI thread, attaches the zip URI to the activity's
 * send intent and offers an email app chooser. If there is no URI, it shows a failure message, and
 * that dialog's OK or cancel finishes the activity.
 */
package com.fenreto.android.logcollector;

import android.app.AlertDialog;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;

import com.cysadex.calistoga.frontend.AppListAdapter;
import com.cysadex.calistoga.util.EmailUtils;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.util.ArrayList;
import java.util.List;

final class CollectLogTask extends AsyncTask<ArrayList<String>, Integer, Uri> {
  
  /**
   * The Activity that started us, to which we report progress.
   */
  private SendLogActivity activity;

  CollectLogTask(SendLogActivity activity) {
    this.activity = activity;
  }

  @Override
  protected final void onPreExecute() {
    // Show the progress bar dialog.
    activity.showProgress(activity.getString(R.string.acquiring_log_progress_dialog_message));    
  }
  
  
  @Override
  protected final Uri doInBackground(ArrayList<String>... buffers) {
    // buffers holds the single list built by startLogTask, for example -v time. collectLog appends
    // that list after logcat -d.
    return activity.collectLog(buffers);
  }
  
  @Override
  protected final void onPostExecute(Uri fullPathOfLog) {
    // A null URI takes the failure branch below.
    if(fullPathOfLog != null) {
      // EXTRA_STREAM attaches the zip. The next line fills the body with deviceInfo, which
      // SendClickListener set before starting this task.
      activity.sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, fullPathOfLog);

      // Set the email text body to the device detail info
      activity.sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, activity.deviceInfo);

      // Put up the chooser.
      List<ResolveInfo> emailApps = EmailUtils.getMailApps(activity);
      // The same adapter goes to ChooserClickListener, so a selected index maps back to this
      // list's ResolveInfo.
      AppListAdapter adapter = new AppListAdapter(activity, emailApps);
      
      for (ResolveInfo info : emailApps) {
        Logger.verbose(SendLogActivity.thisTag, "Item "+info.activityInfo.name);
      }
      
      // With -1 no row starts checked. Picking one sends at once, and cancelling finishes the
      // activity.
      new AlertDialog.Builder(activity)
        .setTitle(R.string.chooser_title)
        .setOnCancelListener(new FinishOnCancelListener(activity))
        .setSingleChoiceItems(adapter, -1, new ChooserClickListener(activity, adapter))
        .show();

      // Finished with the progress dialog.
      activity.dismissProgress();
      
      // No longer need the main dialog.
      activity.dismissMainDialog();
    }
    else {
      // Dismiss the progress dialog.
      activity.dismissProgress();

      SendLogActivity context = activity;
      String msg = activity.getString(R.string.failed_to_get_log_message);
      
      // Both OK and cancel finish the activity.
      AlertDialog msgDialog = new AlertDialog.Builder(context)
      .setTitle(context.getString(R.string.BRAND_APP_NAME))
      .setMessage(msg)
      .setIcon(android.R.drawable.ic_dialog_alert)
      .setOnCancelListener(new FinishOnCancelListener(context))
      .setPositiveButton(android.R.string.ok, new FinishOnClickListener(context))
      .show();
    }
  }
}
