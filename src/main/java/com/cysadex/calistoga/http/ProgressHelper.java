package com.cysadex.calistoga.http;

import android.content.Context;
import android.os.SystemClock;

import com.cysadex.calistoga.util.Logger;

/**
 * Helper class to manage progress notifications.
 * 
 * The basic usage of this class is be to construct it with the total number of bytes expected, add
 * bytes to it as they arrive, and ensure completion.
 */
public abstract class ProgressHelper
{
  protected final Context context;
  private final static long PROGRESS_UPDATE_PERIOD = 100; // millis
  private final static long PROGRESS_UPDATE_BYTES = 5000; // bytes
  private long lastUpdateTime;
  private long bytesDone;
  private long total;
  private long lastReportedBytes;
  private boolean finished;

  /**
   * onStart runs here, before any subclass fields are assigned, so overrides must not depend on
   * them.
   */
  public ProgressHelper(final Context context, final long total)
  {
    finished = false;
    this.context = context;
    this.total = total;
    this.lastUpdateTime = SystemClock.uptimeMillis();
    this.lastReportedBytes  = 0;
    onStart();
  }

  /**
   * Tell the client we're maybe doing well.
   */
  private void maybeNotify()
  {
    long now = SystemClock.uptimeMillis();
    Logger.debug("ProgressHelper", "Sending update... " + bytesDone + "/" + total);
    // Reports when the transfer is finished, or when both more than 100 ms and at least 5000 bytes
    // have passed since the last report. For example, 6000 bytes after 50 ms, or 3000 bytes after
    // 500 ms, send nothing.
    if (bytesDone == total || (
        (now - lastUpdateTime > PROGRESS_UPDATE_PERIOD) &&
        (bytesDone - lastReportedBytes >= PROGRESS_UPDATE_BYTES)))
    {
      notifyProgress();
      lastUpdateTime = now;
      lastReportedBytes = bytesDone;
    }
  }

  protected void onStart()
  {
    notifyProgress();
  }

  public final void addProgress(final long progress)
  {
    this.bytesDone += progress;
    maybeNotify();
  }

  /**
   * Report that an error occurred while transferring this file.
   */
  protected abstract void onError(Exception e);

  protected abstract void notifyProgress();

  /**
   * Change the current progress without enforcing and constraints.
   * 
   * You should mostly be using addProgress() instead.
   */
  public final void setProgress(long progress)
  {
    // Sends no notification and does not update the throttle state.
    bytesDone = progress;
  }

  public final void fail(Exception e)
  {
    onError(e);
    // Once finished, complete() sends nothing further.
    finished = true;
  }

  public final void complete()
  {
    // Shrinks total to the bytes actually done, so the equality check in maybeNotify forces a
    // final report. When they already match, nothing is sent here.
    if (!finished && total != bytesDone)
    {
      total = bytesDone;
      maybeNotify();
    }
  }

  public final long getBytesDone()
  {
    return bytesDone;
  }

  public final long getProgress()
  {
    return bytesDone;
  }

  public final long getMaximum()
  {
    return total;
  }
}
