package com.fenreto.android.logcollector;

import android.app.Application;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.service.feature.FeatureManager;

/**
 * Holds the line separator used when writing the log, and sets up, once per process, what the
 * screens and services read from the start: the feature manager and analytics.
 */
public class App extends Application {
  
  /**
   * Appended after each logcat line written to the device log.
   */
  public static final String LINE_SEPARATOR = System.getProperty("line.separator");

  @Override
  public void onCreate() {
    super.onCreate();
    // The feature database opens in the background, so its products are read by the time a
    // purchase screen opens; events of a call made before any screen opens are kept too.
    FeatureManager.init(this);
    Analytics.setUp(this);
  }
}
