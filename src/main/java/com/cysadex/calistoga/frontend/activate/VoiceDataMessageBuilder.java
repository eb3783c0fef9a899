package com.cysadex.calistoga.frontend.activate;

import android.content.Context;

import com.cysadex.calistoga.service.net.NetworkTracker;
import com.alrodor.client.R;

/**
 * This class builds a message for display on the voice/data page.
 *
 */
public final class VoiceDataMessageBuilder {
  private final Context context;

  public VoiceDataMessageBuilder(final Context context) {
    this.context = context;
  }

  /**
   * Builds the voice/data message for the device's network type.
   *
   * @return An appropriate string to display to the user
   */
  public final String getVoiceDataMessage() {
    int phoneType = new NetworkTracker(context).getPhoneType();

    String networkText = null;
    // Network type codes as reported by NetworkTracker
    switch (phoneType) {
      case 2:
        networkText = context.getString(R.string.startup_cdma);
        break;
      case 3:
        networkText = context.getString(R.string.startup_cdma_wimax);
        break;
      case 4:
        networkText = context.getString(R.string.startup_cdma_lte);
        break;
      default:
        networkText = context.getString(R.string.startup_gsm);
        break;
    }

    // The chosen network text fills the format argument of startup_voice_data_message.
    return context.getString(R.string.startup_voice_data_message, networkText);
  }
}
