package com.alrodor.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryLoggerTest {

    @Test
    public void firstWriteInsertsAndLaterWritesUpdateTheSameRow() {
        Context context = RuntimeEnvironment.getApplication();
        HistoryLogger logger = new HistoryLogger(context);
        logger.setIntent(new Intent(Intent.ACTION_VIEW).setType("image/jpeg"));
        logger.setAppName("Photo");
        logger.setPackageName(context.getPackageName());
        logger.setComponentName(new ComponentName(context, "x.Viewer"));
        logger.setDirection(2);
        logger.setFlagged(true);
        logger.writeEntry(true);

        logger.setLongDesc("Photo from Bob");
        logger.writeEntry(true);

        Cursor c = context.getContentResolver().query(AppUris.appUri,
                new String[] { "appName", "direction", "flags", "longDesc", "componentName", "intentString" },
                null, null, null);
        try {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Photo", c.getString(0));
            assertEquals(2, c.getInt(1));
            assertEquals(1, c.getInt(2) & 1);
            assertEquals("Photo from Bob", c.getString(3));
            assertEquals(context.getPackageName() + "/x.Viewer", c.getString(4));
            assertTrue(c.getString(5).contains("image/jpeg"));
        } finally {
            c.close();
        }
    }
}
