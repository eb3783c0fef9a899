/*
 * Installs itself as the process-wide default uncaught-exception handler on the first getInstance
 * call, and chains to the handler it replaced. It appends LogBuffer text to app-private files.
 * Matched enter/exit calls flush to logfile.txt when the outermost section ends. An uncaught
 * exception dumps recent entries to uncaught.txt, flushes the main log, sets a stored flag that
 * consumeUnhandledException reads once, and then passes the exception on. zipLogs bundles the
 * known log files into one archive.
 */
package com.cysadex.calistoga.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Call getInstance() with a Context to ensure it is initialised correctly.
 * It will keep hold of it's own copy of the Context to store the uncaught
 * exception logs.
 */
public final class CrashLogger implements UncaughtExceptionHandler {
    /**
     * Written before each crash dump so that dumps appended to the same file stay visibly apart.
     */
    private static final byte[] SEPARATOR =
        "\n\n==========================================\n\n".getBytes();

    /**
     * Sets the order of entries in the zipLogs archive; a name with no file in app storage is
     * skipped there.
     */
    private static final String[] LOG_FILE_NAMES = {
            "logfile.txt", "backuplogfile.txt", "devicelog.txt",
            "uncaught.txt"
    };

    private final Context context;
    /**
     * Receives the exception last in uncaughtException, so the platform's usual crash handling
     * still runs.
     */
    private UncaughtExceptionHandler defaultHandler;
    /**
     * Nesting count for enter/exit; it starts at zero.
     */
    private int depth = 0;

    private static CrashLogger instance = null;

    private CrashLogger(Context context) {
        // The application context is kept because the singleton lives for the whole process and
        // must not hold an activity alive.
        this.context = context.getApplicationContext();
        // Must be read before the next line replaces it; in the other order this object would
        // capture itself and forward to itself forever.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Synchronized so that two racing first calls cannot install the handler twice; later calls
     * ignore their context and return the existing instance.
     */
    public static synchronized CrashLogger getInstance(Context context) {
        if(instance == null ) {
            instance = new CrashLogger(context);
        }
        return instance;
    }

    private synchronized void writeUncaughtLog() {
        FileOutputStream logOut = null;

        try {
            // Append mode keeps every earlier crash dump in the same file.
            logOut = context.openFileOutput("uncaught.txt",
                    Context.MODE_APPEND);

            logOut.write(SEPARATOR);

            LogBuffer.getInstance().writeRecent(logOut);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (logOut != null)
            {
                try {
                    logOut.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Each enter must be balanced by one exit for the flush to happen.
     */
    public synchronized void enter() {
        ++depth;
    }

    public synchronized void exit() {
        --depth;
        // Example: enter, enter, exit, exit gives depths 1, 2, 1, 0, so only the second exit
        // writes the log file.
        if (depth == 0) {
            writeLogFile();
        }
    }

    public synchronized void writeLogFile() {
        FileOutputStream logOut = null;
        try {
            File logFile = context.getFileStreamPath("logfile.txt");
            // Past 1,000,000 bytes the log is moved to backuplogfile.txt so the open below starts
            // a fresh logfile.txt; a missing file has length 0 and is not moved.
            if (logFile.length() > 1000000) {
                logFile.renameTo(new File(context.getFilesDir(),"backuplogfile.txt"));
            }
            logOut = context.openFileOutput("logfile.txt",
                    Context.MODE_APPEND);

            LogBuffer.getInstance().flushTo(logOut);


        } catch (FileNotFoundException e) {
        } finally {
            if (logOut != null)
            {
                try {
                    logOut.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public File zipLogs() {
        File logDir = LocalFiles.getLocalFilesDir(context);
        File logFiles = new File(logDir, "logs.zip");

        ZipOutputStream output = null;

        try {
            // Opened without append, so any earlier logs.zip is replaced.
            output = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(logFiles)));
            for (String name : LOG_FILE_NAMES) {
                FileInputStream in = null;
                try {
                    in = context.openFileInput(name);
                    // The entry is started only after the source opened, so a missing file leaves
                    // no empty entry.
                    output.putNextEntry(new ZipEntry(name));
                    byte[] buf = new byte[10000];
                    int len;
                    while((len = in.read(buf)) != -1) {
                        output.write(buf, 0, len);
                    }
                    output.closeEntry();
                } catch (FileNotFoundException e) {
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            }
        } catch (IOException e) {
            // Any IOException, including one from closing an input, ends the loop; the partial
            // archive is still closed and returned.
            Log.e("LoggerTracker", "Exception zipping log files", e);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
        }

        return logFiles;
    }

    public boolean consumeUnhandledException() {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences prefs = context.getSharedPreferences("LoggerTracker", 0);
        boolean returnValue = prefs.getBoolean("unhandled exception", false);
        // Read-and-clear: true once after a crash, then false until the next uncaught exception;
        // commit writes synchronously.
        prefs.edit().remove("unhandled exception").commit();
        return returnValue;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable tr) {
        Logger.error("Logger", "Uncaught exception", tr);
        // Logs are written before the flag and the chained handler, which usually ends the
        // process.
        writeUncaughtLog();
        writeLogFile();
        SharedPreferences prefs = context.getSharedPreferences("LoggerTracker", 0);
        // commit rather than apply, so the flag reaches storage before the process dies.
        prefs.edit().putBoolean("unhandled exception", true).commit();
        defaultHandler.uncaughtException(thread, tr);
    }
}
