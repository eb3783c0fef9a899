package com.cysadex.calistoga.frontend.activate;

/**
 * Interface for flow pages that can be given to PageStateManager.
 * 
 */
public interface PageState {
    public int getTextId();

    public int getPageId();

    /**
     * PageStateManager compares levels to pick the slide direction and the progress segment.
     */
    public int getLevel();

    public boolean hasParent();

    /**
     * When hasParent is true, this must return a PageState, since PageStateManager.goUp casts it.
     */
    public Object getParent();
}
