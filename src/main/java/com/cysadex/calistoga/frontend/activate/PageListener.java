package com.cysadex.calistoga.frontend.activate;

/**
 * Implement this to be told when PageStateManager changes pages
 * 
 */
public interface PageListener {
    /**
     * The argument is the new PageState constant itself, not a view id.
     */
    void onPageChanged( Object pageId );
}
