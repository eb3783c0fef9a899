/*
 * When the drawer gallery selects a page, logs an analytics event and moves the page indicator to
 * the same position; clearing the selection does nothing.
 */
package com.cysadex.calistoga.frontend.central;

import android.view.View;
import android.widget.AdapterView;

import com.cysadex.calistoga.analytics.Analytics;

final class PageSelectedListener implements AdapterView.OnItemSelectedListener {
    private ButtonManagerActivity activity;

    PageSelectedListener(ButtonManagerActivity a) {
        activity = a;
    }

    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        Analytics.logEvent("User switched pages in the drawer", "context", "manager");
        activity.pageIndicator.gotoPage(position);
    }

    public final void onNothingSelected(AdapterView parent) {}
}
