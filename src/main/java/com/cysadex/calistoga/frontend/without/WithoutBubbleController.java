package com.cysadex.calistoga.frontend.without;

import com.cysadex.calistoga.frontend.bubble.BubblePopup;
import com.cysadex.calistoga.util.Logger;

/**
 * Remembers whether the bubble should show, so a bubble set later gets that state. Showing
 * refreshes its position; hiding closes it.
 */
final class WithoutBubbleController {

    private WithoutActivity activity;
    private BubblePopup bubble;
    private boolean showing;

    WithoutBubbleController(WithoutActivity activity) {
        this.activity = activity;
    }

    final void refresh() {
        setShow(showing);
    }

    final void setBubble(BubblePopup bubble) {
        this.bubble = bubble;
        refresh();
    }

    /**
     * With no bubble yet, the state is only stored for setBubble.
     */
    final void setShow(boolean show) {
        Logger.verbose("WithoutActivity", "setShow " + show);
        showing = show;
        if (bubble != null) {
            if (show) {
                bubble.refreshPosition();
            } else {
                bubble.close();
            }
        }
    }

}
