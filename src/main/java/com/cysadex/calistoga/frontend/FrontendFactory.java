/*
 * Single entry point that builds a FrontendContext from the given context, which must be a
 * DrawerHost.
 */
package com.cysadex.calistoga.frontend;

import android.content.Context;

public final class FrontendFactory
{
    public static FrontendContext create(final Context appContext)
    {
        return new FrontendContext(appContext);
    }
}
