/*
 * Compound swipe control that inflates answer_swipe into itself. Once inflation finishes, it looks
 * up four views and sets touch listeners on the accept and decline targets, each paired with its
 * own destination view. The callbacks passed to setListener are kept in a package-visible field.
 */
package com.cysadex.calistoga.frontend.without;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.alrodor.client.R;

public class DragTrack extends RelativeLayout
{
  public DragTrack(Context context)
  {
    // All constructors chain into the three-argument one, so the layout is inflated exactly once
    // whichever constructor is used.
    this(context, null);
  }

  public DragTrack(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public DragTrack(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.answer_swipe, this, true);
  }
  
  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    acceptTarget = findViewById(R.id.accept_target);
    // If any of the four ids is missing from the layout, inflation fails with
    // IllegalArgumentException before any touch listener is set.
    if (acceptTarget == null)
    {
      throw new IllegalArgumentException("DragTrack should have view with id accept_target");
    }
    declineTarget = findViewById(R.id.decline_target);
    if (declineTarget == null)
    {
      throw new IllegalArgumentException("DragTrack should have view with id decline_target");
    }
    acceptDest = findViewById(R.id.accept_dest);
    if (acceptDest == null)
    {
      throw new IllegalArgumentException("DragTrack should have view with id accept_dest");
    }
    declineDest = findViewById(R.id.decline_dest);
    if (declineDest == null)
    {
      throw new IllegalArgumentException("DragTrack should have view with id decline_dest");
    }
    
    // Each target is dragged towards its destination
    declineTarget.setOnTouchListener(new RightDragDeclineListener(this, declineDest));
    acceptTarget.setOnTouchListener(new LeftDragAcceptListener(this, acceptDest));
  }
  
  public void setListener(ActionCallbacks l)
  {
    listener = l;
  }
  
  private View acceptTarget;
  private View declineTarget;
  private View acceptDest;
  private View declineDest;
  ActionCallbacks listener;
}
