package com.fenreto.android.logcollector;

import android.content.DialogInterface;

/**
 * OK on the main dialog: go on to the details dialog.
 */
final class MainOkListener implements DialogInterface.OnClickListener {
  private SendLogActivity activity;

  MainOkListener(SendLogActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    SendLogActivity.showDetailsDialog(activity);
  }
}
