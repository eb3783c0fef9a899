package com.cysadex.calistoga.frontend.without;

import com.cysadex.calistoga.util.Logger;

/**
 * Finishes the slide-up text once its grow reports done.
 */
final class SlideUpGrowListener implements GrowListener {

    private SlideUpText text;

    SlideUpGrowListener(SlideUpText text) {
        this.text = text;
    }

    @Override
    public final void onGrown() {
        Logger.verbose("SlideUpText", "onGrown");

        text.finish();
    }

}
