package com.alrodor.soundsender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alrodor.client.R;
import com.alrodor.history.AppUris;
import com.cysadex.calistoga.StartedServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SoundSenderTest {

    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    private static int[] directions() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(AppUris.appUri,
                new String[] { "direction", "flags" }, null, null, "_id");
        int[] result = new int[c.getCount()];
        while (c.moveToNext()) {
            assertEquals(1, c.getInt(1) & 1);
            result[c.getPosition()] = c.getInt(0);
        }
        c.close();
        return result;
    }

    @Test
    public void heldRecordingIsLoggedAndSentWithTheLaunchersCorrelator() {
        SoundSender sender = Robolectric.buildActivity(SoundSender.class,
                new Intent("com.alrodor.ACTIVITY").putExtra("correlator", "c-42")).setup().get();
        View record = sender.findViewById(R.id.recordbutton);

        touch(record, MotionEvent.ACTION_DOWN);
        assertTrue(sender.isRecording);
        File clip = sender.recordedFile;
        assertTrue(clip.getName().endsWith(".amr"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        touch(record, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Intent send = StartedServices.next("com.alrodor.AUTH_SEND_FILE");
        assertEquals(Uri.fromFile(clip), send.getData());
        assertEquals("vnd.alrodor.soundsender/send.sound", send.getType());
        assertEquals("c-42", send.getStringExtra("correlator"));
        assertEquals(sender.getPackageName(), send.getPackage());
        assertEquals(1, directions()[0]);
        assertTrue(record.isEnabled());
    }

    @Test
    public void shortRecordingIsDroppedAndReceivedClipIsPlayedAndLogged() {
        SoundSender sender = Robolectric.buildActivity(SoundSender.class, new Intent()).setup().get();
        View record = sender.findViewById(R.id.recordbutton);
        touch(record, MotionEvent.ACTION_DOWN);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sender.recordedFile.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        touch(record, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        File received = new File(sender.getCacheDir(), "in.amr");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(received.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        SoundSender player = Robolectric.buildActivity(SoundSender.class, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(received), "vnd.alrodor.soundsender/send.sound")).setup().get();
        assertTrue(player.playing && player.playbackPlayer.isPlaying());
        Robolectric.buildActivity(SoundSender.class, new Intent(Intent.ACTION_VIEW).putExtra("inHistoryView", true)
                .setDataAndType(Uri.fromFile(received), "vnd.alrodor.soundsender/send.sound")).setup();
        assertEquals(1, directions().length);
        assertEquals(2, directions()[0]);
    }
}
