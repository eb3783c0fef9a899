package com.cysadex.calistoga.frontend.upgrade;

import com.cysadex.calistoga.service.feature.Product;

/**
 * An item that can be displayed in the upgrade page list
 */
final class UpgradeItem {
    public Product product;
    /**
     * 1 when already owned, otherwise 0; the adapter shows the purchased label only for 1.
     */
    int purchased;
    private UpgradeActivity activity;

    UpgradeItem(UpgradeActivity activity) {
        this.activity = activity;
    }
}
