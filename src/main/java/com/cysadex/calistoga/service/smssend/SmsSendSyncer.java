/*
 * Runs the outgoing-message queue. queueMessage stores a row and starts a pass right away. runSync
 * uploads pending files while a network is connected, then passes rows that are ready to send to
 * SmsSender while the phone has service. handleSendResult takes each per-part result and either
 * puts the row back to pending and schedules another pass, or marks it sent after the last part.
 * During a pass the notifier gets running counts. At the end the cursors are re-queried, and an
 * alarm is scheduled and SMSSendReceiver enabled while rows remain, or the receiver is disabled
 * when none do.
 */
package com.cysadex.calistoga.service.smssend;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;

import com.cysadex.calistoga.http.ProgressInputStream;
import com.cysadex.calistoga.http.SmsSendProgressHelper;
import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class SmsSendSyncer
{
    private final SmsSendContext service;
    private final AlarmScheduler alarmScheduler;
    private final SendItemsDao smsDatabase;
    private final PersistentUploadHttpLayer uploader;
    private final SmsSender smsSender;
    private final ServiceStateListener serviceChecker;
    private final SentSmsRecorder failedMessageHandler;
    private final SmsSendNotifier notifier;
    private final ContentResolver contentResolver;
    private final ConnectivityManager connectivityManager;

    public SmsSendSyncer(SmsSendContext context)
    {
        service = context;
        smsDatabase = context.getSendItemsDao();
        uploader = context.getHttpLayer();
        smsSender = context.getPendingUploads();
        serviceChecker = context.getStateListener();
        notifier = context.getDeliveryManager();
        alarmScheduler = context.getAlarmScheduler();
        failedMessageHandler = context.getSentRecorder();
        contentResolver = context.getContentResolver();
        connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
    }

    private void handleSqlException(SQLiteException e)
    {
        // Every database failure in this class ends here and is shown to the user as a formatted
        // status message instead of being thrown.
        Logger.error("SendSyncer", "handling exception", e);
        // Report the database failure to the user.
        service.getStatusWatcher().showFormatted(R.string.sms_send_sql_exception, e.toString());
    }

    private void setReceiverEnabled(boolean enabled)
    {
        ComponentName componentName = new ComponentName(service, SMSSendReceiver.class);
        // DONT_KILL_APP keeps the process alive while the component state changes.
        service.getPackageManager().setComponentEnabledSetting(componentName, enabled ?
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public final void reset()
    {
        // Closes the DAO and stops the service-state listener; a later call into the DAO depends
        // on its own reopening.
        smsDatabase.close2();
        serviceChecker.stopListening();
    }

    public final void queueMessage(Intent intent)
    {
        String uri = intent.getDataString();
        String type = intent.resolveType(service);
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        String statsc = intent.getStringExtra("correlator");
        String remoteNumber = intent.getStringExtra("com.alrodor.remote_number");
        // A missing "delete_file" extra counts as false.
        boolean deleteOnCompletion = intent.getBooleanExtra("delete_file", false);

        /* Format passed in to this method is:
         * 1. Data string is URI of file to send
         * 2. MIME type resolved from the intent
         * 3. EXTRA_TEXT contains body of message
         * 4. "correlator" extra contains correlator
         */
        try
        {
            // The insert comes first so the pass that follows already sees the new row.
            smsDatabase.insert2(remoteNumber, text, uri, type, statsc, deleteOnCompletion);
            runSync();
        }
        catch (SQLiteException e)
        {
            handleSqlException(e);
        }
    }

    public final void handleSendResult(Bundle extras)
    {
        // Bundle.getInt gives 0 for a missing key, and Activity.RESULT_OK is -1, so a result with
        // no code is treated as a failure.
        int resultCode = extras.getInt("result");
        for (String bundleKey : extras.keySet())
        {
            Logger.verbose("SendSyncer", bundleKey + ": " + extras.get(bundleKey));
        }

        long rowId = extras.getLong("com.alrodor.ROW_ID");
        int totalParts = extras.getInt("com.alrodor.PART_COUNT");
        int partIndex = extras.getInt("com.alrodor.PART_INDEX");
        Logger.info("SendSyncer", "SMS send result " + resultCode + " id" + rowId);

        try
        {
            // A failure on any part puts the whole row back to pending, adds it to the notifier's
            // send count and sets an alarm for another pass.
            if (resultCode != Activity.RESULT_OK)
            {
                smsDatabase.resetToPending(rowId);
                notifier.incrementSendCount();
                alarmScheduler.scheduleSync();
            }
            else
            {
                // Only the last part's success marks the row sent: with three parts that is index
                // 2. Successes for earlier parts change nothing.
                if (partIndex == totalParts - 1)
                {
                    smsDatabase.markSent(rowId);
                    failedMessageHandler.recordSent(extras.getString("com.alrodor.DEST_NUMBER"),
                            extras.getString("com.alrodor.MSG_TEXT"));
                }
            }
        }
        catch (SQLiteException e)
        {
            handleSqlException(e);
        }
    }

    public final void runSync()
    {
        Logger.verbose("SendSyncer", "start Sync");

        // The pass start time in milliseconds, plus a sequence number, gives each row's callback
        // intent a unique action. With 1000, the rows get "1000:1", "1000:2" and so on.
        long idOffset = System.currentTimeMillis();

        Cursor uploadCursor = null;
        Cursor sendCursor = null;

        int uploadPending = 0;
        int sendPending = 0;

        try
        {
            uploadCursor = smsDatabase.queryNotUploaded();
            sendCursor = smsDatabase.queryReadyToSend();

            // Expired rows are removed after both cursors are opened, and the removed count goes
            // to analytics only when it is not zero.
            int failedAttempts = smsDatabase.deleteFailed();
            if (failedAttempts != 0)
            {
                Analytics.logEvent("SMS Send retries expired",
                      new Object[]{"count", Integer.toString(failedAttempts)});
            }

            // These local counts are adjusted row by row so the notification changes during the
            // pass, before the cursors are re-queried.
            uploadPending = uploadCursor.getCount();
            sendPending = sendCursor.getCount();
            notifier.setCounts(uploadPending, sendPending);

            //
            // upload
            //
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo gives null when no network is active, and the upload loop is
            // skipped then.
            boolean haveNetwork = (networkInfo != null && networkInfo.isConnected());

            if (haveNetwork)
            {
                while (uploadCursor.moveToNext())
                {
                    // Column indexes follow the order of SmsSendColumns.SEND_PROJECTION: 0 id, 1
                    // destnum, 2 smstext, 3 fileurl, 4 mimetype, 5 statscorr, 6 hosturl, 7
                    // smsattempts, 8 uploadattempts, 9 flags.
                    String hostUrl = uploadCursor.getString(6);
                    String fileUri = uploadCursor.getString(3);
                    long rowId = uploadCursor.getLong(0);
                    int flags = uploadCursor.getInt(9);

                    // A row that already has a host link, or has no file, has nothing to upload,
                    // so it goes to requeue and leaves the upload count.
                    if (hostUrl != null || fileUri == null)
                    {
                        uploadPending--;
                        smsDatabase.requeue(rowId);
                        continue;
                    }

                    Logger.verbose("SendSyncer", "Attempt to upload " + fileUri);

                    AssetFileDescriptor fd = null;
                    ProgressInputStream data = null;

                    try
                    {
                        int uploadAttempts = uploadCursor.getInt(8);
                        // The attempt is counted before the file is opened, so an upload that
                        // throws is still recorded.
                        smsDatabase.incrementUploadAttempts(rowId, uploadAttempts);

                        fd = contentResolver.openAssetFileDescriptor(Uri.parse(fileUri), "r");
                        FileInputStream stream = fd.createInputStream();
                        String statsCorrelator = uploadCursor.getString(5);
                        String mimeType = uploadCursor.getString(4);
                        long length = fd.getLength();
                        // The progress wrapper reports bytes read through the helper to the
                        // notifier, against the descriptor's length.
                        data = new ProgressInputStream(
                                new SmsSendProgressHelper(service, length, notifier), stream);
                        String newLink = uploader.upload(statsCorrelator, mimeType, data, length);
                        // The low bit of flags decides whether the file URI or null is passed to
                        // markUploaded with the new link.
                        boolean deleteOnComplete = (flags & 1) != 0;
                        smsDatabase.markUploaded(rowId, newLink, deleteOnComplete ? fileUri : null);
                        // A finished upload moves one row from the upload count to the send count.
                        uploadPending--;
                        sendPending++;
                    }
                    catch (FileNotFoundException fnf)
                    {
                        Logger.warning("SendSyncer", "Cannot send this file - it does not exist");
                        // Give up and mark it sent.
                        smsDatabase.markSent(rowId);
                        uploadPending--;
                    }
                    catch (Exception e)
                    {
                        Logger.error("SendSyncer", "Couldn't send file", e);
                        if (data != null)
                        {
                            // The row is left unchanged for the next pass. If the stream was never
                            // built, no error reaches the progress helper.
                            data.setError(e);
                        }
                    }
                    finally
                    {
                        if (fd != null)
                        {
                            try
                            {
                                fd.close();
                            }
                            catch (IOException ignored)
                            {
                            }
                        }
                        // This runs in finally so the notification updates after every row,
                        // whatever its outcome.
                        notifier.setCounts(uploadPending, sendPending);
                    }
                }
            }

            //
            // SMS messages
            //
            if (!serviceChecker.isInService())
            {
                Logger.verbose("SendSyncer", "No service - don't try to send SMS");
            }
            else
            {
                // re-query in case some of the uploads have finished
                sendCursor.requery();
                // The requery picks up rows uploaded earlier in this pass, and the real count
                // replaces the local tally.
                sendPending = sendCursor.getCount();

                // make sure we never have two with the same request code
                int sequence = 0;

                while (sendCursor.moveToNext())
                {
                    ++sequence;
                    Intent intent = new Intent(service, SMSSendResultReceiver.class);
                    // Without a distinct action, intents for different rows would be equal and
                    // could share one PendingIntent, so a result could carry another row's extras.
                    intent.setAction(idOffset + ":" + sequence);
                    intent.putExtra("com.alrodor.ROW_ID", sendCursor.getLong(0));
                    Logger.verbose("SendSyncer", "Send SMS for row " +
                            sendCursor.getLong(0));

                    long rowId = sendCursor.getLong(0);
                    StringBuilder smsBody = new StringBuilder(
                            sendCursor.getString(2));
                    String hostUrl = sendCursor.getString(6);
                    if (hostUrl != null)
                    {
                        // The uploaded link follows the text after a space: text "Hi" becomes "Hi"
                        // plus a space plus the link.
                        smsBody.append(" ").append(hostUrl);
                    }
                    String destNumber = sendCursor.getString(1);
                    String msgText = smsBody.toString();
                    intent.putExtra("com.alrodor.DEST_NUMBER", destNumber);
                    // The destination and text travel in the callback so handleSendResult can
                    // record the message once it is sent.
                    intent.putExtra("com.alrodor.MSG_TEXT", msgText);

                    smsSender.sendMessage(destNumber, msgText, intent);

                    int smsAttempts = sendCursor.getInt(7);
                    // The attempt is counted after the send request. The row's outcome arrives
                    // later through handleSendResult.
                    smsDatabase.incrementSmsAttempts(rowId, smsAttempts);
                    sendPending--;
                    notifier.setCounts(uploadPending, sendPending);
                }
            }
        }
        catch (SQLiteException e)
        {
            handleSqlException(e);
        }
        finally
        {
            Logger.verbose("SendSyncer", "sync over");
            try
            {
                // If an earlier query threw and left a cursor null, this throws and the catch
                // below swallows it, so that pass sets no alarm and leaves the receiver as it was.
                sendCursor.requery();
                uploadCursor.requery();

                int sendPendingCount = sendCursor.getCount();
                int uploadPendingCount = uploadCursor.getCount();

                Logger.verbose("SendSyncer", "sms pending: " + sendPendingCount);
                Logger.verbose("SendSyncer", "upload pending: " + uploadPendingCount);

                // Anything still waiting keeps the alarm and receiver active. An empty queue turns
                // the receiver off.
                if (sendPendingCount + uploadPendingCount > 0)
                {
                    Logger.verbose("SendSyncer", "End sync set alarm");
                    alarmScheduler.scheduleSync();
                    // re-enable the SMS receiver, in case it got disabled
                    setReceiverEnabled(true);
                }
                else
                {
                    setReceiverEnabled(false);
                }
            }
            catch (Exception e)
            {
                Logger.verbose("SendSyncer", "Failed setting alarm", e);
            }
            // The cursors are closed in separate try blocks so a failure closing one still closes
            // the other.
            try
            {
                if (uploadCursor != null)
                    uploadCursor.close();
            }
            catch (Exception e)
            {
                // ignore
            }

            try
            {
                if (sendCursor != null)
                    sendCursor.close();
            }
            catch (Exception e)
            {
                // ignore
            }
        }
    }

    public final void deleteAll()
    {
        Logger.warning("SendSyncer", "deleteAll");

        try
        {
            smsDatabase.deleteAll();
        }
        catch (SQLiteException e)
        {
            handleSqlException(e);
        }

        // The notification is cancelled even if the delete failed.
        notifier.cancelNotification();
    }
}
