package com.cysadex.calistoga.util.db;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;

/**
 * The background task that actually does the copyout of the data. Holds a
 * reference to the activity so that it can copy and then close it down.
 */
final class CopyOutTask extends AsyncTask<File, Void, Void> {
  private CopyOutActivity activity;
  private ProgressDialog progressDialog;

  CopyOutTask(CopyOutActivity activity, ProgressDialog progressDialog) {
    this.activity = activity;
    this.progressDialog = progressDialog;
  }

  @Override
  protected Void doInBackground(File... params) {
    /* Do the copy */
    File toDirectory = params[0];
    // The parent of the cache directory is the app's data directory, which holds the four children
    // copied below.
    File fromDirectory = activity.getCacheDir().getParentFile();
    // Each copy prints its own errors, so a missing or failing child does not stop the others.
    activity.copyChild("cache", fromDirectory, toDirectory);
    activity.copyChild("databases", fromDirectory, toDirectory);
    activity.copyChild("files", fromDirectory, toDirectory);
    activity.copyChild("shared_prefs", fromDirectory, toDirectory);
    return null;
  }

  @Override
  protected void onPostExecute(Void param) {
    /* Close down this activity */
    progressDialog.dismiss();
    Toast.makeText(activity, "Copyout successful", Toast.LENGTH_LONG).show();
    // The activity is finished only after the copy completes and the dialog is dismissed.
    activity.finish();
  }
}
