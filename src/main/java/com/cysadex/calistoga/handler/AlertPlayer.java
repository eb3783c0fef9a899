/*
 * Plays the user's chosen new-message alert: a sound, a vibration, or nothing, according to the
 * "alerts" preference. Callers use only the static playAlert, which lazily creates one shared
 * instance holding the application context. That instance is also the completion listener that
 * releases each MediaPlayer once its sound ends.
 */
package com.cysadex.calistoga.handler;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.alrodor.client.R;

public final class AlertPlayer implements MediaPlayer.OnCompletionListener {
  private final Context appContext;
  private static AlertPlayer instance = null;

  private static synchronized AlertPlayer getInstance(Context context) {
    if (instance == null) {
      instance = new AlertPlayer(context.getApplicationContext());
    }

    return instance;
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    mp.release();
  }

  /**
   * Vibrator pattern of alternating off and on times in milliseconds: no delay, then three 20 ms
   * pulses separated by 200 ms pauses, played once because the repeat index is -1.
   */
  private static final long[] VIBRATE_PATTERN = new long[] { 0, 20, 200, 20,
      200, 20 };

  private AlertPlayer(Context appContext) {
    this.appContext = appContext;
  }

  public static void playAlert(Context context) {
    String type = PreferenceManager
        .getDefaultSharedPreferences(context)
        .getString("alerts", "audible");

    final AlertType alertType;
    // Any value other than "none" or "vibrate", including an unknown one, selects AUDIBLE.
    if (type.equals("none")) {
      alertType = AlertType.NONE;
    } else if (type.equals("vibrate")) {
      alertType = AlertType.VIBRATE;
    } else {
      alertType = AlertType.AUDIBLE;
    }
    
    AlertPlayer alertPlayer = getInstance(context);
    switch (alertType) {
    // AUDIBLE has no break, so after starting the sound it falls through and vibrates as well;
    // VIBRATE then falls into the empty NONE case.
    case AUDIBLE:
        MediaPlayer mp = MediaPlayer.create(alertPlayer.appContext,
            R.raw.receive_alert);

        if (mp != null) {
          mp.setOnCompletionListener(alertPlayer);
          mp.start();
        }
    case VIBRATE:
      Vibrator vibrator = (Vibrator) alertPlayer.appContext
          .getSystemService(Context.VIBRATOR_SERVICE);
      vibrator.vibrate(VIBRATE_PATTERN, -1);

    case NONE:
    default:
      break;
    }

    
  }

}
