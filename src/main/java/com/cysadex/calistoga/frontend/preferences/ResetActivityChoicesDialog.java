package com.cysadex.calistoga.frontend.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

/**
 * Dialog to empty the contents of the SHARED_PREF key to clear the activity
 * associations.
 *
 */
public class ResetActivityChoicesDialog extends DialogPreference
{
    /**
     * Constructor.
     * @param context The Android Context
     * @param attrs The XML attributes for this dialog
     */
    public ResetActivityChoicesDialog(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * On dialog click, reset the preferences for all the activities.
     */
    @Override
    protected void onDialogClosed(boolean positiveResult)
    {
        // Cancel leaves the stored choices untouched. On OK, every key in Preferences.activityKeys
        // is removed.
        if (positiveResult)
        {
            // All removals go into one edit, and commit() writes them synchronously.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            for (String activityKey : Preferences.activityKeys)
            {
                editor.remove(activityKey);
            }
            editor.commit();
        }
        super.onDialogClosed(positiveResult);
    }
}
