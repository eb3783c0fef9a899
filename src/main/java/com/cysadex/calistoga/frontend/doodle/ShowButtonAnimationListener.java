/*
 * Listener for the send button's fade-in animation. It makes the button visible when the animation
 * ends, so the shown state outlasts the fade. Start and repeat need no action.
 */
package com.cysadex.calistoga.frontend.doodle;

import android.view.animation.Animation;
import android.widget.Button;

final class ShowButtonAnimationListener implements Animation.AnimationListener {
    private DoodleController controller;
    private Button button;

    ShowButtonAnimationListener(DoodleController controller, Button button) {
        this.controller = controller;
        this.button = button;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        button.setVisibility(Button.VISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
