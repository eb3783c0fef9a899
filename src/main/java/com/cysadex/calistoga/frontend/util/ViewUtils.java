package com.cysadex.calistoga.frontend.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Class of static functions that can be re-used throughout the application
 *
 */
public final class ViewUtils
{

  /**
   * Clear the presence of any system drawables (background / image drawable)
   * from view element and all of its descendants.
   *
   */
  public static void nullViewDrawablesRecursive(View view)
  {
    // A null view is ignored, so the whole call does nothing.
    if (view != null)
    {
      try
      {
        // Children are cleared before the view itself. A view that is not a ViewGroup fails this
        // cast, and the exception is caught so the background is still cleared below.
        ViewGroup viewGroup = (ViewGroup)view;
        int childCount = viewGroup.getChildCount();
        for (int index = 0; index < childCount; index++)
        {
          nullViewDrawablesRecursive(viewGroup.getChildAt(index));
        }
      }
      catch (Exception e)
      {
        // Not a ViewGroup; no children to clear
      }

      try
      {
        view.setBackgroundDrawable(null);
      }
      catch (Exception e)
      {
        // Can't do anything here
      }

      // Only an ImageView also has its image drawable cleared. Any other view fails the cast and
      // keeps only the background clearing above.
      try
      {
        ImageView imageView = (ImageView)view;
        imageView.setImageDrawable(null);
        imageView.setBackgroundDrawable(null);
      }
      catch (Exception e)
      {
        // Not an ImageView
      }
    }
  }

}
