/*
 * Image view that sets its own click and long-click listeners, each given this view, from all
 * three constructors, so it behaves the same whether it is built in code or inflated from a
 * layout.
 */
package com.cysadex.calistoga.frontend;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BuiltOnImageView extends ImageView
{
    int pendingClicks;
    long lastClickTime;

    public BuiltOnImageView(Context context)
    {
        super(context);
        initListeners();
    }

    public BuiltOnImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initListeners();
    }

    public BuiltOnImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initListeners();
    }

    private void initListeners()
    {
        setOnClickListener(new BuiltOnClickListener(this));
        setOnLongClickListener(new BuiltOnLongClickListener(this));
    }
}
