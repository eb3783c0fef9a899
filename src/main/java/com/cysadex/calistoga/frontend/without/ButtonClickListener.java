package com.cysadex.calistoga.frontend.without;

import android.view.HapticFeedbackConstants;
import android.view.View;

import com.cysadex.calistoga.launchers.AbstractLauncher;

/**
 * Gives virtual-key haptic feedback, then hands this button's launcher to the scroller.
 */
final class ButtonClickListener implements View.OnClickListener {

    private ButtonScroller scroller;
    private AbstractLauncher launcher;

    ButtonClickListener(ButtonScroller scroller, AbstractLauncher launcher) {
        this.scroller = scroller;
        this.launcher = launcher;
    }

    @Override
    public final void onClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        scroller.doLaunch(launcher);
    }

}
