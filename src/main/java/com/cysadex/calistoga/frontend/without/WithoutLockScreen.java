package com.cysadex.calistoga.frontend.without;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.service.ContactDetails;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * Full-screen incoming request shown over the lock screen. It closes on accept, on decline, on the
 * abort broadcast, after 30 seconds or when the user leaves the screen.
 */
public class WithoutLockScreen extends Activity
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, ActionCallbacks {

    static final String TAG = "WithoutLockScreen";

    private static final IntentFilter abortFilter = new IntentFilter("com.alrodor.BROADCAST_ABORT_WITHOUT_CALL");
    private static NoOpLock lock = new NoOpLock();

    private Handler handler;
    private RegistrationContextWrapper appContext;
    private DragTrack dragTrack;
    private MediaPlayer mediaPlayer;
    private WithoutLockScreen$AbortReceiver abortReceiver;

    /**
     * Time out the without call request if it goes unanswered.
     */
    private final Runnable timeoutTask = new TimeoutRunnable(this);

    /**
     * Vibration pattern in ms, starting at once: three 20 ms pulses with 200, 200 and 500 ms gaps,
     * 960 ms per cycle.
     */
    private static final long[] vibratePattern = new long[] {
        0, 20, 200, 20, 200, 20, 500
    };

    /**
     * Back is swallowed so the request can only end by dragging, timeout or abort.
     */
    @Override
    public void onBackPressed() {
        // Do nothing.
    }

    @Override
    public final void onConfirm() {
        Logger.verbose(TAG, "onAccept");

        Analytics.track("Without call accepted");

        // Guarded because drag, timeout, abort and onStop may each try to close the same screen.
        if (!isFinishing()) {
            finish();
        }

        // Read again from the launching intent, so the raw extra is passed on, not the normalised
        // number.
        String remoteNumber = getIntent().getStringExtra("com.alrodor.remote_number");

        Intent i = new Intent(this, UnlockHackScreen.class)
                .putExtra("com.alrodor.remote_number", remoteNumber)
                .putExtra("com.alrodor.connection_mode", 3)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Goes through appContext with the new-task flag because this activity is already
        // finishing.
        appContext.startActivity(i);
    }

    @Override
    public final void onDismiss() {
        Logger.verbose(TAG, "onDecline");

        Analytics.track("Without call declined");

        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Restarting on completion loops the ringtone until onPause stops it.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.verbose(TAG, "onCompletion");

        try {
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            Logger.error(TAG, "Couldn't start media player", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.verbose(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        appContext = new RegistrationContextWrapper(this);
        handler = new Handler();

        // Registered here and unregistered in onDestroy, so an abort can close the screen at any
        // point in its life.
        abortReceiver = new WithoutLockScreen$AbortReceiver(this);
        appContext.registerReceiver(abortReceiver, abortFilter);

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lights the screen and shows it over the keyguard, keeping it on while shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                             WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                             WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.without_lockscreen);
        // Volume keys adjust the ring stream, the same stream the ringtone plays on.
        setVolumeControlStream(AudioManager.STREAM_RING);

        dragTrack = (DragTrack) findViewById(R.id.drag_track);
        dragTrack.setListener(this);

        String remoteNumber = getIntent().getStringExtra("com.alrodor.remote_number");

        Logger.verbose(TAG, "Remote number is " + remoteNumber);
        // Normalised against the registration's default region before ContactDetails sees it.
        remoteNumber = appContext.getContactHelper().normaliseNumber(remoteNumber,
                appContext.getRegistration().getDefaultRegion());
        Logger.verbose(TAG, "Normalise to " + remoteNumber);

        ContactDetails.setRemoteParty(appContext, remoteNumber);
        TextView callerId = (TextView) findViewById(R.id.caller_id);
        callerId.setText(ContactDetails.getRemoteName());

        // With no photo, the layout's own image stays.
        if (ContactDetails.getRemoteBitmap() != null) {
            ImageView callerPhoto = (ImageView) findViewById(R.id.caller_photo);
            callerPhoto.setImageBitmap(ContactDetails.getRemoteBitmap());
        }
    }

    @Override
    protected void onDestroy() {
        Logger.verbose(TAG, "onDestroy");
        if (abortReceiver != null) {
            appContext.unregisterReceiver(abortReceiver);
            abortReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Logger.verbose(TAG, "onPause");

        // Undoes each onResume step: vibration, ringtone, pending timeout. Pausing alone does not
        // close the screen; onStop does.
        Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();

        // stop() throws IllegalStateException if the player never started, e.g. after
        // setDataSource failed. Release follows either way.
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            Logger.error(TAG, "Couldn't stop media player", e);
        }

        mediaPlayer.release();

        // onResume posts a fresh timeout every time, so the pending one must go here.
        handler.removeCallbacks(timeoutTask);
        super.onPause();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.verbose(TAG, "onPrepared");

        try {
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            Logger.error(TAG, "Couldn't start media player", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Preference "without ringtone", falling back to the system default ringtone.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        Uri ringtoneUri = Uri.parse(prefs.getString("without ringtone",
                                                    Settings.System.DEFAULT_RINGTONE_URI.toString()));

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Only when the ringer mode calls for vibration; repeat index 0 loops the whole pattern.
        if (audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER)) {
            Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(vibratePattern, 0);
        }

        // A new player on every resume because onPause released the last one.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);

        try {
            mediaPlayer.setDataSource(this, ringtoneUri);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            // Playback starts in onPrepared. A failure is only logged; the screen stays up silent,
            // still under the timeout.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.error(TAG, "Failed to set data source for URI " + ringtoneUri, e);
        }

        // Unanswered request closes after 30000 ms.
        handler.postDelayed(timeoutTask, 30000L);
    }

    @Override
    protected void onStop() {
        // Leaving the screen ends the request; it is never resumed later.
        if (!isFinishing()) {
            finish();
        }
        super.onStop();
    }

}
