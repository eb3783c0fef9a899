package com.alrodor.soundsender;

/**
 * Handle recording time-out.
 */
final class RecordTimeoutRunnable implements Runnable {
  private SoundSender sender;

  RecordTimeoutRunnable(SoundSender sender) {
    this.sender = sender;
  }

  /**
   * If the timer expires, stop recording and ask what the user wants to do.
   */
  @Override
  public final void run() {
    // Recording is stopped before the dialog, so the file is complete when the user confirms.
    sender.stopRecording();
    sender.showDialog(SoundSender.DIALOG_TIMED_OUT);
  }
}
