/*
 * Renders each UpgradeItem as a row showing the product's description and, when purchased equals
 * 1, a purchased indicator. Rows come from the upgrade_item layout.
 */
package com.cysadex.calistoga.frontend.upgrade;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alrodor.client.R;

import java.util.List;

/**
 * An adapter implementation for use with the upgrade list - holds the relevant 
 * view information for each element in the list.
 */
final class UpgradeListAdapter extends ArrayAdapter {
    private UpgradeActivity activity;

    public UpgradeListAdapter(UpgradeActivity activity, Context context, int defres, int textres, List list) {
        super(context, R.layout.upgrade_item, R.id.description, list);
        this.activity = activity;
    }

    @Override
    public final View getView(int position, View v, ViewGroup parent) {
        // A recycled row is reused when one is passed in, and a new one is inflated only when none
        // is given.
        if (v == null) {
            v = View.inflate(activity, R.layout.upgrade_item, null);
        }

        UpgradeItem item = (UpgradeItem) getItem(position);

        TextView text = (TextView) v.findViewById(R.id.description);
        TextView state = (TextView) v.findViewById(R.id.state);

        text.setText(item.product.getDescriptionRes());
        if (item.purchased == 1) {
            state.setText(R.string.inapp_purchased_indicator);
        }
        else {
            // The indicator is cleared explicitly because a recycled row may still show it from a
            // purchased item.
            state.setText("");
        }

        return v;
    }
}
