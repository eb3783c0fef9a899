/*
 * Handles Yes on the time-up dialog by repeating StopRecordingRunnable's send path, because the
 * timeout has already stopped the recorder.
 */
package com.alrodor.soundsender;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.cysadex.calistoga.util.Logger;
import com.alrodor.history.HistoryLogger;

/**
 * Confirm when asked if we should send.
 * 
 * @see RecordTimeoutRunnable
 */
final class SendConfirmListener implements DialogInterface.OnClickListener {
  private SoundSender sender;

  SendConfirmListener(SoundSender sender) {
    this.sender = sender;
  }
  
  /**
   * Send the recorded message.
   */
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // getFileDuration returns 0 when the file can't be prepared, so an unreadable file fails this
    // check. A take of 700 ms or less is dropped without notice.
    if (sender.recordedFile != null && sender.getFileDuration(sender.recordedFile) > 700) {
      Intent intent = sender.getIntent();
      // Putting the file into the activity's own intent lets the play button and the history entry
      // point at it.
      intent.setData(Uri.fromFile(sender.recordedFile));
      intent.putExtra("disable", "record button");
      
      HistoryLogger logger = new HistoryLogger(sender.getApplicationContext());
      
      // Direction 1 is used for recorded takes, while handleIntent uses 2 for sounds it receives.
      sender.configureShare(intent, 1, logger);
      
      Intent sendIntent = new Intent("com.alrodor.AUTH_SEND_FILE");
      String correlator = sender.getIntent().getStringExtra("correlator");
      sendIntent.putExtra("correlator", correlator);
      sendIntent.setDataAndType(Uri.fromFile(sender.recordedFile), "vnd.alrodor.soundsender/send.sound");
      // The package restriction keeps the service intent inside this app.
      sendIntent.setPackage(sender.getPackageName());
      
      Logger.verbose("PhoneEntry", "last modified: "+sender.recordedFile.lastModified());
      
      sender.startService(sendIntent);

    }
  }
}
