package com.alrodor.soundsender;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;
import com.alrodor.history.HistoryLogger;

import java.io.File;

/**
 * This activity records some audio and sends it to the server.
 * 
 * - times out after 30s and prompts user to confirm send
 * - can also play back file in history view (i.e. when receiving a sound
 * message). 
 */
public class SoundSender extends Activity implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {
  /**
   * Log tag shared with RecordTouchListener and StopRecordingRunnable.
   */
  static final String thisClass = "SoundSender";

  Vibrator vibrator;
  
  Handler handler;
  
  Button recordButton;
  Button playButton;

  private MediaRecorder recorder = null;
  MediaPlayer playbackPlayer;
  /**
   * Kept separate from playbackPlayer so measuring a recording's length does not disturb any
   * playback in progress.
   */
  private MediaPlayer durationPlayer;
  
  /**
   * True only between a successful start in startRecording and the next stopRecording.
   */
  boolean isRecording;
  boolean inHistoryView;

  File recordedFile;
  
  /**
   * A single instance, so stopRecording can cancel the pending timeout with removeCallbacks.
   */
  final Runnable autoStopRunnable = new RecordTimeoutRunnable(this);

  ImageView microphoneView;
  TextView releaseTextView; // displayed when the mic is in "pressed" state
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.sound_sender);
    
    handler = new Handler();

    inHistoryView = false;
    
    recordButton = (Button) findViewById(R.id.recordbutton);
    playButton = (Button) findViewById(R.id.playbutton);

    recorder = new MediaRecorder();
    
    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

    microphoneView = (ImageView)findViewById(R.id.microphoneview);
    releaseTextView = (TextView)findViewById(R.id.releasetextview);
 
    // Hardware volume keys adjust the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
    playbackPlayer = new MediaPlayer();
    durationPlayer = new MediaPlayer();

    Intent intent = getIntent();
    
    // Must be read before handleIntent, which checks it to decide whether to write a history
    // entry.
    inHistoryView = intent.getBooleanExtra("inHistoryView", false); 
    
    recordButton.setOnTouchListener(new RecordTouchListener(this));

    playButton.setEnabled(false);
    playButton.setOnClickListener(new PlayClickListener(this));

    handleIntent(intent);
    
    playbackPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
  }

  
  /*
   * In a format that the Android MediaPlayer can handle, and
   * that can be sent to the SoundSender server.
   */
  static final String RECORDER_FORMAT      = "amr";
  /**
   * 3GPP container with AMR narrowband audio; the file name still uses the RECORDER_FORMAT
   * extension.
   */
  private static final int    RECORDER_OUTPUT_FORMAT = MediaRecorder.OutputFormat.THREE_GPP;
  private static final int    RECORDER_ENCODER = MediaRecorder.AudioEncoder.AMR_NB;
      
  /**
   * Play back the sound file that the intent points to, if any.
   * 
   * @param recordIntent the intent naming the sound file.
   */
  private void handleIntent(Intent recordIntent) {
    // With no data there is nothing to play, and the activity waits for a recording.
    if (recordIntent.getData() != null) {
      String soundFilePath = recordIntent.getData().getPath();
      
      File soundFileToPlay = new File(soundFilePath);

      // Log the received sound in the history unless it is already shown there.
      if (!inHistoryView) {
        HistoryLogger logger = new HistoryLogger(getApplicationContext());
        // Direction 2 is used here for a received sound, and 1 where a recording is sent.
        configureShare(recordIntent, 2, logger);
      }
      
      playFile(soundFileToPlay);
    }
  }

  /**
   * Fills the logger with this activity's name, icon, package and component, marks the entry
   * flagged, and writes it.
   */
  final void configureShare(Intent intent, int direction, HistoryLogger logger) {
    logger.setIntent(intent);
    logger.setAppName(this.getString(R.string.soundsender_app_name));
    logger.setIcon(
        BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.soundsender_drawericon_v2)
        .extractAlpha());
    logger.setPackageName(this.getPackageName());
    logger.setComponentName(this.getComponentName());
    logger.setDirection(direction);
    logger.setFlagged(true);
    logger.writeEntry(true);    
  }

  /**
   * Show a transient message.
   * 
   * @param message the message to show.
   */
  private void showToast(String message) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }
  

  /**
   * Start audio playback, and updates the UI.
   * 
   * @param playbackFile the file to play.
   */
  final void playFile(File playbackFile) {
    // Set to recording stage as we will be playing back
    microphoneView.setImageResource(R.drawable.mic_play_final);
    
    recordButton.setText(R.string.soundsender_stop_playback);
    
    try {
      // Reset first so a new data source can be set whatever state an earlier play, stop or
      // failure left the player in.
      playbackPlayer.reset();
      playbackPlayer.setDataSource(playbackFile.getAbsolutePath());
      playbackPlayer.prepare();
      playbackPlayer.start();
      // Re-enabled when playback is stopped from the record button or completes.
      playButton.setEnabled(false);
      playing = true;
    } catch (Exception e) {
      Logger.verbose(thisClass, "failed to start media recorder", e);
      showToast(getString(R.string.soundsender_play_file_error));
    }
  }

  /**
   * Determine the duration in milliseconds of a sound file.
   * 
   * @param soundFile that we want to time.
   * 
   * @return the duration, in ms.
   */
  final int getFileDuration(File soundFile) {
    try {
      durationPlayer.setDataSource(soundFile.getAbsolutePath());
      durationPlayer.prepare();
    } catch (Exception e) {
      Logger.verbose(thisClass, "Problem getting file duration", e);
      showToast(getString(R.string.soundsender_media_player_error));
      durationPlayer.reset();
      return 0;
    }
    
    int duration = durationPlayer.getDuration();
    // Reset so the next call can set a new data source.
    durationPlayer.reset();
    
    return duration;
  }
  
  
  /**
   * We need a flag to know if we are playing or recording.
   */
  boolean playing = false;


  /**
   * Stop the in-progress recording and update the UI.
   */
  final void stopRecording() {
    
    // Cancel any auto-shutoff time-out runnable.
    handler.removeCallbacks(autoStopRunnable);

    recordButton.setText(R.string.soundsender_hold_message);

    microphoneView.setImageResource(R.drawable.mic_off_final);

    isRecording = false;

    // Stop the recording.
    try {
      // Only IllegalStateException is caught; it is logged and the reset below still runs.
      recorder.stop();
    } catch (IllegalStateException recorderStateException) {
      Logger.error(thisClass, "Couldn't stop recording", recorderStateException);
    }
    
    // Returns the recorder to its initial state so startRecording can configure it again.
    recorder.reset();
  }

  /**
   * Start recording, and update UI.
   * 
   * @param targetFile the file to record onto.
   * 
   * @return true if recording successfully started.
   */
  final boolean startRecording(File targetFile) {
    // Stop any current playback.
    playbackPlayer.reset();

    recorder.reset();
    
    // MediaRecorder needs the source before the output format, the format before the encoder, and
    // all of them before prepare.
    recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
    recorder.setOutputFormat(RECORDER_OUTPUT_FORMAT);
    recorder.setAudioEncoder(RECORDER_ENCODER);
    recorder.setOutputFile(targetFile.getAbsolutePath());
    // Both listeners only log; they do not change isRecording or the UI.
    recorder.setOnErrorListener(this);
    recorder.setOnInfoListener(this);
    try {
        recorder.prepare();
        recorder.start();
    } catch (Exception prepareException) {
      Logger.error(thisClass, "Problem starting the media recorder", prepareException);
      showToast(getString(R.string.soundsender_media_recorder_error));
      // isRecording stays false, and the caller neither changes the UI nor posts the timeout.
      return false;
    }
    
    isRecording = true;
    return true;
  }
  

  @Override
  public void onBackPressed() {
    if (isRecording) {
      // A recording stopped here is not sent.
      stopRecording();
    }
    // Both players are released before finishing, because the activity does not come back.
    if (playbackPlayer.isPlaying()) {
      playbackPlayer.stop();
      playbackPlayer.release();
    }
    if (durationPlayer != null) {
      durationPlayer.release();
    }
    finish();
  }
  

  @Override
  protected void onResume() {
    super.onResume();
    
    // If we are still recording when resumed, stop recording.
    if (isRecording) {
      // A recording stopped on resume is not sent; the button is given its released look again.
      recordButton.setBackgroundResource(R.drawable.record_button_up);
      stopRecording();
    }
  }
  
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    
    // If we are recording when a new intent arrives, stop recording.
    if (isRecording) {
      recordButton.setBackgroundResource(R.drawable.record_button_up);
      stopRecording();
    }
    
    // Re-read before handleIntent, since it decides whether the new sound is logged.
    inHistoryView = intent.getBooleanExtra("inHistoryView", false);
    
    // Later getIntent calls, in PlayClickListener and the send paths, see this intent.
    setIntent(intent);
    
    handleIntent(intent);
  }

  /**
   * Dialog ID to for when the sending time expires.
   */
  static final int DIALOG_TIMED_OUT = 0;
  
   /**
    * The managed dialog is built once per id; later showDialog calls reuse it.
    */
   @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch(id) {
    case DIALOG_TIMED_OUT:
      dialog = new AlertDialog.Builder(this)
      .setMessage(R.string.soundsender_time_up)
      .setPositiveButton(R.string.soundsender_yes, new SendConfirmListener(this))
      .setNegativeButton(R.string.soundsender_no, new DismissDialogListener(this))
      .setIcon(R.drawable.soundsender_drawericon_v2).create();
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }


@Override
public void onError(MediaRecorder recorder, int what, int extra) {
  // Errors are only logged; recording state is left as is.
  Logger.warning(thisClass, "Media Recorder error "+what+" "+extra);
}


@Override
public void onInfo(MediaRecorder recorder, int what, int extra) {
  Logger.warning(thisClass, "Media Recorder info "+what+" "+extra);
}
}
