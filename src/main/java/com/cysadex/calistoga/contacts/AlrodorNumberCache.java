package com.cysadex.calistoga.contacts;

import android.content.Context;

import java.util.HashSet;

/**
 * Reads the number set stored under "AlrodorNumbers". Callers treat null as nothing cached.
 */
public final class AlrodorNumberCache {

    final Context context;

    public AlrodorNumberCache(Context context) {
        this.context = context;
    }

    public final HashSet readAlrodorNumbers() {
        StringSetCache mCache = new StringSetCache(this);
        return mCache.readSet("AlrodorNumbers");
    }
}
