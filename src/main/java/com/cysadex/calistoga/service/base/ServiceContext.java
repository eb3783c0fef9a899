package com.cysadex.calistoga.service.base;

import android.content.Context;
import android.content.ContextWrapper;

import com.cysadex.calistoga.service.comms.SecretStore;
import com.cysadex.calistoga.service.net.NetworkTracker;
import com.cysadex.calistoga.service.registration.RegistrationNotifier;
import com.cysadex.calistoga.service.registration.RegistrationStore;
import com.cysadex.calistoga.util.PhoneNumberUtils2;

/**
 * Base of the service layers' contexts: wraps the given context and holds the collaborators every
 * layer shares. Subclasses name their server host and build their own collaborators in
 * initialize(), after calling super.initialize().
 */
public abstract class ServiceContext extends ContextWrapper implements LayerContext {
    private NetworkTracker networkTracker;
    private RegistrationStore registrationStore;
    private RegistrationNotifier registrationNotifier;
    private SecretStore sessions;
    private SecretStore account;
    private ClientInfo clientInfo;
    private ServerSettings serverSettings;
    private SessionHandler sessionHandler;
    private PhoneNumberUtils2 phoneNumberUtils;

    public ServiceContext(Context context) {
        super(context);
        initialize();
    }

    /** Builds the shared collaborators; runs once, from the constructor. */
    protected void initialize() {
        networkTracker = new NetworkTracker(this);
        registrationStore = new RegistrationStore(this);
        registrationNotifier = new RegistrationNotifier(this);
        clientInfo = new ClientInfo(this);
        sessionHandler = new SessionHandler(this);
        phoneNumberUtils = new PhoneNumberUtils2(this);
        loadSettings();
        sessions = new SecretStore(this);
        initializeComponents();
    }

    /**
     * Builds what rests on the sessions store. A subclass that replaces getSessions() calls this
     * again once its store is set.
     */
    protected void initializeComponents() {
        account = getSessions();
    }

    /** (Re)reads the settings the servers sent. */
    protected void loadSettings() {
        serverSettings = new ServerSettings(this);
    }

    /** The host (with path prefix) of this layer's server, without scheme. */
    public abstract String getHost();

    /** A new builder on each call, since callers append paths to it. */
    @Override
    public StringBuilder getBaseUrl() {
        return new StringBuilder("http://").append(getHost()).append('/');
    }

    public NetworkTracker getNetworkTracker() {
        return networkTracker;
    }

    public RegistrationStore getRegistrationStore() {
        return registrationStore;
    }

    public RegistrationNotifier getRegistrationNotifier() {
        return registrationNotifier;
    }

    public SecretStore getSessions() {
        return sessions;
    }

    /** The registered number and its secret id. */
    public SecretStore getAccount() {
        return account;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public ServerSettings getServerSettings() {
        return serverSettings;
    }

    public SessionHandler getSessionHandler() {
        return sessionHandler;
    }

    public PhoneNumberUtils2 getPhoneNumberUtils() {
        return phoneNumberUtils;
    }

    /** What release() frees when the owning service ends. */
    public ServiceContext getLifecycleResources() {
        return this;
    }

    public void release() {
        networkTracker.stop();
    }
}
