/*
 * Deletes the whole "history.db" file from the app's database directory, shows a toast saying
 * whether the delete worked, and then closes the owning activity.
 */
package com.cysadex.calistoga.frontend.history;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 *  Utility class which handles a request from a calling Activity to delete the database
 */
final class DatabaseDeleteListener implements DialogInterface.OnClickListener
{
  private DeleteDbaseActivity deleteActivity;
  private Activity activity;
  
  DatabaseDeleteListener(DeleteDbaseActivity dactivity, Activity activity)
  {
    this.deleteActivity = dactivity;
    this.activity = activity;
  }

  @SuppressWarnings("synthetic-access")
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    Toast toast;
    
    // File.delete returns false if the file is missing or cannot be removed, which leads to the
    // failure toast.
    if (activity.getDatabasePath("history.db").delete())
    {
      toast = Toast.makeText(activity, "Database deleted", Toast.LENGTH_SHORT);
    }
    else
    {
      toast = Toast.makeText(activity, "DATABASE NOT DELETED", Toast.LENGTH_SHORT);
    }
    toast.show();
    // Runs after either toast, so the activity closes whatever the outcome.
    deleteActivity.finish();
  }
  
}
