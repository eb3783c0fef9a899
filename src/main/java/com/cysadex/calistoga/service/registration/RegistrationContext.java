/*
 * Service-layer context for registration. initialize builds the HTTP layer, monitor and manager,
 * and getHost points requests at the activation server.
 */
package com.cysadex.calistoga.service.registration;

import android.content.Context;

import com.cysadex.calistoga.settings.ServerConfig;
import com.cysadex.calistoga.service.base.ServiceContext;
import com.alrodor.client.R;

/**
 * "Context" for the service layer performing registration
 */
public final class RegistrationContext extends ServiceContext {
    private RegistrationManager manager;
    private RegistrationHttpLayer httpLayer;
    private RegistrationMonitor monitor;

    /**
     * Constructor
     * 
     * @param context the context that created this object
     */
    public RegistrationContext(Context context) {
        super(context);
    }

    @Override
    protected final void initialize() {
        super.initialize();

        httpLayer = new RegistrationHttpLayer(this);
        monitor = new RegistrationMonitor();
        // The manager is built last because its constructor reads getRegistrationNotifier from
        // this context and gets the HTTP layer from it later.
        manager = new RegistrationManager(this);
    }

    /**
     * @return the activation server URL
     */
    @Override
    public final String getHost() {
        // The host is the activation_host string formatted with the suffix ServerConfig gives for
        // this context.
        return getString(R.string.activation_host, ServerConfig.getHostSuffix(this));
    }

    /**
     * Returns null if called before initialize has run.
     */
    public RegistrationManager getManager() {
        return manager;
    }

    public RegistrationHttpLayer getHttpLayer() {
        return httpLayer;
    }
}
