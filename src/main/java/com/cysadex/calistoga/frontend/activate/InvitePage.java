/*
 * Defines the invite flow pages for PageStateManager: CHOOSE is the level-1 root and the other
 * four are level 2 under it, so goUp from any of them returns to CHOOSE, while from CHOOSE it
 * returns false.
 */
package com.cysadex.calistoga.frontend.activate;

import com.alrodor.client.R;

/**
 * Enum for invite flow pages
 */
public enum InvitePage implements PageState {
    CHOOSE( R.id.invite_choose_page, R.string.invite_choose_text, 1, null ), 
    INVITE( R.id.invite_invite_page, R.string.invite_invite_text, 2, CHOOSE ),
    /**
     * Shares INVITE's banner text but not its view, so moving between the two swaps views without
     * a slide, both being level 2.
     */
    MANUAL( R.id.invite_manual_page, R.string.invite_invite_text, 2, CHOOSE ),
    TWITTER( R.id.invite_twitter_page, R.string.invite_twitter_text, 2, CHOOSE ),
    FACEBOOK( R.id.invite_facebook_page, R.string.invite_facebook_text, 2, CHOOSE );
    
    private final int pageId;
    private final int textId;
    private final int level;
    private final InvitePage parent;

    InvitePage( int id, int textStringId, int physics, InvitePage parentPage ) {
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
