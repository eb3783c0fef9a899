/*
 * Registers one sub-binder for each of four columns. They share contactInfoCache, which maps each
 * remote number to its ContactInfo.
 */
package com.cysadex.calistoga.frontend.history;

import android.content.Context;

import java.util.HashMap;

final class HistoryViewBinder extends DelegatingViewBinder
{
  Context context;
  HashMap contactInfoCache;

  public HistoryViewBinder(Context answerWithCallActivity, String[] columnNames)
  {
    super(answerWithCallActivity, columnNames);
    
    context = answerWithCallActivity;
    this.contactInfoCache = new HashMap();
    
    // Any of these names absent from the cursor's columns is ignored by bindColumn.
    bindColumn("contactPicture", new PictureBinder(this));
    bindColumn("contactName", new NameBinder(this));
    bindColumn("remoteNumber", new RemoteNumberBinder(this));
    bindColumn("latestEntry", new LatestEntryBinder(this));
  }
}
