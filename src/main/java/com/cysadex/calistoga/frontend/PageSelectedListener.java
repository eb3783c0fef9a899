/*
 * Keeps the popup drawer's page indicator in step with a selector. Each selection records an
 * analytics event and then moves the indicator to the selected position; clearing the selection
 * does nothing.
 */
package com.cysadex.calistoga.frontend;

import android.view.View;
import android.widget.AdapterView;

import com.cysadex.calistoga.analytics.Analytics;

final class PageSelectedListener implements AdapterView.OnItemSelectedListener {
    private PopupService service;

    PageSelectedListener(PopupService service) {
        this.service = service;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
        Analytics.trackEvent("User switched pages in the drawer", new Object[] { "context", "popup" });
        service.pageIndicator.gotoPage(position);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapter) {
    }
}
