/*
 * Keeps a single status notification, id 1, and rebuilds it only when the shown text changes. Each
 * build points the notification at the StatusDialog activity with the problem code as an extra.
 * When the overlay manager is not in service mode, the build either substitutes the overlay
 * manager's connection intent or attaches it. buildStartedNotification only returns a notification
 * and does not post it; updateStatus posts through NotificationManager.
 */
package com.cysadex.calistoga.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cysadex.calistoga.frontend.dialog.StatusDialog;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * Handles showing and updating the status notification.
 */
public final class StatusNotifier {
  private ServiceContext service;
  /**
   * Text of the last posted notification; null until the first post, so the first non-null text is
   * always posted.
   */
  private String lastStatus;

  public StatusNotifier(ServiceContext service) {
    this.service = service;
  }

  /**
   * Builds a status notification with the supplied parameters
   * 
   * @param title Title for the notification
   * @param iconId Resource id of the drawable to use as the notification icon
   * @param text Message to display in notification
   * @param context Problem code passed to the dialog displayed if the notification is tapped
   */
  private Notification buildNotification(String title, int iconId, String text, int context,
      boolean motionInProgress /* unused */) {
    Notification notification = new Notification(iconId, null, System.currentTimeMillis());

    Intent intent = new Intent(service, StatusDialog.class);
    intent.putExtra("com.alrodor.PROBLEM", context);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    OverlayManager overlayManager = service.getOverlayManager();
    if (!overlayManager.isServiceMode()) {
      // switch overlay/phone mode.
      if (context == 2) {
        // For code 2 the StatusDialog intent is dropped and a tap opens the connection intent
        // directly; other codes keep the dialog and carry the connection intent as an extra.
        intent = overlayManager.getConnectionIntent();
      } else {
        intent.putExtra("com.alrodor.CONN_CHANGE_ACTIVITY", overlayManager.getConnectionIntent());
      }
    }

    // Request code 0 with FLAG_UPDATE_CURRENT makes every build reuse one PendingIntent whose
    // extras are replaced, so a tap always uses the latest problem code.
    PendingIntent notifyContactIntent = PendingIntent.getActivity(service, 0, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    notification.setLatestEventInfo(service, title, text, notifyContactIntent);
    return notification;
  }

  /** Create a Notification. */
  public Notification buildStartedNotification() {
    return buildNotification(service.getString(R.string.status_title), R.drawable.status_icon,
        service.getString(R.string.status_started), 1, false);
  }

  /** Show the supplied status and update the notification if it's visible. */
  public void showStatus(String title, int iconId, String text, int context) {
    updateStatus(title, iconId, text, context);
  }

  /**
   * If the supplied state is different from the previous state, ask Android to update the status
   * notification
   */
  public void updateStatus(String title, int iconId, String state, int context) {
    // Only the text is compared: a call with the same text but a different title, icon or code
    // posts nothing. state must be non-null.
    if (state.equals(lastStatus)) {
      // Same as last status.
    } else {
      lastStatus = state;
      Logger.verbose("StatusShower", "show status: " + state);
      // Create notification and update if it's already visible
      NotificationManager nm = (NotificationManager) service
          .getSystemService(Context.NOTIFICATION_SERVICE);
      nm.notify(1, buildNotification(title, iconId, state, context, false));
    }
  }
}
