/*
 * OK handler of the report dialog: dismisses the dialog, then starts a ReportAppTask with the
 * reason and text read from it at the moment of the click.
 */
package com.cysadex.calistoga.frontend.central;

import android.content.DialogInterface;

import com.cysadex.calistoga.frontend.dialog.CalistogaDialog;

final class ReportConfirmListener implements DialogInterface.OnClickListener {
    private String appName;
    private CentralContext context;
    private CalistogaDialog dialog;

    ReportConfirmListener(String appName, CentralContext context, CalistogaDialog dialog) {
        this.appName = appName;
        this.context = context;
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dlg, int which) {
        dlg.dismiss();
        new ReportAppTask(context, appName, dialog.getReason(), dialog.getText()).execute(new Void[0]);
    }
}
