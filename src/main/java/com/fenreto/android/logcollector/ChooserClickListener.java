/*
 * Handles picking an app in the email chooser. The chosen row's activity becomes the explicit
 * target of the prepared send intent, which is then started, and the dialog and activity close.
 */
package com.fenreto.android.logcollector;

import android.content.DialogInterface;
import android.content.pm.ResolveInfo;

import com.cysadex.calistoga.frontend.AppListAdapter;

final class ChooserClickListener implements DialogInterface.OnClickListener {
  
  private SendLogActivity activity;
  private AppListAdapter adapter;

  ChooserClickListener(SendLogActivity activity, AppListAdapter adapter) {
    this.activity = activity;
    this.adapter = adapter;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // which is the row index, so the item is the ResolveInfo listed for that email app.
    ResolveInfo match = (ResolveInfo)adapter.getItem(which);
    
    // Setting the class turns the implicit ACTION_SEND into a direct call to that one app.
    activity.sendIntent.setClassName(
        match.activityInfo.packageName,
        match.activityInfo.name);
    
    activity.startActivity(activity.sendIntent);
    
    dialog.dismiss();
    
    activity.finish();
  }
}
