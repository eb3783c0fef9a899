/*
 * Wraps the progress_block layout as a view. Every constructor inflates it into this layout,
 * setMax and setProgress forward to its ProgressBar, and click listeners go to its cancel button
 * rather than to the whole block.
 */
package com.cysadex.calistoga.frontend.without;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alrodor.client.R;

public class ProgressBlock extends RelativeLayout
{
  public ProgressBlock(Context context)
  {
    super(context);
    inflateLayout(context);
  }
  
  public ProgressBlock(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    inflateLayout(context);
  }

  public ProgressBlock(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    inflateLayout(context);
  }

  private void inflateLayout(Context context)
  {
    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.progress_block, this, true);
  }
  
  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    // progressBar stays null until this runs, so setMax and setProgress only work after inflation
    // has finished.
    progressBar = (ProgressBar)findViewById(R.id.progress_bar);
  }
  
  // Progress Methods - These just delegate to the ProgressBar
  
  public void setMax(int max)
  {
    progressBar.setMax(max);
  }
  
  public void setProgress(int progress)
  {
    progressBar.setProgress(progress);
  }
  
  // We don't care about setting onClickListener for the whole view;
  // Only for the button, R.id.progress_cancel.
  @Override
  public void setOnClickListener(View.OnClickListener l)
  {
      // The block itself never receives the listener; only the progress_cancel view reacts, and
      // this throws if the layout lacks that id.
      findViewById(R.id.progress_cancel).setOnClickListener(l);
  }
  
  private ProgressBar progressBar;
}
