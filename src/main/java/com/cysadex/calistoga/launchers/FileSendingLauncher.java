/*
 * Launcher that sends the file described by its stored intent: a data uri, a resolved mime type
 * and a "delete_file" flag. connectAndStart hands these and the caller's extras to a
 * FileSendingCallbacks sender, adding a POST_PICK pending intent as success callback when bit 0 of
 * sortOrder is set. launchDirect instead rewrites the stored intent into a SEND_SMS activity
 * start. Cancellation, rejected auth and failed sends all reach cleanUp, which fires the caller's
 * error pending intent and deletes a flagged source file.
 */
package com.cysadex.calistoga.launchers;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.cysadex.calistoga.frontend.FrontendContext;
import com.cysadex.calistoga.settings.RemoteCapabilities;
import com.cysadex.calistoga.util.FileUtils;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;
import com.alrodor.history.HistoryLogger;

import java.util.Set;

public class FileSendingLauncher extends AbstractLauncher
{
    private FileSender callbacks;

    public FileSendingLauncher(FrontendContext context, String buttonId,
                               String name, String authMsg, Drawable icon,
                               String confirm, Intent intent,
                               int defaultLocation, int buttonType)
    {
        super(context, buttonId, name, authMsg, icon, confirm, intent,
              defaultLocation, buttonType);
        // The callbacks hold a reference back to this launcher, so the sender's failure and start
        // events reach cleanUp and logHistory.
        callbacks = new FileSendingCallbacks(this, context);
    }

    /**
     * @return True iff the result-expected bit is set
     */
    final boolean isResultExpected()
    {
        // Bit 0 of sortOrder, which holds the button type (1 = has a post-picker).
        return ((sortOrder & 1) != 0);
    }

    /**
     * Gets the mime-type of the file to be sent.
     */
    private String getMimeType()
    {
        // resolveType returns the intent's explicit type if set, otherwise asks the content
        // resolver about the data uri; the result can be null.
        return storedIntent.resolveType(context);
    }

    /**
     * @return True iff the flag to delete the file from local storage when
     * finished has been set.
     */
    private boolean shouldDeleteAfterUse()
    {
        return storedIntent.getBooleanExtra("delete_file", false);
    }

    /**
     * Builds the post-pick intent carrying the source data, its mime type
     * and the connection extras.
     *
     * @return the modified intent
     */
    private Intent buildPostPickIntent(Uri sourceData, String mimeType, boolean deleteSourceOnComplete)
    {
        // Copying launchIntent keeps its component while the action, data and type are replaced,
        // and the connection mode, correlator and delete flag ride along as extras.
        Intent intent = new Intent(launchIntent)
        .setAction("com.alrodor.POST_PICK")
        .setDataAndType(sourceData, mimeType)
        .putExtra("com.alrodor.connection_mode", connectionMode)
        .putExtra("correlator", correlator)
        .putExtra("delete_file", deleteSourceOnComplete);
        Logger.verbose("FileSendingLauncher", "Intent is " + intent);
        return intent;
    }

    /** Cleanup - launch the caller's error PendingIntent, and delete the file if requested. */
    final void cleanUp()
    {
        // Send the error PendingIntent, if one was supplied.
        try
        {
            // The error callback comes from the caller's stored intent. A wrongly typed extra is
            // logged and a cancelled pending intent is ignored, so the deletion below still runs.
            PendingIntent errorIntent = (PendingIntent) storedIntent.getParcelableExtra("com.alrodor.onerror");
            if (errorIntent != null) { errorIntent.send(); }
        }
        catch (ClassCastException cce)
        {
            Logger.warning("FileSendingLauncher","EXTRA_ONERROR_INTENT should be a PendingIntent", cce);
        }
        catch (PendingIntent.CanceledException e) {}

        // Delete source file if requested.
        boolean deleteAfterUse = shouldDeleteAfterUse();
        Logger.verbose("FileSendingLauncher", "DeleteAfterUse: " + deleteAfterUse);
        if (deleteAfterUse)
        {
            Uri data = storedIntent.getData();
            Logger.verbose("FileSendingLauncher", "Delete rejected transient file: " + data);
            // The file removed is the stored intent's data uri, the same one that was to be sent.
            FileUtils.deleteFile(data);
        }
    }

    @Override
    public final void onDialogCancelled()
    {
        // The caller's error intent is sent and the file deleted before the base cancel handling.
        cleanUp();
        super.onDialogCancelled();
    }

    protected final void logHistory(Intent intent, int direction)
    {
        try
        {
            PackageManager pm = context.getPackageManager();
            // History is credited to the launch intent's component, not to the stored intent that
            // carries the file.
            ComponentName actualLauncher = launchIntent.getComponent();
            ActivityInfo actInfo = null;
            try
            {
                // Flags 0 asks for the plain ActivityInfo, which is enough for the label read
                // below.
                int flags = 0;
                actInfo = pm.getActivityInfo(actualLauncher, flags);
            }
            catch (PackageManager.NameNotFoundException nnfe)
            {
                // The application is no longer installed; nothing to log.
                return;
            }
            HistoryLogger histLogger = new HistoryLogger(context);
            histLogger.setIntent(intent);
            histLogger.setDirection(direction);
            histLogger.setAppName(actInfo.loadLabel(pm).toString());
            histLogger.setPackageName(actualLauncher.getPackageName());
            histLogger.setComponentName(actualLauncher);
            String longDesc = context.getString(R.string.launcher_file_send_long_desc, histLogger.getAppName());
            histLogger.setLongDesc(longDesc);
            // The entry is flagged when the logged intent says its file is deleted after use.
            histLogger.setFlagged(intent.getBooleanExtra("delete_file", false));
            histLogger.writeEntry(true);
        }
        catch (Exception e)
        {
            // Any failure while building or writing the entry is caught here, so history logging
            // does not interrupt the send.
            Logger.error("FileSendingLauncher", "logHistory", e);
        }
    }

    @Override
    protected final void doConfirm()
    {
        context.showHostDialog();
        // The host dialog is shown first, then the launch intent starts for result under this
        // launcher's request code.
        context.startHostActivityForResult(launchIntent, requestCode);
    }

    @Override
    protected final void connectAndStart()
    {
        Uri data = storedIntent.getData();
        Logger.info("FileSendingLauncher", "Data: " + data);

        String type = getMimeType();
        Logger.info("FileSendingLauncher", "Type: " + type);

        boolean deleteAfterUse = shouldDeleteAfterUse();
        Logger.info("FileSendingLauncher", "DeleteAfterUse: " + deleteAfterUse);

        // The correlator is added before the extras are read, so it travels in sendExtras too, and
        // getExtras cannot return null below.
        storedIntent.putExtra("correlator", correlator);

        Bundle sendExtras = storedIntent.getExtras();
        // getExtras returns a copy, so removing delete_file leaves storedIntent unchanged; the
        // flag reaches send as its own argument.
        sendExtras.remove("delete_file");

        if (isResultExpected())
        {
            // The post-pick pending intent is built with request code 1 and flags 0 and handed to
            // the sender under com.alrodor.onsuccess.
            int ungeneric_requestcode = 1;
            PendingIntent postpickIntent = PendingIntent.getActivity(context, ungeneric_requestcode,
                                                                     buildPostPickIntent(data, type, deleteAfterUse), 0);
            sendExtras.putParcelable("com.alrodor.onsuccess", postpickIntent);
        }

        // sendExtras carries any PendingIntents, and related values,
        // specified by the calling app.
        callbacks.send(data, type, deleteAfterUse, sendExtras);
    }

    @Override
    protected final void notifyContext()
    {
        context.refreshHost();
        // Used after a rejected auth: the host is refreshed first, then the error intent fires and
        // a flagged file is deleted.
        cleanUp();
    }

    @Override
    protected final Set getMessageTypes()
    {
        // This launcher declares no message types and returns null rather than an empty set.
        return null;
    }

    @Override
    protected boolean canConnectDirectly()
    {
        // Direct connection is refused only for a legacy Android remote with no mime type; a
        // legacy remote with mimeType "image/png" still connects directly.
        return !RemoteCapabilities.getInstance().isLegacyAndroid() || mimeType != null;
    }

    @Override
    protected final void launchDirect()
    {
        // storedIntent is changed in place, not copied, so later reads see the SEND_SMS action and
        // lack delete_file.
        Intent intent = storedIntent;
        intent.setAction("com.alrodor.SEND_SMS")
        .putExtra("com.alrodor.connection_mode", connectionMode)
        .putExtra("correlator", correlator);
        if (!intent.hasExtra(Intent.EXTRA_TEXT))
        {
            // When the caller gave no EXTRA_TEXT, the launcher's remoteName fills it.
            intent.putExtra(Intent.EXTRA_TEXT, remoteName);
        }
        intent.removeExtra("delete_file");
        context.startActivity(intent);

        if (isResultExpected())
        {
            Intent pickIntent = buildPostPickIntent(storedIntent.getData(), getMimeType(), shouldDeleteAfterUse());
            if (pickIntent != null)
            {
                context.startActivity(pickIntent);
            }
        }
        else
        {
            // Log the "view" action to history.
            Intent tempIntent = new Intent(Intent.ACTION_VIEW);
            Uri data = storedIntent.getData();
            if (data != null)
            {
                tempIntent.setDataAndType(data, getMimeType());
            }
            // Direction 4 marks this direct launch; data and type are set only when the stored
            // intent carries a data uri.
            logHistory(tempIntent, 4);
        }
    }
}
