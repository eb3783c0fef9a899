package com.cysadex.calistoga.frontend.without;

interface HistoryQueryColumns {

    /**
     * Order fixes the column numbers HistoryCursorAdapter reads. Reordering breaks it.
     */
    final static String[] projection = new String[] {
        "_id",
        "shortDesc",
        "direction",
        "timeStamp",
        "icon",
        "componentName",
        "intentString",
        "appName"
    };

    final static String defaultSelection = null;

}
