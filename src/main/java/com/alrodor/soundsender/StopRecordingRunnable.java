/*
 * Runs 90 ms after the finger leaves the record button. It stops the recorder and, if the take
 * lasts over 700 ms, logs it in history and starts the sending service. Either way it enables the
 * record button again, which RecordTouchListener disabled.
 */
package com.alrodor.soundsender;

import android.content.Intent;
import android.net.Uri;

import com.cysadex.calistoga.util.Logger;
import com.alrodor.history.HistoryLogger;

/**
 * Handle stopping the recording. 
 *
 */
final class StopRecordingRunnable implements Runnable {
  private RecordTouchListener listener;

  StopRecordingRunnable(RecordTouchListener listener) {
    this.listener = listener;
  }
  
  @Override
  public final void run() {
    SoundSender soundSender = listener.sender;
    // The 30 s timeout may have stopped recording during the delay. Then isRecording is false and
    // the take is not sent a second time.
    if (soundSender.isRecording) {
      Logger.verbose(SoundSender.thisClass, "really stop recording");
      soundSender.stopRecording();
      // recordedFile might be null.
      if (soundSender.recordedFile != null && soundSender.getFileDuration(soundSender.recordedFile) > 700) {
        Intent intent = soundSender.getIntent();
        intent.setData(Uri.fromFile(soundSender.recordedFile));
        intent.putExtra("disable", "record button");
        
        HistoryLogger logger = new HistoryLogger(soundSender.getApplicationContext());
        soundSender.configureShare(intent, 1, logger);
        
        // Launch service to send the file.
        Intent sendIntent = new Intent("com.alrodor.AUTH_SEND_FILE");
        // The correlator from the launching intent is passed through, and is null if the launcher
        // set none.
        String correlator = soundSender.getIntent().getStringExtra("correlator");
        sendIntent.putExtra("correlator", correlator);
        sendIntent.setDataAndType(Uri.fromFile(soundSender.recordedFile), "vnd.alrodor.soundsender/send.sound");
        sendIntent.setPackage(soundSender.getPackageName());
        
        Logger.verbose("PhoneEntry", "last modified: "+soundSender.recordedFile.lastModified());
        
        soundSender.startService(sendIntent);
      }
    }
    // This runs on both branches, so the button disabled on ACTION_UP comes back.
    soundSender.recordButton.setEnabled(true);
  }
}
