package com.cysadex.calistoga.util;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * In-memory log.  Keeps the most recent lines for crash reports (writeRecent) and the lines not
 * yet written to the log file (flushTo).
 */
final class LogBuffer {
    private static final LogBuffer instance = new LogBuffer();
    private static final int RECENT_LINES = 200;
    private static final int MAX_UNFLUSHED = 2000;

    private final RingBuffer recent = new RingBuffer(RECENT_LINES);
    private final ArrayList unflushed = new ArrayList();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

    static LogBuffer getInstance() {
        return instance;
    }

    private static char levelChar(int level) {
        switch (level) {
            case Log.VERBOSE: return 'V';
            case Log.DEBUG: return 'D';
            case Log.INFO: return 'I';
            case Log.WARN: return 'W';
            case Log.ERROR: return 'E';
            default: return 'A';
        }
    }

    synchronized void append(int level, String tag, String msg) {
        String line = dateFormat.format(new Date()) + " " + levelChar(level) + "/" + tag + ": " + msg;
        recent.add(line);
        // The oldest unflushed lines are dropped if nothing flushes them.
        if (unflushed.size() >= MAX_UNFLUSHED) {
            unflushed.remove(0);
        }
        unflushed.add(line);
    }

    /**
     * Writes the most recent lines, oldest first.
     */
    synchronized void writeRecent(OutputStream out) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Iterator i = recent.iterator(); i.hasNext(); ) {
            sb.append(i.next()).append('\n');
        }
        out.write(sb.toString().getBytes("UTF-8"));
        out.flush();
    }

    /**
     * Writes the lines logged since the last flush and forgets them.
     */
    synchronized void flushTo(OutputStream out) {
        PrintStream print = new PrintStream(out);
        for (Iterator i = unflushed.iterator(); i.hasNext(); ) {
            print.println(i.next());
        }
        print.flush();
        unflushed.clear();
    }
}
