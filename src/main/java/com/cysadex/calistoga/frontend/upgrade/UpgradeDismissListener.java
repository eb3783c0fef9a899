/*
 * Dialog click handler that dismisses the dialog and then finishes the activity held by the given
 * BillingInterfaceHelper.
 */
package com.cysadex.calistoga.frontend.upgrade;

import android.content.DialogInterface;

final class UpgradeDismissListener implements DialogInterface.OnClickListener
{
  UpgradeDismissListener(BillingInterfaceHelper i)
  {
    host = i;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    host.activity.finish();
  }
  
  private BillingInterfaceHelper host;
}
