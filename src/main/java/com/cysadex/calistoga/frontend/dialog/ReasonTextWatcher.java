/*
 * Connects the reason field to its ReasonDialog.
 */
package com.cysadex.calistoga.frontend.dialog;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Passes the length of the reason text to its ReasonDialog on every change.
 */
final class ReasonTextWatcher implements TextWatcher {
    private ReasonDialog dialog;

    ReasonTextWatcher(ReasonDialog dialog) {
        this.dialog = dialog;
    }

    public final void afterTextChanged(Editable editable) {}
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // s is the whole text after the change, so its length is the total length, not the number
        // of characters changed.
        dialog.updateCountdown(s.length());
    }
}
