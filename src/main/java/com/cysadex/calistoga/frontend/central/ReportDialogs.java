/*
 * Builds the report dialog for one app: appName selects what is reported, and appTitle goes into
 * the title. OK runs ReportConfirmListener, which reads the reason and text back from this same
 * dialog. Cancel has no listener, and cancelling the dialog dismisses it through
 * DismissOnCancelListener.
 */
package com.cysadex.calistoga.frontend.central;

import android.app.Dialog;
import android.content.DialogInterface;

import com.cysadex.calistoga.frontend.dialog.CalistogaDialog;
import com.alrodor.client.R;

public final class ReportDialogs {
    public static Dialog createReportDialog(String appName,
                                            String appTitle,
                                            CentralContext centralContext) {
        CalistogaDialog dialog = new CalistogaDialog(centralContext);

        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                         centralContext.getString(android.R.string.ok),
                         new ReportConfirmListener(appName, centralContext, dialog));

        dialog.setCancelable(true);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                         centralContext.getString(R.string.cancel),
                         (DialogInterface.OnClickListener) null);
        dialog.setOnCancelListener(new DismissOnCancelListener());

        dialog.setTitle(centralContext.getString(R.string.report_button_title, appTitle));
        return dialog;
    }

}
