/*
 * Layout resource ids inflated by the install check activity and the text button.
 */
package com.alrodor.sdk;

public final class LayoutIds {
    
    public static final int installCheckLayout = 2130903125;
    
    public static final int textButtonLayout = 2130903126;
    
}
