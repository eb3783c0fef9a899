/*
 * Replays the sound file named by the activity's current intent data when the play button is
 * clicked, unless playback is already running.
 */
package com.alrodor.soundsender;

import android.content.Intent;
import android.view.View;

import java.io.File;

/**
 * Listen for clicks on the play button.
 */
final class PlayClickListener implements View.OnClickListener {
  private SoundSender sender;

  PlayClickListener(SoundSender sender) {
    this.sender = sender;
  }

  @Override
  public final void onClick(View v) {
    // The playing flag set by playFile blocks a second start, which would otherwise reset the
    // running player.
    if (!sender.playing) {
      Intent recordIntent = sender.getIntent();
      // With no data URI, the click does nothing.
      if (recordIntent.getData() != null) {
        String soundFilePath = recordIntent.getData().getPath();
        File soundFileToPlay = new File(soundFilePath);
        sender.playFile(soundFileToPlay);
      }
    }       
  }
}
