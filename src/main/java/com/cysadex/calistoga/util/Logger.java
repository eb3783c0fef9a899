/*
 * Sends each message to the in-memory LogBuffer and to the Android log at the chosen level. Every
 * public method goes through printLog, and the Throwable overloads first add a newline and the
 * stack trace to the message.
 */
package com.cysadex.calistoga.util;

import android.util.Log;

/**
 * Utility class for logging.
 *
 *
 */
final public class Logger {
    private static final LogBuffer logSink = LogBuffer.getInstance();

    private static int printLog(int level, String tag, String msg) {
        // String.valueOf turns a null message into the text null, so neither sink receives null.
        logSink.append(level, tag, String.valueOf(msg));
        return Log.println(level, tag, String.valueOf(msg));
    }

    private static int printLogWithStack(int level, String tag, String msg, Throwable t) {
        // The trace is joined to the message as one entry, so both sinks keep message and trace
        // together.
        return printLog(level, tag, new StringBuilder(String.valueOf(msg)).
                append('\n').append(Log.getStackTraceString(t)).toString());
    }

    public static void verbose(String tag, String msg) {
        printLog(Log.VERBOSE, tag, msg);
    }
    public static void verbose(String tag, String msg, Throwable t) {
        printLogWithStack(Log.VERBOSE, tag, msg, t);
    }
    public static void info(String tag, String msg) {
        printLog(Log.INFO, tag, msg);
    }
    public static void info(String tag, String msg, Throwable t) {
        printLogWithStack(Log.INFO, tag, msg, t);
    }
    public static void error(String tag, String msg) {
        printLog(Log.ERROR, tag, msg);
    }
    public static void error(String tag, String msg, Throwable t) {
        printLogWithStack(Log.ERROR, tag, msg, t);
    }
    public static void debug(String tag, String msg) {
        printLog(Log.DEBUG, tag, msg);
    }
    public static void debug(String tag, String msg, Throwable t) {
        printLogWithStack(Log.DEBUG, tag, msg, t);
    }
    public static void warning(String tag, String msg) {
        printLog(Log.WARN, tag, msg);
    }
    public static void warning(String tag, String msg, Throwable t) {
        printLogWithStack(Log.WARN, tag, msg, t);
    }
}
