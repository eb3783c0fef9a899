package com.cysadex.calistoga.frontend.without;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that tells a GrowListener when it has grown taller, e.g. because a new history entry
 * was added below a wrap_content list. The first sizing (from zero height) does not count.
 */
public class ListViewResize extends ListView
{
  private GrowListener growListener;

  public ListViewResize(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  /**
   * Set the listener told when the list has grown, or null for none.
   */
  public final void setGrowListener(GrowListener listener)
  {
    growListener = listener;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    if (growListener != null && oldh > 0 && h > oldh)
    {
      growListener.onGrown();
    }
  }
}
