/*
 * Routes FileSender's send events back to the owning FileSendingLauncher. A failed send refreshes
 * the host and runs cleanup, and errors show as launcher toasts. A started send is logged to
 * history unless a result is expected.
 */
package com.cysadex.calistoga.launchers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cysadex.calistoga.util.Logger;

final class FileSendingCallbacks extends FileSender
{
    private FileSendingLauncher launcher;

    FileSendingCallbacks(FileSendingLauncher owner, Context context)
    {
        super(context);
        launcher = owner;
    }

    @Override
    protected final void onSendFailed()
    {
        launcher.context.refreshHost();
        launcher.cleanUp();
    }

    @Override
    protected final void showError(int errorId)
    {
        launcher.showToast(errorId);
    }

    @Override
    protected final void onSendStarted(Uri sourceData, String mimeType, boolean deleteSourceOnComplete)
    {
        // With a result expected the post-pick step follows instead; otherwise the file is logged
        // as ACTION_VIEW, direction 1, flagged for deletion.
        if (!launcher.isResultExpected())
        {
            // Log to history.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(sourceData, mimeType);
            if (deleteSourceOnComplete)
            {
                intent.putExtra("delete_file", true);
            }
            Logger.info("FileSendingLauncher", "Data: " + sourceData);
            launcher.logHistory(intent, 1);
        }
    }

}
