package com.fenreto.android.logcollector;

import android.app.Application;

/**
 * Holds the line separator used when writing the log.
 */
public class App extends Application {
  
  /**
   * Appended after each logcat line written to the device log.
   */
  public static final String LINE_SEPARATOR = System.getProperty("line.separator");

  
}
