/*
 * Binds one launcher to a clickable view in the popup. A click gives virtual-key haptic feedback
 * and then asks the PopupService to start that launcher.
 */
package com.cysadex.calistoga.frontend;

import android.view.HapticFeedbackConstants;
import android.view.View;

import com.cysadex.calistoga.launchers.AbstractLauncher;

final class PopupItemClickListener implements View.OnClickListener {

    private PopupService service;
    private AbstractLauncher launcher;

    PopupItemClickListener(PopupService service, AbstractLauncher launcher) {
        this.service = service;
        this.launcher = launcher;
    }

    @Override
    public final void onClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        service.startLauncher(launcher);
    }

}
