package com.cysadex.calistoga.frontend.upgrade;

import android.os.Bundle;
import android.widget.ListView;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.analytics.AnalysedListActivity;
import com.cysadex.calistoga.service.feature.BillingInterface;
import com.cysadex.calistoga.service.feature.FeatureManager;
import com.cysadex.calistoga.service.feature.Product;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a list of the consumable products that can be purchased using Android
 * Market.
 */
public class UpgradeActivity extends AnalysedListActivity {
    /**
     * Shared with UpgradeListListener, which sends purchase requests through the same instance.
     */
    private BillingInterface billing;
    private UpgradeListListener listListener;

    /*
     * Get our list of consumable products, and add them to the view - also 
     * flag whether this item has already been purchased so the user can see
     * which items they have already bought.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.info("UpgradeActivity", "Created Upgrade Activity");
        super.onCreate(savedInstanceState);

        Analytics.track("In-app purchase activity started");

        setTitle(R.string.inapp_activity_title);
        setContentView(R.layout.upgrade_list);

        ListView listView = getListView();

        List<UpgradeItem> items = new ArrayList<UpgradeItem>();
        FeatureManager featureManager = FeatureManager.init(this);
        // Products owned by the user; a consumable product found here is flagged as purchased.
        Product[] purchasedItems = featureManager.getProducts(1);
        // Only consumable products are listed.
        for (Product product : Product.values()) {
            if (product.isConsumable()) {
                UpgradeItem item = new UpgradeItem(this);
                item.product = product;

                // 0 means not owned and 1 means owned; the adapter shows the purchased label only
                // for 1.
                item.purchased = 0;
                for (Product purchasedItem : purchasedItems) {
                    if (product == purchasedItem) {
                        item.purchased = 1;
                        break;
                    }
                }

                items.add(item);
            }
        }

        listView.setAdapter(new UpgradeListAdapter(this, this,
                         R.layout.upgrade_item, R.id.description, items));

        billing = new BillingInterface(this);
        // The helper is not kept. It shows its own progress and error dialogs, and cancelling
        // either one finishes this activity.
        new BillingInterfaceHelper(this).openBillingInterface(billing);

        listListener = new UpgradeListListener(this, billing, listView);

        listView.setOnItemClickListener(listListener);
    }

    /* 
     * On destruction, remove the list listener as an observer from the billing
     * interface and disconnect.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.info("UpgradeActivity", "Upgrade Activity being destroyed");
        if (billing != null) {
            // Removed whether or not a purchase ever registered the listener.
            BillingInterface.getRequestTracker().deleteObserver(listListener);
            billing.disconnect();
        }
    }
}
