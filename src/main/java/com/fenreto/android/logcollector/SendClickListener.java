/*
 * Handles OK in the details dialog. It gathers the user's text with device, registration, SIM and
 * analytics details into the activity's deviceInfo string, then closes the dialog and starts log
 * collection. deviceInfo must be set before startLogTask, because CollectLogTask later puts it in
 * the email body.
 */
package com.fenreto.android.logcollector;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.cysadex.calistoga.frontend.dialog.ButtonDialog;
import com.cysadex.calistoga.service.net.NetworkTracker;
import com.cysadex.calistoga.service.registration.RegistrationStore;
import com.cysadex.calistoga.util.CrashLogger;
import com.alrodor.client.R;

final class SendClickListener implements DialogInterface.OnClickListener {
  private SendLogActivity activity;
  
  /**
   * Used to get the text that the user entered in the
   * details dialog.
   */
  private ButtonDialog dialog;

  SendClickListener(SendLogActivity activity, ButtonDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(DialogInterface iface, int which) {
    
    NetworkTracker networkTracker =
      new NetworkTracker(activity);
    
    String userDetails = dialog.getUserText();

    // Gather device details to be sent through to support.
    
    RegistrationStore registrationStore =
      new RegistrationStore(activity.getApplicationContext());
    
    TelephonyManager telephonyManager =
      (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
    
    // Read the "uuid" entry of the analytics preferences.
    SharedPreferences sharedPrefs = activity.getSharedPreferences("analytics", Context.MODE_PRIVATE);
    // uuid stays null when the analytics preferences hold no uuid entry.
    String uuid = sharedPrefs.getString("uuid", null);
    
    // The arguments fill device_info_fmt by position. Changing their order or count needs the same
    // change in that string resource.
    activity.deviceInfo = activity.getString(
        R.string.device_info_fmt,
        userDetails,
        SendLogActivity.getAppVersion(activity),
        Build.MODEL,
        Build.VERSION.RELEASE,
        SendLogActivity.getKernelVersion(),
        Build.DISPLAY,
        Build.FINGERPRINT,
        Boolean.valueOf(registrationStore.isCellularRegistered()),
        Boolean.valueOf(CrashLogger.getInstance(activity.getApplicationContext()).consumeUnhandledException()),
        networkTracker.getPhoneTypeName(),
        registrationStore.getCellularPhoneNumber(),
        telephonyManager.getSimOperator(),
        telephonyManager.getSimOperatorName(),
        telephonyManager.getSimCountryIso(),
        uuid);
    
    dialog.dismiss();
    
    // The task starts only after deviceInfo is set, because its result handler reads that field.
    activity.startLogTask();
  }
}
