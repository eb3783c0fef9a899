package com.cysadex.calistoga.frontend.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.cysadex.calistoga.service.c2dm.PushRegistrar;
import com.cysadex.calistoga.service.registration.RegistrationStore;

/**
 * Dialog to clear the stored registration to trigger re-activation.
 *
 */
public class ResetActivationDialog extends DialogPreference {

    /**
     * Constructor for this dialog
     * @param context The Android Context
     * @param attrs The XML attributes for this dialog
     */
    public ResetActivationDialog(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * On dialog click of the Ok button, clear the stored registration and unregister from push messaging.
     */
    @Override
    protected void onDialogClosed(boolean positiveResult)
    {
        super.onDialogClosed(positiveResult);
        // Only OK acts: the stored registration is cleared first, then push messaging is
        // unregistered.
        if (positiveResult)
        {
            Context c = getContext();
            new RegistrationStore(c).clearAll();
            new PushRegistrar(c).unregister();
        }
    }
}
