package com.cysadex.calistoga.frontend.drawer;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Version of BaseAdapter that works with a Gallery to paginate a set of
 * CalistogaButtons.
 */
public final class GalleryAdapter extends BaseAdapter {
    /** The Views to display, one per page */
    private List pageViews = new ArrayList();

    /** The buttons that make up the Grid View */
    private List buttons = new ArrayList();

    /** The current Context */
    private Context context;

    /**
     * Constructor
     * 
     * @param c
     *            The current Context
     */
    public GalleryAdapter(Context c) {
        this.context = c;
    }

    /**
     * Takes the current buttons and makes pages out of them
     */
    private void repaginate() {
        Logger.verbose("GalleryAdapter", "Paginating...");
        this.pageViews.clear();
        CalistogaGridView grid;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        List pageButtons;
        // Six buttons per page. 14 buttons give pages [0,6), [6,12) and [12,14), so three pages
        // and two buttons on the last. An empty list gives no pages.
        for (int i = 0; i * 6 < this.buttons.size(); i++) {
            int j = i * 6;
            int k = Math.min(this.buttons.size(), j + 6);
            pageButtons = new ArrayList();

            // Copy the buttons out, because a subList view becomes invalid once the backing list
            // changes structurally.
            for (CalistogaButton b : (List<CalistogaButton>) this.buttons.subList(j, k)) {
                pageButtons.add(b);
            }
            // Every repagination builds new grids, and the previous ones are dropped.
            grid = (CalistogaGridView) inflater.inflate(R.layout.grid, null);
            grid.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
            grid.setButtonList(pageButtons);
            this.pageViews.add(grid);
        }
        // Observers such as the Gallery then query getCount and getView again.
        this.notifyDataSetChanged();
    }

    /**
     * Clears the current buttons and pages
     */
    public final void clear() {
        // Observers are not notified here. They see the change only at the next repagination.
        this.pageViews.clear();
        this.buttons.clear();
    }

    /**
     * Adds a new CalistogaButton to the Adapter at the given index
     * 
     * @param index
     *            The index to place the button at
     * @param b
     *            The CalistogaButton to add
     */
    public final void insertButton(final int index, final CalistogaButton b) {
        Logger.verbose("GalleryAdapter", "Inserting button " + b + " at location " + index);
        // index must be between 0 and the list size inclusive; List.add throws otherwise.
        this.buttons.add(index, b);
        this.repaginate();
    }

    /**
     * Adds the button to the end of the buttons currently in the Adapter
     * 
     * @param b
     *            The CalistogaButton to add
     */
    public final void addButton(final CalistogaButton b) {
        Logger.verbose("GalleryAdapter", "Adding button: " + b);
        this.buttons.add(b);
        this.repaginate();
    }

    /**
     * Sets a new List of CalistogaButtons for the Adapter
     * 
     * @param buttonList
     *            The List of CalistogaButtons to set
     */
    public final void setButtons(List buttonList) {
        Logger.verbose("GalleryAdapter", "Setting button list");
        // The caller's list is kept, not copied. Later adds and removes here change that same
        // list.
        this.buttons = buttonList;
        this.repaginate();
    }

    /**
     * Checks whether the page is filled with six non-blank buttons
     * 
     * @param page
     *            The page to check
     * @return true if all six CalistogaButtons in the page are non-blank
     */
    public final boolean isPageFull(int page) {
        boolean isFull = false;
        // Both ends are clamped, so a page past the end gives an empty range and returns false.
        // With 8 buttons, page 1 covers [6,8).
        int startInd = Math.min(page * 6, this.buttons.size());
        int endInd = Math.min((page + 1) * 6, this.buttons.size());
        int notBlank = 0;

        for (CalistogaButton p : (List<CalistogaButton>) this.buttons.subList(startInd, endInd)) {
            if (!p.isBlank()) {
                notBlank++;
            }
        }
        // A last page with fewer than six buttons can never count as full.
        if (notBlank == 6) {
            isFull = true;
        }

        return isFull;
    }

    /**
     * Replaces a button with another button
     * 
     * @param button
     *            The button to replace
     * @param newButton
     *            The button to replace button with
     * @return boolean indicating whether the replacement took place
     */
    public final boolean replaceButton(final CalistogaButton button, final CalistogaButton newButton) {
        Logger.verbose("GalleryAdapter", "Replacing button " + button + " with " + newButton);
        boolean result = false;
        // indexOf matches by equals, and only the first match is replaced.
        int index = this.buttons.indexOf(button);
        if (index == -1) {
            result = false;
        } else {
            this.buttons.set(index, newButton);
            this.repaginate();
            result = true;
        }
        return result;
    }

    /**
     * Gets the first CalistogaButton on the given page that is blank, or null
     * if all buttons on that page are not blank
     * 
     * @param pageNum
     *            The page num to search
     * @return The blank CalistogaButton, or null if not found
     */
    public final CalistogaButton getSelectedButtonOnPage(int pageNum) {
        CalistogaButton result = null;
        // pageNum must name an existing page. The end is clamped, so a last page with fewer than
        // six buttons is searched as far as it goes.
        List bs = this.buttons.subList(pageNum * 6, Math.min((pageNum + 1) * 6, this.buttons.size()));
        for (Iterator i = bs.iterator(); i.hasNext();) {
            CalistogaButton b = (CalistogaButton) i.next();
            if (b.isBlank()) {
                result = b;
                break;
            }
        }
        return result;
    }

    /**
     * Gets the CalistogaButtons currently in the Adapter
     * 
     * @return The List of CalistogaButtons
     */
    public final List getButtons() {
        return this.buttons;
    }

    /**
     * Removes a button from the Adapter, and repaginates
     * 
     * @param b
     *            The CalistogaButton to remove from the Adapter.
     */
    public final void removeButton(final CalistogaButton b) {
        Logger.verbose("GalleryAdapter", "Removing button " + b);
        // Removes the first equal button. Repagination runs even when nothing was removed.
        this.buttons.remove(b);
        this.repaginate();
    }

    /**
     * Gets the number of pages up to and including the last page that contains
     * a button that isn't blank.
     * 
     * @return The index of the last page that contains a real button, plus one
     */
    public final int getLastUnselectedPage() {
        // Starts at 0, so a list with no non-blank button still reports one page.
        int lastUnselected = 0;
        for (int i = 0; i < this.buttons.size(); i++) {
            if (!((CalistogaButton) this.buttons.get(i)).isBlank()) {
                lastUnselected = i;
            }
        }

        // Integer division already floors. A last non-blank button at index 13 gives 13 / 6 = 2,
        // plus one, so 3.
        return (int) Math.floor(lastUnselected / 6)+1;
    }

    /**
     * Checks if the List of CalistogaButtons in the Adapter contains the
     * CalistogaButton that's passed in.
     * 
     * @param b
     *            The CalistogaButton to check
     * @return true if this Button is in the Adapter list.
     */
    public final boolean containsButton(final CalistogaButton b) {
        return this.buttons.contains(b);
    }

    /**
     * Index of the button within the CalistogaButtons List
     * 
     * @param button
     *            The CalistogaButton to search for
     * @return The index of the button, or -1 if it was not found
     */
    public final int indexOfButton(final CalistogaButton button) {
        return this.buttons.indexOf(button);
    }

    /**
     * Get the first Blank CalistogaButton encountered
     * 
     * @return The first Blank CalistogaButton, or null if none found
     */
    public final CalistogaButton getSelectedButton() {
        CalistogaButton result = null;
        for (Iterator i = this.buttons.iterator(); i.hasNext();) {
            CalistogaButton b = (CalistogaButton) i.next();
            if (b.isBlank()) {
                result = b;
                break;
            }
        }
        return result;
    }

    /**
     * The page that the given button is on
     * 
     * @param button
     *            The CalistogaButton to search for
     * @return The index of the page this button is on
     */
    public final int pageOfButton(final CalistogaButton button) {
        // Index 7 gives page 1. A button that is not found has index -1, and -1 / 6 is 0, so it
        // reports page 0.
        return (int) Math.floor(this.buttons.indexOf(button) / 6);
    }

    /**
     * Gets the count of Views (Pages) for this Adapter
     * 
     * @return The size of the pageViews List.
     */
    @Override
    public final int getCount() {
        // This counts pages, not buttons.
        return this.pageViews.size();
    }

    /**
     * Gets the View at the given page
     * 
     * @param idx
     *            The index to lookup
     * @return The View at this index
     */
    @Override
    public final Object getItem(int idx) {
        return this.pageViews.get(idx);
    }

    /**
     * @param idx
     * @return The index when supplied index is passed in.
     */
    @Override
    public final long getItemId(int idx) {
        return idx;
    }

    /**
     * Get the View (Page) that is at the given index
     * 
     * @param position
     *            The position of the View to find
     * @param convertView
     *            Unused, just to comply with interface
     * @param parent
     *            Unused, just to comply with interface
     * @return The CalistogaGridView (Page) that contains at most 6
     *         CalistogaButtons
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored. Each position always returns the grid built during pagination.
        return (View) this.pageViews.get(position);
    }

    /**
     * Unregisters the observer, if it is not null
     * 
     * @see android.widget.Adapter#unregisterDataSetObserver(android.database.DataSetObserver)
     */
    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer) {
        Logger.verbose("GalleryAdapter", "unregisterDataSetObserver");
        // A null observer is skipped rather than passed to the base class.
        if (observer != null) {
            Logger.verbose("GalleryAdapter", "Observer is not null so calling super.unregisterDataSetObserver");
            super.unregisterDataSetObserver(observer);
        }
    }

}
