package com.cysadex.calistoga.frontend;

import android.view.HapticFeedbackConstants;
import android.view.View;

import com.cysadex.calistoga.launchers.AbstractLauncher;

/**
 * Shows a dialog built from the launcher's disabled reason, install package and button name.
 */
final class PopupLaunchClickListener implements View.OnClickListener {
    /**
     * The Service that owns the Popup
     */
    private PopupService service;

    /**
     * The launcher to which this listener is related
     */
    private AbstractLauncher launcher;

    /**
     * Creates a new PopupLaunchClickListener
     * 
     * @param service
     *            The PopupService
     * @param launcher
     *            The launcher
     */
    PopupLaunchClickListener(PopupService service, AbstractLauncher launcher) {
        this.service = service;
        this.launcher = launcher;
    }

    /*
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        service.dialogMessage = launcher.getDisabledReason();
        service.dialogPositiveText = launcher.getInstallPackage();
        service.dialogNegativeText = launcher.getButtonName();
        // The three service fields are overwritten on every click. An install package selects
        // dialog 4; with none, dialog 3 is shown.
        if (service.dialogPositiveText != null) {
            service.dialogManager.showDialog(4);
        } else {
            service.dialogManager.showDialog(3);
        }
    }

}
