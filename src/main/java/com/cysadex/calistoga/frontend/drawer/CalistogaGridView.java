package com.cysadex.calistoga.frontend.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import java.util.List;

/**
 * A simple extension of the GridView which takes a List of Buttons to populate
 * the grid cells with
 */
public class CalistogaGridView extends GridView {
    /** The adapter that populates the grid */
    private ButtonAdapter buttonAdapter;

    /**
     * Constructor - Creates an instance of the grid view, and appends a default
     * ButtonAdapter
     * to the view.
     * 
     * @param context
     *            The current Context
     */
    public CalistogaGridView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The adapter is created once here. setButtonList swaps its list but keeps the same adapter.
     */
    public CalistogaGridView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.buttonAdapter = new ButtonAdapter(context);
        this.setAdapter(this.buttonAdapter);
    }

    /**
     * Set the grid buttons with the buttons in the provided list
     * 
     * @param buttonList
     *            The list of Buttons to render in the grid
     */
    public void setButtonList(List buttonList) {
        this.buttonAdapter.setButtons(buttonList);
        // ButtonAdapter.setButtons does not notify observers. Setting the adapter again makes the
        // grid reload from the new list.
        this.setAdapter(this.buttonAdapter);
    }
}
