/*
 * Captures a URL at construction and, when run, loads it into the SharedBrowserActivity with
 * loadUrlLocally on whatever thread runs it.
 */
package com.cysadex.calistoga.frontend;

final class LoadUrlRunnable implements Runnable
{
    private SharedBrowserActivity activity;
    private String url;

    LoadUrlRunnable(final SharedBrowserActivity activity, final String url)
    {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run()
    {
        this.activity.loadUrlLocally(this.url);
    }
}
