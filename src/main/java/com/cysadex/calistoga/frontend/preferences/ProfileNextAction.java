package com.cysadex.calistoga.frontend.preferences;

import android.view.View;

/**
 * Runs the 'next' action of UpdateEmailActivity for the given view.
 */
final class ProfileNextAction implements Runnable
{
    private UpdateEmailActivity activity;
    private View view;

    ProfileNextAction(UpdateEmailActivity activity, View view)
    {
        this.activity = activity;
        this.view = view;
    }

    public final void run()
    {
        // Lets the enter key in the email box act like pressing the next button, passing the
        // button as the view.
        activity.onProfileNextPressed(view);
    }
}
