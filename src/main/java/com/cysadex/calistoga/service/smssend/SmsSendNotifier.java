/*
 * Keeps a single ongoing status-bar notification that shows how many messages wait to upload and
 * to send, plus a progress bar for the current upload. Every public mutator stores new counts or
 * progress and then calls updateNotification, which either cancels the notification or rebuilds
 * its views and posts it again under id 4. Because setCounts zeroes the progress, a progress value
 * set earlier stays hidden until setProgress is called again.
 */
package com.cysadex.calistoga.service.smssend;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.cysadex.calistoga.frontend.smssend.SMSSendStatusActivity;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

public final class SmsSendNotifier
{
    private final SmsSendContext service;
    private final Notification notification;
    private final RemoteViews remoteViews;

    private int uploadCount;
    private int sendCount;

    private int progress;
    private int progressMax;

    public SmsSendNotifier(SmsSendContext context)
    {
        service = context;
        remoteViews = new RemoteViews(service.getPackageName(), R.layout.sms_send_notification);
        notification = new Notification();
        notification.contentView = remoteViews;
        // An ongoing-event notification stays in the status bar until it is cancelled in code.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.status_icon;
    }

    private void updateNotification()
    {
        Logger.verbose("SMSSendNotifier", String.format("%d upload / %d send ", uploadCount, sendCount));

        // When nothing is pending, the notification is removed rather than shown as zero of zero.
        if (sendCount == 0 && uploadCount == 0)
        {
            cancelNotification();
        }
        else
        {
            remoteViews.setProgressBar(R.id.progressBar, progress, progressMax, false);
            remoteViews.setTextViewText(R.id.status, service.getString(R.string.sms_send_status,
                    uploadCount, sendCount));
            Intent intent = new Intent(service, SMSSendStatusActivity.class)
                    .putExtra("waiting_to_send", sendCount)
                    .putExtra("waiting_to_upload", uploadCount);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras, so tapping always opens the activity with the latest two counts.
            notification.contentIntent = PendingIntent.getActivity(service, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager nm = (NotificationManager) service.getSystemService(
                    Context.NOTIFICATION_SERVICE);

            // The id 4 must match the one passed to cancel in cancelNotification, or the
            // notification could not be removed.
            nm.notify(4, notification);
        }
    }

    public final void incrementSendCount()
    {
        // Only the send count grows; the upload count and progress are kept.
        sendCount++;
        updateNotification();
    }

    public final void setProgress(int value, int max)
    {
        progress = value;
        progressMax = max;
        updateNotification();
    }

    public final void cancelNotification()
    {
        Logger.verbose("SMSSendNotifier", "Cancel notification");
        NotificationManager nm = (NotificationManager) service.getSystemService(
                Context.NOTIFICATION_SERVICE);
        nm.cancel(4);
    }

    public final void setCounts(int uploadCount, int sendCount)
    {
        // Progress goes back to an empty bar whenever the counts are replaced.
        progress = 0;
        progressMax = 0;
        this.uploadCount = uploadCount;
        this.sendCount = sendCount;
        updateNotification();
    }
}
