package com.cysadex.calistoga.http;

import android.content.Context;

/**
 * The helper class for telling clients about ongoing upload progress.
 * 
 * We dutifully report to the client, via an upload progress broadcast, the
 * number of bytes uploaded so far (so that we can draw a progress bar, for
 * example).
 * 
 */
public final class UploadProgressHelper extends BroadcastProgressHelper
{
  /**
   * No sequence number, so broadcasts carry -1 until begin() is called.
   */
  public UploadProgressHelper(final Context context, final long total)
  {
    super(context, total);
  }
  
  @Override
  protected String getBroadcastAction()
  {
    // Receivers must filter on exactly this action string.
    return "com.alrodor.UPLOAD_PROGRESS_BROADCAST";
  }
}
