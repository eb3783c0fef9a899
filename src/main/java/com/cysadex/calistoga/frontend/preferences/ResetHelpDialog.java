package com.cysadex.calistoga.frontend.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.cysadex.calistoga.frontend.bubble.BubbleManager;

/**
 * Dialog to reset the record of help bubbles already shown.
 *
 */
public class ResetHelpDialog extends DialogPreference
{
    /**
     * Constructor for this dialog
     * @param context The Android Context
     * @param attrs The XML attributes for this dialog
     */
    public ResetHelpDialog(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * On dialog click of the Ok button, reset the help bubbles.
     */
    @Override
    protected void onDialogClosed(boolean positiveResult)
    {
        super.onDialogClosed(positiveResult);
        // Only OK resets the record. Cancel keeps the record of help bubbles already shown.
        if (positiveResult)
        {
            BubbleManager.clearPreferences(getContext());
        }
    }
}
