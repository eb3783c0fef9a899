/*
 * Fades the send button out when a touch on the doodle view goes down, and fades it back in on any
 * other action. It uses the two animations that DoodleController creates in setUp.
 */
package com.cysadex.calistoga.frontend.doodle;

import android.view.MotionEvent;
import android.widget.Button;

final class ButtonTouchListener implements TouchUpDownListener {
    private DoodleController controller;
    private Button button;

    ButtonTouchListener(DoodleController controller, Button button) {
        this.controller = controller;
        this.button = button;
    }

    @Override
    public final void onTouchUpDown(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            button.startAnimation(controller.fadeOutAnimation);
        } else {
            button.startAnimation(controller.fadeInAnimation);
        }
    }
}
