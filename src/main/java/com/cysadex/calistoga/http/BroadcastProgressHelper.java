package com.cysadex.calistoga.http;

import android.content.Context;
import android.content.Intent;

import com.cysadex.calistoga.util.Logger;

/**
 * Helper class to manage progress notifications using broadcasts.
 *
 * The basic usage of this class is be to construct it with the total number of bytes expected,
 * add bytes to it as they arrive, and ensure completion.
 */
public abstract class BroadcastProgressHelper extends ProgressHelper
{
  private int seqNo;
  private String fileName;

  public BroadcastProgressHelper(final Context context, final long total)
  {
    super(context, total);
    // -1 means no sequence number has been given yet.
    this.seqNo = -1;
    // Calls the base onStart directly because this class overrides it with a no-op. fileName is
    // still null in this first broadcast.
    super.onStart();
  }

  public BroadcastProgressHelper(final Context context, final long total, int seqNo)
  {
    super(context, total);
    Logger.verbose("BroadcastProgressHelper", "seq no is" + seqNo);
    this.seqNo = seqNo;
    super.onStart();
  }

  @Override
  protected void onStart()
  {
    // Does nothing: the constructors send the first progress once the sequence number is set.
  }

  /** Report that an error occurred while transferring this file */
  @Override
  protected void onError(Exception e)
  {
    // The exception travels as a Serializable extra together with the sequence number.
    final Intent intent =
        new Intent(getBroadcastAction())
            .putExtra("exception", e)
            .putExtra("seqno", seqNo);
    context.sendBroadcast(intent);
  }
  
  /**
   * Sets the sequence number and file name and broadcasts at once, without the throttle.
   */
  public void begin(String fileName, int seqNo)
  {
    this.seqNo  = seqNo;
    this.fileName = fileName;
    notifyProgress();
  }

  @Override
  protected void notifyProgress()
  {
    final Intent intent =
        new Intent(getBroadcastAction())
            .putExtra("maximum", this.getMaximum())
            .putExtra("progress", this.getProgress())
            .putExtra("seqno", seqNo)
            .putExtra("filename", fileName);
    context.sendBroadcast(intent);
  }
  
  protected abstract String getBroadcastAction();
}
