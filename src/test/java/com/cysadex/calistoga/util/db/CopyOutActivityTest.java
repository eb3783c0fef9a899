package com.cysadex.calistoga.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CopyOutActivityTest {

    @Test
    public void copiesFilesAndPrefsToTheCardKeepingAnEarlierCopy() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("notes.txt", 0);
        out.write("hello".getBytes());
        out.close();
        RuntimeEnvironment.getApplication().getSharedPreferences("state", 0).edit().putInt("n", 3).commit();
        File copy = new File(Environment.getExternalStorageDirectory(), "alrodor-private/files");
        copy.mkdirs();

        CopyOutActivity activity = Robolectric.buildActivity(CopyOutActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals("hello", new String(Files.readAllBytes(new File(copy, "files/notes.txt").toPath())));
        assertTrue(new File(copy, "shared_prefs/state.xml").exists());
        assertEquals(2, copy.getParentFile().list().length);
        assertTrue(activity.isFinishing());
    }
}
