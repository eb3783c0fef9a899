package com.cysadex.calistoga.service.analytics;

import android.content.Context;

import com.cysadex.calistoga.service.base.ServiceContext;
import com.cysadex.calistoga.settings.ServerConfig;

import com.alrodor.client.R;

/**
 * A client that provides access to the analytics HTTP layer and the
 * analytics host.
 */
public final class AnalyticsClient
extends ServiceContext {
    /** The HTTP layer object we use */
    private AnalyticsHttpLayer store;

    /**
     * The constructor
     *
     * @param context The context of the current service.
     */
    public AnalyticsClient(Context context) {
        super(context);
    }

    @Override
    protected final void initialize() {
        // Initialize our internal state
        super.initialize();

        // Settings are loaded before the HTTP layer is constructed from this client.
        loadSettings();

        // Construct an analytics HTTP layer.
        store = new AnalyticsHttpLayer(this);
    }

    @Override
    public final String getHost() {
        // The analytics_host resource is a format string, filled in with the configured server.
        return getString(
            R.string.analytics_host, ServerConfig.getHostSuffix(this));
    }

    /**
     * Returns the Analytics HTTP layer.
     *
     * @return the Analytics HTTP layer.
     */
    public final AnalyticsHttpLayer getStore() {
        // This is null until onInit has run.
        return store;
    }
}
