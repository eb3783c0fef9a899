package com.cysadex.calistoga.frontend.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * PageIndicator - this is the ImageView that sits in the CalistogaDrawer
 * indicating which page of buttons is being shown
 * 
 */
public class PageIndicator extends LinearLayout {

    // A List of ImageViews whose selected state we will switch, to indicate
    // the current page
    private List pages;

    private Context context;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The layout editor has no page count from an adapter, so a fixed one is used for the
        // preview.
        if (this.isInEditMode()) {
            // Hard-coded number to make up for the lack of number of
            // pages we get when we are displaying in the graphical
            // layout editor.
            this.setPageCount(3);
        }
    }

    /**
     * Changes the page that is marked with the Selected State
     * 
     * @param index
     *            the index of the page to select.
     * @throws IndexOutOfBoundsException
     *             - if index < 0 or >= pageCount, as set in setPageCount
     */
    public final void gotoPage(int index) {
        // setPageCount must have been called first; until then pages is null.
        if (index < 0 || index >= this.pages.size()) {
            Logger.verbose("PageIndicator", "Invalid page passed to gotoPage");
            throw (new IndexOutOfBoundsException());
        }

        // Clear every indicator and then select one, so exactly one is ever selected.
        for (Iterator i = this.pages.iterator(); i.hasNext();) {
            ImageView page = (ImageView) i.next();
            page.setSelected(false);
        }
        ((ImageView) this.pages.get(index)).setSelected(true);
    }

    /**
     * Sets how many pages to indicate at the bottom of the CalistogaDrawer
     * 
     * @param count
     *            The total number of pages to indicate
     */
    public final void setPageCount(int count) {
        // Reusing the list and removing the old views stops indicators from piling up across
        // calls.
        if (this.pages != null) {
            this.removeAllViews();
            this.pages.clear();
        } else {
            this.pages = new ArrayList();
        }

        ImageView img;
        // count must be at least 1, because the first indicator is selected after this loop.
        for (int i = 0; i < count; i++) {
            img = new ImageView(this.context);
            img.setImageDrawable(this.context.getResources().getDrawable(R.drawable.indicator));
            this.addView(img);
            this.pages.add(img);
        }

        ((ImageView) this.pages.get(0)).setSelected(true);
    }
}
