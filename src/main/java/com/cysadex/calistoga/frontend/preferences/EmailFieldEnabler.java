/*
 * Enables the given view only while the watched value is valid, so the email submit button is
 * disabled while the address is invalid.
 */
package com.cysadex.calistoga.frontend.preferences;

import android.view.View;

import com.cysadex.calistoga.frontend.activate.ValidityListener;

final class EmailFieldEnabler implements ValidityListener
{
    private UpdateEmailActivity activity;

    EmailFieldEnabler(UpdateEmailActivity activity)
    {
        this.activity = activity;
    }

    public final void onValueChanged(View view, boolean isValid)
    {
        view.setEnabled(isValid);
    }

}
