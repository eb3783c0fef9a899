package com.cysadex.calistoga.frontend.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cysadex.calistoga.frontend.FrontendContext;
import com.cysadex.calistoga.frontend.PopupService;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * Shown when the close button on the drawer handle is hit: asks whether the drawer should be
 * hidden for the rest of the call.
 */
public final class ActionDialog extends AlertDialog {
    final PopupService service;

    public ActionDialog(FrontendContext context, PopupService service) {
        super(context);
        this.service = service;
        Logger.verbose("ActionDialog", "Created ActionDialog");
        setMessage(context.getString(R.string.drawer_hide_message));
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.yes), new HideDrawerClickListener(this));
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.no), (DialogInterface.OnClickListener) null);
    }
}
