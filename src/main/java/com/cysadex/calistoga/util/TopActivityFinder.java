/*
 * Returns the class name of the top activity in the first task that
 * ActivityManager.getRunningTasks reports, asking for at most one task.
 */
package com.cysadex.calistoga.util;

import android.app.ActivityManager;
import android.content.Context;

public final class TopActivityFinder
{

  private final ActivityManager activityManager;

  public TopActivityFinder(Context context)
  {
    activityManager =
        (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
  }

  public final String getTopActivityClassName()
  {
    return activityManager.getRunningTasks(1).get(0)
        .topActivity.getClassName();
  }
}
