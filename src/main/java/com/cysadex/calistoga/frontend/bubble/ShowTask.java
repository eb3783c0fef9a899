package com.cysadex.calistoga.frontend.bubble;

import com.cysadex.calistoga.util.Logger;

final class ShowTask implements Runnable {
    
    private BubblePopup popup;
    
    ShowTask(BubblePopup controller) {
        popup = controller;
    }

    @Override
    public final void run() {
        // Don't show if closed or the anchor isn't attached to a window
        if (popup.closed) {
            Logger.verbose("Bubble", "Don't show - closed " + popup.key);
            return;
        }
        // showAsDropDown needs the anchor's window token; without it, the task returns and does
        // not retry.
        if (popup.anchor.getWindowToken() == null) {
            Logger.verbose("Bubble", "No window token " + popup.key);
            return;
        }
        
        // Convert the y-offset from device-independent pixels to pixels
        float density = popup.context.getResources().getDisplayMetrics().density;
        int yoff = popup.getContentView().getPaddingTop();
        // Removes the content's top padding. For example, verticalOffset 5 at density 2 with 20 px
        // padding gives 10 - 20 = -10.
        int y = (int)(density * popup.verticalOffset) - yoff;

        // Show the popup as a drop down from the centre of the anchor
        Logger.verbose("Bubble", "Showing " + popup.key);
        // Offsets by half the anchor's width and up by half its height, so the bubble starts from
        // the anchor's centre.
        popup.showAsDropDown(popup.anchor, popup.anchor.getWidth() / 2,
                -(popup.anchor.getHeight() / 2) + y);
        
        // isAboveAnchor is known only after showing.
        popup.bubbleView.setAboveAnchor(popup.isAboveAnchor());
    }
}
