package com.cysadex.calistoga.frontend.history;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.QuickContactBadge;
import android.widget.SimpleCursorAdapter;

import com.cysadex.calistoga.util.ContactInfo;

/**
 * Binds the photo badge from the row's remoteNumber column, not from the column index passed in.
 */
final class PictureBinder implements SimpleCursorAdapter.ViewBinder
{
  private HistoryViewBinder binder;

  PictureBinder(HistoryViewBinder binder)
  {
    this.binder = binder;
  }
  
  @SuppressWarnings("synthetic-access")
  @Override
  public final boolean setViewValue(View view, Cursor cursor, int columnIndex)
  {
    ContactInfo info;
    Bitmap bm;
    QuickContactBadge photoBadge;
    
    // Look up the contact info using the remote number of this item.
    String remoteNumber = cursor.getString(cursor.getColumnIndex("remoteNumber"));
    
    // Contact info is cached per remote number.
    if (remoteNumber == null)
    {
      info = null;
    }
    else if (binder.contactInfoCache.containsKey(remoteNumber))
    {
      // The cache is shared with the name and number binders through HistoryViewBinder, so each
      // number is looked up once per binder.
      info = (ContactInfo) binder.contactInfoCache.get(remoteNumber);
    }
    else
    {
      info = new ContactInfo(binder.context, remoteNumber);
      binder.contactInfoCache.put(remoteNumber, info);
    }
    
    bm = info == null ? null : info.loadPhoto();
    photoBadge = (QuickContactBadge)view;  

    // Without a photo the badge image is left unchanged.
    if (bm != null)
    {
      photoBadge.setImageBitmap(bm);
    }
    // Set the URI so that the photo can be quick-viewed
    photoBadge.assignContactUri(info == null ? null : info.getLookupUri());
    // true means the adapter applies no default binding to the badge.
    return true;
  }
}
