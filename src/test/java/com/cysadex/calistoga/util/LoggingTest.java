package com.cysadex.calistoga.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {
    private Context context;

    @Before
    public void freshCrashLogger() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Field instance = CrashLogger.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(context.getFileStreamPath(name).toPath()), "UTF-8");
    }

    @Test
    public void logLinesReachTheLogFileOnceAndTheCrashDump() throws Exception {
        final Throwable[] passedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        CrashLogger logger = CrashLogger.getInstance(context);

        Logger.warning("LoggingTest", "first line");
        logger.enter();
        logger.enter();
        logger.exit();
        assertFalse(context.getFileStreamPath("logfile.txt").exists());
        logger.exit();
        assertTrue(read("logfile.txt").contains("W/LoggingTest: first line"));

        Logger.info("LoggingTest", "second line");
        logger.writeLogFile();
        String log = read("logfile.txt");
        assertTrue(log.indexOf("first line") == log.lastIndexOf("first line"));
        assertTrue(log.contains("second line"));

        RuntimeException crash = new RuntimeException("boom");
        assertFalse(logger.consumeUnhandledException());
        logger.uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, passedOn[0]);
        String dump = read("uncaught.txt");
        assertTrue(dump.contains("second line"));
        assertTrue(dump.contains("java.lang.RuntimeException: boom"));
        assertTrue(logger.consumeUnhandledException());
        assertFalse(logger.consumeUnhandledException());
    }

    @Test
    public void crashDumpKeepsOnlyTheMostRecentLinesInOrder() throws Exception {
        for (int i = 0; i < 1000; i++) {
            Logger.verbose("LoggingTest", "line " + i + ";");
        }
        LogBuffer.getInstance().writeRecent(new java.io.FileOutputStream(new File(context.getFilesDir(), "recent.txt")));
        String recent = read("recent.txt");
        assertFalse(recent.contains("line 0;"));
        assertTrue(recent.indexOf("line 998;") < recent.indexOf("line 999;"));
    }
}
