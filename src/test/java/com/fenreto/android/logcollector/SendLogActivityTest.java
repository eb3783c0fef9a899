package com.fenreto.android.logcollector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.alrodor.client.R;
import com.cysadex.calistoga.util.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class SendLogActivityTest {

    @Test
    public void sendsZippedLogsToTheChosenMailApp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(mail);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(mail, mailto);
        Logger.info("SendLogActivityTest", "a line for the log file");

        SendLogActivity activity = Robolectric.buildActivity(SendLogActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) details.findViewById(R.id.reason)).setText("Calls drop after a minute");
        details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(mail, sent.getComponent());
        assertEquals("text/plain", sent.getType());
        assertArrayEquals(new String[] { activity.getString(R.string.BRAND_LOG_ADDRESS) },
                sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertNotNull(sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Calls drop after a minute"));

        Uri zip = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", zip.getScheme());
        List<String> names = new ArrayList<String>();
        StringBuilder logfile = new StringBuilder();
        ZipInputStream in = new ZipInputStream(new FileInputStream(new File(zip.getPath())));
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            names.add(e.getName());
            if (e.getName().equals("logfile.txt")) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) logfile.append(new String(buf, 0, n, "UTF-8"));
            }
        }
        in.close();
        assertTrue(names.toString(), names.contains("devicelog.txt"));
        assertTrue(logfile.toString().contains("a line for the log file"));
        assertTrue(activity.isFinishing());
    }
}
