package com.cysadex.calistoga.frontend;

import com.cysadex.calistoga.frontend.bubble.BubbleManager;

/**
 * Listens for ad events of a RemovableAdView.
 */
final class RemovableAdListener implements com.google.ads.b {
    /**
     * The AdView this instance listens to
     */
    private RemovableAdView adView;

    /**
     * Constructor
     * 
     * @param adView
     *            the AdView this instance listens to
     */
    RemovableAdListener(RemovableAdView adView) {
        this.adView = adView;
    }

    /**
     * Refreshes the bubble positions.
     */
    @Override
    public final void a() {
        // The stored adView is not read here. Each a() callback recomputes all bubble positions.
        BubbleManager.refreshPositions();
    }

}
