package com.cysadex.calistoga.http;

import android.content.Context;

/**
 * The helper class for telling clients about ongoing download progress.
 * 
 * We dutifully report to the client, via a download progress broadcast, the
 * number of bytes downloaded so far (so that we can draw a progress bar, for
 * example).
 * 
 */
public final class DownloadProgressHelper extends BroadcastProgressHelper
{

  /**
   * The sequence number is included in every broadcast from the first one.
   */
  public DownloadProgressHelper(final Context context, final long total, final int seqNo)
  {
    super(context, total, seqNo);
  }
  
  @Override
  protected String getBroadcastAction()
  {
    // Receivers must filter on exactly this action string.
    return "com.alrodor.DOWNLOAD_PROGRESS_BROADCAST";
  }
}
