package com.alrodor.resource;

/**
 * This class is used to locate desired attr Ids to use when retrieving
 * styleable attrs.
 *
 */
public final class StyleableIds {
    
    /**
     * Entries are read by position, as the trailing index comments show. Reordering or inserting
     * values changes which attribute each index returns.
     */
    public static final int[] themeAttrs = {
        16843353,    // 0
        16843354,    // 1
        16843355,    // 2
        16843356,    // 3
        2130771968,  // 4
        2130771969,  // 5
        2130771970,  // 6
        2130771971,  // 7
        2130771972   // 8
    };
    
    private static int[] emptyArray = new int[0];
    
    public static final int[] buttonAttrs = {
        2130771973,  // 0
        2130771974,  // 1
        2130771975,  // 2
        2130771976   // 3
    };
    
    public static final int[] iconAttrs = {
        2130771977,  // 0
    };
    
}
