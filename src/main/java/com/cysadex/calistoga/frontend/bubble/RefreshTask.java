package com.cysadex.calistoga.frontend.bubble;

import com.cysadex.calistoga.util.Logger;

final class RefreshTask implements Runnable {
    
    private BubblePopup popup;
    
    RefreshTask(BubblePopup controller) {
        popup = controller;
    }

    @Override
    public final void run() {
        // Reset the position of this window
        if (popup.isShowing()) {
            Logger.verbose("Bubble", "showing - dismiss " + popup.key);
            // Dismissed without animation so it can be shown again at the anchor's new position.
            // This happens even when closed is set.
            popup.dismissWithAnimation(false);
        }
        // Don't show if closed or the anchor isn't attached to a window
        if (popup.closed) {
            Logger.verbose("Bubble", "Don't show - closed " + popup.key);
            return;
        }
        if (popup.anchor.getWindowToken() == null) {
            Logger.verbose("Bubble", "No window token " + popup.key);
            return;
        }
        
        // Convert the y-offset from device-independent pixels to pixels
        float density = popup.context.getResources().getDisplayMetrics().density;
        int yoff = popup.getContentView().getPaddingTop();
        // Same as ShowTask. For example, verticalOffset 5 at density 2 with 20 px padding gives
        // -10.
        int y = (int)(density * popup.verticalOffset) - yoff;

        // Show the popup as a drop down from the centre of the anchor
        Logger.verbose("Bubble", "Showing " + popup.key);
        popup.showAsDropDown(popup.anchor, popup.anchor.getWidth() / 2,
                -(popup.anchor.getHeight() / 2) + y);
        
        // The side may change after moving, so the arrow and the shadow are reset to match.
        popup.bubbleView.setAboveAnchor(popup.isAboveAnchor());
    }
}
