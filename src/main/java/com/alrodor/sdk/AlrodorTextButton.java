/*
 * Frame layout that shows an inflated text button only when some activity handles the
 * com.alrodor.SHOW_TEXT_SENDER action, and otherwise hides itself with GONE. All three
 * constructors pass the context to initView after the superclass setup.
 */
package com.alrodor.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class AlrodorTextButton extends FrameLayout {
    
    public AlrodorTextButton(Context context) {
        super(context);
        initView(context);
    }
    
    public AlrodorTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    public AlrodorTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    private void initView(final Context context) {
        final Intent textSender = new Intent("com.alrodor.SHOW_TEXT_SENDER");
        
        // isInEditMode lets layout tools render the button even though no handler is present
        // there; resolveActivity returns null when nothing matches.
        if (isInEditMode() || textSender.resolveActivity(context.getPackageManager()) != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot true adds the inflated views as children of this frame.
            inflater.inflate(LayoutIds.textButtonLayout, this, true);
            
            // The listener gets the same intent that was just resolved.
            findViewById(WidgetIds.textButton).setOnClickListener(
                    new TextButtonClickListener(this, context, textSender));
        } else {
            // No activity handles the action, so hide the button.
            setVisibility(View.GONE);
        }
    }
    
}
