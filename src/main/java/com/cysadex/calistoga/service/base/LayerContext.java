package com.cysadex.calistoga.service.base;

import android.content.Context;

/**
 * What an HTTP layer needs from its owner: the server's base URL and a context.
 */
public interface LayerContext {
    /** Returns a new builder holding the base URL; it ends with "/". */
    StringBuilder getBaseUrl();

    Context getApplicationContext();
}
