package com.alrodor.soundsender;

import android.view.MotionEvent;
import android.view.View;

import com.cysadex.calistoga.util.LocalFiles;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Listen for touches on the record button.
 */
public final class RecordTouchListener implements View.OnTouchListener {

  /**
   * The tag to use when logging messages.
   */
  final static String thisClass = "SoundSender";

  /**
   * Also read by StopRecordingRunnable to reach the activity.
   */
  final SoundSender sender;

  public RecordTouchListener(SoundSender soundSender) {
    sender = soundSender;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    // A press either stops playback, if playing, or starts a new recording.
    if(event.getAction() == MotionEvent.ACTION_DOWN){
      sender.vibrator.vibrate(24);

      if (sender.playing) {
        Logger.verbose(thisClass, "Stop playing");
        sender.playing = false;
        sender.playButton.setEnabled(true);
        sender.playbackPlayer.stop();
        sender.playbackPlayer.reset();
        // When opened from the history view, the activity exists only to play, so stopping closes
        // it.
        if(sender.inHistoryView) {
          sender.finish();
        }

        sender.recordButton.setText(R.string.soundsender_hold_message);
        sender.microphoneView.setImageResource(R.drawable.mic_off_final);
      } else {
        Logger.verbose(thisClass, "start recording");
        // Create a new unique filename based on the date/time.
        File saveToDir = LocalFiles.getLocalFilesDir(sender.getApplicationContext());
        Calendar calendar = Calendar.getInstance();
        // Names have one-second resolution, so two recordings started in the same second target
        // the same file.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String filename = dateFormat.format(calendar.getTime())+"."+SoundSender.RECORDER_FORMAT;
        sender.recordedFile = new File(saveToDir, filename);

        // Start the recording.
        boolean started = sender.startRecording(sender.recordedFile);
        
        if (started) {
          // Set the "time up" runnable to stop the recording after the timeout.
          sender.recordButton.setBackgroundResource(R.drawable.record_button_down);
          sender.releaseTextView.setVisibility(View.VISIBLE);
          // 30 * 1000 = 30000 ms; if still recording then, RecordTimeoutRunnable stops it and asks
          // whether to send.
          sender.handler.postDelayed(sender.autoStopRunnable, 30*1000); // 30 secs

          sender.microphoneView.setImageResource(R.drawable.mic_record_main);
        }
      }      
    }

    // Acts only while recording; a press that stopped playback needs no work on release.
    if(event.getAction() == MotionEvent.ACTION_UP){ //lifted finger off record button.
      sender.vibrator.vibrate(24);
      sender.recordButton.setBackgroundResource(R.drawable.record_button_up);
      sender.releaseTextView.setVisibility(View.INVISIBLE);
      if (sender.isRecording) {
        Logger.verbose(thisClass, "stop recording");
        // Disable the button until the delayed stop has run.
        sender.recordButton.setEnabled(false);
        // Stop the recording after a short delay.
        sender.handler.postDelayed(new StopRecordingRunnable(this), 90 /*ms*/);
      }
    }
    // Consuming the down event ensures the matching up event is delivered here.
    return true;
  }
}
