/*
 * Defines the pages of the activation flow for PageStateManager, each tying a page view id, a
 * banner string id, a level and an optional parent page. PageStateManager slides pages forward or
 * back by comparing levels, moves the progress bar to the level's segment, and goUp follows the
 * parent chain, for example MANUALGV up to GOOGLEVOICE and then up to ACTIVATE.
 */
package com.cysadex.calistoga.frontend.activate;

import com.alrodor.client.R;

/**
 * Enumeration used to track current page in the activation flow
 * 
 */
public enum ActivatePage implements PageState {
    ACTIVATE( R.id.activate_activate_page, R.string.activate_activate, 1, null ), 
    GOOGLEVOICE( R.id.activate_gv_page, R.string.activate_gv, 2, ACTIVATE ),
    NOSERVICE( R.id.activate_no_service_page, R.string.activate_no_service, 2, null ),
    SMS( R.id.activate_sms_page, R.string.activate_sms, 2, ACTIVATE ),
    MANUAL( R.id.activate_manual_page, R.string.activate_manual, 2, ACTIVATE ),
    /**
     * MANUAL and MANUALGV share one view id, and transitionTo does nothing when the view id is
     * unchanged, so moving between these two keeps the previous constant as the current page.
     */
    MANUALGV( R.id.activate_manual_page, R.string.activate_manual, 2, GOOGLEVOICE ),
    GOOGLEVOICE2( R.id.activate_gv_page_2, R.string.activate_gv, 2, MANUALGV ), 
    ACTIVATING( R.id.activate_progress_page, R.string.activate_progress, 2, null ),
    ERROR( R.id.activate_error_page, R.string.activate_error, 2, null ),
    ERROR_NETWORK( R.id.activate_network_error_page, R.string.activate_network_error, 2, null ),
    PROFILE( R.id.activate_profile_page, R.string.activate_profile, 3, null ),
    PROFILE_PROGRESS( R.id.activate_progress_page, R.string.activate_profile_progress, 3, null );

    private final int pageId;
    private final int textId;
    private final int level;
    private final ActivatePage parent;

    ActivatePage( int id, int textStringId, int physics, ActivatePage parentPage ) {
        pageId = id;
        textId = textStringId;
        level = physics;
        parent = parentPage;
    }

    public final int getTextId() {
        return textId;
    }

    public final int getPageId() {
        return pageId;
    }

    public final int getLevel() {
        return level;
    }

    public final boolean hasParent() {
        return parent != null;
    }

    public final Object getParent() {
        return parent;
    }

}
