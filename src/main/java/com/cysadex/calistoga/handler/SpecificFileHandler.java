/*
 * Opens a received file in one specific app component that HandlerManager found for a MIME type.
 * viewFile launches that component with the file's Uri, adding the local and remote numbers only
 * when the package holds READ_PHONE_STATE. It writes a history entry on the app's behalf when the
 * app did not declare that it logs history itself. The showAlert setting decides whether viewing
 * clears the progress indication.
 */
package com.cysadex.calistoga.handler;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cysadex.calistoga.service.ContactDetails;
import com.cysadex.calistoga.service.ServiceContext;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;
import com.alrodor.history.HistoryLogger;

public final class SpecificFileHandler extends AbstractFileHandler {
  private final ComponentName component;
  private final String mimeType;
  private final String message;
  private final boolean logsHistory;
  private final boolean showAlert;

  public SpecificFileHandler(ServiceContext service, String mimeType,
      ComponentName component, String message, boolean logHistory,
      boolean showAlert) {
    super(service);

    Logger.info("SpecificFileHandler", "Handler " + mimeType + " " + component);
    
    this.component = component;
    this.mimeType = mimeType;
    this.message = message;
    this.logsHistory = logHistory;
    this.showAlert = showAlert;
    
  }


  @Override
  protected final void clearProgress() {
    if (showAlert) {
      super.clearProgress();
    }
  }
  
  @Override
  public final String getMimeType() {
    return mimeType;
  }

  @Override
  public final void viewFile(Uri uri, String mimeType) {
    clearProgress();

    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    // The mimeType parameter shadows the field, so the caller's type is used for both the launch
    // and the history entry.
    intent.setDataAndType(uri, mimeType);
    intent.setComponent(component);

    // If the component wants a phone number, add in our own phone number and
    // the number we received the file from
    final ComponentName componentName = intent.getComponent();
    if (componentName != null) {
      final String packageName = componentName.getPackageName();
      // check if this package may see its contact number
      if (service.getPackageManager().checkPermission(
          Manifest.permission.READ_PHONE_STATE, packageName)
          == PackageManager.PERMISSION_GRANTED) {
        Logger.verbose("SpecificFileHandler", packageName + " has permission to have numbers");
        intent.putExtra("com.alrodor.local_number", ContactDetails
            .getLocalNumber());
        intent.putExtra("com.alrodor.remote_number", ContactDetails
            .getRemoteNumber());
      }
    }
    
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    launchIntent(intent);

    // History is written here only for apps whose meta-data did not set "logs history".
    if (!logsHistory) {
      Logger.info("SpecificFileHandler", "Viewing uri: " + uri);

      Intent historyIntent = new Intent(android.content.Intent.ACTION_VIEW);
      historyIntent.setDataAndType(uri, mimeType);

      try {
        PackageManager pm = service.getPackageManager();
        final ActivityInfo activityInfo;
        try {
          activityInfo = pm.getActivityInfo(
              component, 0);
        } catch (PackageManager.NameNotFoundException e) {
          // If the component can no longer be resolved, no history entry is written; the app
          // launch above has already happened.
          return;
        }
        final HistoryLogger logger = new HistoryLogger(service);
        logger.setIntent(historyIntent);
        logger.setDirection(2);
        logger.setAppName(activityInfo.loadLabel(pm).toString());
        logger.setPackageName(component.getPackageName());
        logger.setComponentName(component);
        logger.setLongDesc(service.getString(R.string.launcher_file_receive_long_desc,
                mimeType));
        logger.writeEntry(true);
      } catch (Exception e) {
        Logger.error("SpecificFileHandler", "logHistory ", e);
      }
    }
  }
}
