/*
 * When playback ends, this puts the screen back to idle: it clears the playing flag, enables play,
 * stops and resets the shared player, and restores the record text and microphone image.
 */
package com.alrodor.soundsender;

import android.media.MediaPlayer;

import com.alrodor.client.R;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
  private SoundSender sender;

  PlaybackCompletionListener(SoundSender sender) {
    this.sender = sender;
  }

  @Override
  public final void onCompletion(MediaPlayer mp) {
    sender.playing = false;
    sender.playButton.setEnabled(true);
    sender.playbackPlayer.stop();
    sender.playbackPlayer.reset();

    // In history view there is nothing to record, so the activity closes once the received sound
    // has played.
    if(sender.inHistoryView) {
        sender.finish();
    }

    sender.recordButton.setText(R.string.soundsender_hold_message);

    sender.microphoneView.setImageResource(R.drawable.mic_off_final);
  }
}
