/*
 * Dismisses a dialog once it is cancelled; ReportDialogs attaches it to the report dialog.
 */
package com.cysadex.calistoga.frontend.central;

import android.content.DialogInterface;

final class DismissOnCancelListener implements DialogInterface.OnCancelListener {
    public final void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
