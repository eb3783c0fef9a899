/*
 * Listener for the send button's fade-out animation. It makes the button invisible when the
 * animation ends, so the hidden state outlasts the fade. Start and repeat need no action.
 */
package com.cysadex.calistoga.frontend.doodle;

import android.view.animation.Animation;
import android.widget.Button;

final class HideButtonAnimationListener implements Animation.AnimationListener {
    private DoodleController controller;
    private Button button;

    HideButtonAnimationListener(DoodleController controller, Button button) {
        this.controller = controller;
        this.button = button;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        button.setVisibility(Button.INVISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
