/*
 * Wraps the given context and builds one PhoneNumberUtils2 from the wrapper at construction.
 * getNumberNormalizer returns that same instance on every call, and HistoryContentProvider uses it
 * to normalize remote numbers.
 */
package com.cysadex.calistoga.service.history;

import android.content.Context;
import android.content.ContextWrapper;

import com.cysadex.calistoga.util.PhoneNumberUtils2;

/**
 * Simple context wrapper which will be used to create other utilities.
 * 
 *
 */
public final class HistoryDbContext extends ContextWrapper {

    private Context context;
    
    private PhoneNumberUtils2 numberNormalizer;
    
    public HistoryDbContext(Context context) {
        super(context);
        this.context = context;
        this.numberNormalizer = new PhoneNumberUtils2(this);
    }

    public final PhoneNumberUtils2 getNumberNormalizer() {
        return numberNormalizer;
    }
}
