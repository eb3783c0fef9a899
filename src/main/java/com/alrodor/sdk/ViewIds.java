package com.alrodor.sdk;

/**
 * String resource IDs used by the install check screen.
 *
 */
public final class ViewIds {
    
    /**
     * Passed to setText as resource ids, so each must name a string resource.
     */
    public static final int installMessage = 2131230722;
    
    public static final int marketButtonLabel = 2131230727;
    
    public static final int quitButtonLabel = 2131230726;
    
    public static final int readyMessage = 2131230723;
    
}
