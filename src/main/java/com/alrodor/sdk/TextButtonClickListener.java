package com.alrodor.sdk;

import android.content.Context;
import android.content.Intent;
import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Gives key-press haptic feedback, then starts the SHOW_TEXT_SENDER intent that AlrodorTextButton
 * resolved before attaching this listener.
 */
final class TextButtonClickListener implements View.OnClickListener {
    
    private final Context context;
    
    private final Intent intent;
    
    private AlrodorTextButton owner;
    
    TextButtonClickListener(AlrodorTextButton owner, Context context, Intent intent) {
        this.owner = owner;
        this.context = context;
        this.intent = intent;
    }
    
    @Override
    public final void onClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        context.startActivity(intent);
    }
    
}
