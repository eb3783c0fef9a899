package com.cysadex.calistoga.service;

import android.app.Dialog;
import android.content.DialogInterface;

import com.cysadex.calistoga.frontend.dialog.AuthDialog;
import com.cysadex.calistoga.frontend.dialog.DialogFactory;

/**
 * Factory for creating and preparing dialogs.
 */
public final class ServiceDialogFactory implements DialogFactory {
    /* The service context. */
    private final ServiceContext service;

    /**
     * Constructor.
     *
     * @param service The service context to be wrapped.
     */
    public ServiceDialogFactory(ServiceContext service) {
        this.service = service;
    }

    /**
     * Creates the requested dialog.
     *
     * @param id The ID of the dialog to be created.
     */
    @Override
    public Dialog createDialog(int id) {
        Dialog dialog;
        // IDs 0 and 1 build the same dialog type and differ only in prepareDialog(). Any other ID
        // yields null.
        switch (id) {
        case 0:
            dialog = new AuthDialog(service);
            break;
        case 1:
            dialog = new AuthDialog(service);
            break;
        default:
            dialog = null;
            break;
        }
        return dialog;
    }

    /**
     * Prepares dialogs when they get displayed
     *
     * @param id     The ID of the dialog to be prepared.
     * @param dialog The dialog to be prepared.
     */
    @Override
    public void prepareDialog(int id, DialogInterface dialog) {
        // The cast requires that the dialog was made by createDialog() for ID 0 or 1; any other
        // dialog type throws ClassCastException.
        switch (id) {
        case 0:
            AuthDialog ad = (AuthDialog) dialog;
            ad.setAuthSendFile(service.getAuthSendFile());
            break;
        case 1:
            ad = (AuthDialog) dialog;
            ad.setAuthSendFileAutomatic(service.getAuthSendFile(), true);
            break;
        default:
            break;
        }
    }

    /**
     * Nothing is held, so there is nothing to release.
     */
    @Override
    public void release() {
    }

}
