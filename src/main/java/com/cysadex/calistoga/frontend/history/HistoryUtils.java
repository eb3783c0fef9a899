/*
 * Holds static helpers shared by the history lists: place a call to a number, or open
 * WithoutActivity in messaging mode for it.
 */
package com.cysadex.calistoga.frontend.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cysadex.calistoga.frontend.without.WithoutActivity;
import com.cysadex.calistoga.util.Logger;

/**
 * Utility methods used both by the list of entries in History
 * and by the list of interactions with a particular contact.
 */
public class HistoryUtils extends Activity
{

  private HistoryUtils()
  {
    
  }

  protected static void call(Context context, String remoteNumber)
  {
    // A tel: URI with ACTION_CALL dials straight away. Any exception, such as one from a missing
    // permission or no handling app, is logged and swallowed.
    try
    {
      Intent callIntent = new Intent(Intent.ACTION_CALL);
      callIntent.setData(Uri.parse("tel:" + remoteNumber));
      context.startActivity(callIntent);
    }
    catch(Exception e)
    {
      Logger.error("HistoryUtils", "Failed to invoke call", e);
    }
  }

  protected static void sendMessage(Context context, String remoteNumber)
  {
    // Exceptions from startActivity are not caught here, so the caller must decide how to handle
    // them.
    final Intent messageIntent = new Intent(context, WithoutActivity.class);

     messageIntent.putExtra("com.alrodor.remote_number", remoteNumber);
     messageIntent.putExtra("in-app_launch",true);
     context.startActivity(messageIntent);
  }

}
