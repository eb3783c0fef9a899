/*
 * Chains PageStateManager's text change: when the fade-out ends it sets the new text and starts
 * the fade-in, so the text swaps while hidden.
 */
package com.cysadex.calistoga.frontend.activate;

import android.view.animation.Animation;
import android.widget.TextView;

final class TextFadeListener implements Animation.AnimationListener {

    private PageStateManager owner;

    private TextView view;

    private String text;

    /**
     * The fade-in to start next, not the finished fade-out that onAnimationEnd receives.
     */
    private Animation animation;

    TextFadeListener( PageStateManager owner, TextView view, String text, Animation animation ) {
        this.owner = owner;
        this.view = view;
        this.text = text;
        this.animation = animation;
    }

    public final void onAnimationEnd( android.view.animation.Animation animation ) {
        view.setText( text );
        view.startAnimation( this.animation );
    }

    public final void onAnimationRepeat( android.view.animation.Animation animation ) {

    }

    public final void onAnimationStart( android.view.animation.Animation animation ) {

    }
}
