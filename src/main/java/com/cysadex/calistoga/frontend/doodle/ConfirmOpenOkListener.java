package com.cysadex.calistoga.frontend.doodle;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * OK button of the open confirmation: lets the user pick an image, which comes back to
 * DoodleActivity.onActivityResult under request 1.
 */
final class ConfirmOpenOkListener implements DialogInterface.OnClickListener {
    private DoodleActivity activity;

    ConfirmOpenOkListener(DoodleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
    }
}
