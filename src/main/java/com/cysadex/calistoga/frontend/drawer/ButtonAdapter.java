package com.cysadex.calistoga.frontend.drawer;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cysadex.calistoga.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Version of BaseAdapter that works with a CalistogaGridView to populate the
 * grid's cells with CalistogaButtons.
 * 
 */
public final class ButtonAdapter extends BaseAdapter {
    /** The list of CalistogaButtons that will populate the grid */
    private List buttons = new ArrayList();

    /** The current Context */
    private Context context;

    /**
     * Constructor
     * 
     * @param c
     *            The current Context
     */
    public ButtonAdapter(final Context c) {
        this.context = c;
    }

    /**
     * Sets the buttons in the Adapter
     * 
     * @param buttonList
     *            The List of CalistogaButtons that make up the grid cells
     */
    public final void setButtons(final List buttonList) {
        // The list is stored as given and observers are not notified. CalistogaGridView sets the
        // adapter again afterwards so the grid reloads.
        this.buttons = buttonList;
    }

    /**
     * @return The number of buttons that are in the Adapter
     */
    @Override
    public final int getCount() {
        return this.buttons.size();
    }

    /**
     * @param index
     *            The index in the Adapter
     * @return The CalistogaButton at the given index
     */
    @Override
    public final Object getItem(final int index) {
        return this.buttons.get(index);
    }

    /**
     * @param index
     *            The index in the Adapter
     * @return The 'ID' - in this case, just the index in the list
     */
    @Override
    public final long getItemId(final int index) {
        // Ids are list positions, so they change whenever the list changes.
        return index;
    }

    /**
     * Returns the View (i.e. the CalistogaButton) at the given index
     * 
     * @param position
     *            The index in the Adapter to get the View for
     * @param convertView
     *            Unused, just to comply with interface
     * @param parent
     *            Unused, just to comply with interface
     * @return The View to display
     */
    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        // The buttons are themselves Views, and the same instance is returned for a position every
        // time. A View can only have one parent, so a button belongs in one grid at a time.
        return (View) this.buttons.get(position);
    }

    /**
     * @see android.widget.Adapter#unregisterDataSetObserver(android.database.DataSetObserver)
     */
    @Override
    public final void unregisterDataSetObserver(final DataSetObserver observer) {
        Logger.verbose("ButtonAdapter", "unregisterDataSetObserver");
        // A null observer is skipped rather than passed to the base class.
        if (observer != null) {
            Logger.verbose("ButtonAdapter", "Observer is not null so calling super.unregisterDataSetObserver");
            super.unregisterDataSetObserver(observer);
        }
    }
}
