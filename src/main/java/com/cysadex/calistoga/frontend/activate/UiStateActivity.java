package com.cysadex.calistoga.frontend.activate;

import android.os.Bundle;

import com.cysadex.calistoga.analytics.AnalysedActivity;

/**
 * A class for creating activities that contain UI state (such as listeners). Note that users of this class
 * should use a {@link ActivityContextWrapper} rather than the Activity context. This is created in the {@link #onCreate(Bundle)}
 * method of this class, so it is not available in constructors.
 *
 */
public class UiStateActivity extends AnalysedActivity {
  private static ActivateConstants stateTracker = new ActivateConstants();

  protected ActivityContextWrapper activityContext;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // activityContext is null until this line, so subclasses must call super.onCreate before using
    // it.
    activityContext = new ActivityContextWrapper(this);
  }

}
