package com.cysadex.calistoga.service;

import android.content.Context;
import android.net.Uri;

import com.cysadex.calistoga.launchers.FileSender;

final class AuthSendLauncher extends FileSender
{
    private AuthSendFile file;


    AuthSendLauncher(AuthSendFile file, Context context)
    {
        super(context);
        this.file = file;
    }


    /**
     * Closes dialogs 0 and 1 before ending the transfer, so neither stays open after a failed
     * send.
     */
    @Override
    protected void onSendFailed()
    {
        file.service.getDialogs().dismiss(0);
        file.service.getDialogs().dismiss(1);
        file.finishTransfer();
    }

    @Override
    protected void onSendStarted(Uri uri, String mimeType, boolean authorized)
    {
    }

    @Override
    protected void showError(final int errorResult)
    {
        // Errors are reported through the owning AuthSendFile.
        file.showError(errorResult);
    }

}
