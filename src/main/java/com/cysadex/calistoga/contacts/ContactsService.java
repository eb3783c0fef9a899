/*
 * Service context for the contacts feature. initialize builds the layer that checks phone numbers
 * against the server and the contact queries, and getHost formats the server host from a string
 * resource plus ServerConfig's suffix.
 */
package com.cysadex.calistoga.contacts;

import android.content.Context;

import com.cysadex.calistoga.service.base.ServiceContext;
import com.cysadex.calistoga.settings.ServerConfig;
import com.alrodor.client.R;

/**
 * Service context for the contacts feature, holding its HTTP layer and contact queries.
 */
public final class ContactsService extends ServiceContext
{
    /** {@inheritDoc} */
    public ContactsService(Context context)
    {
        super(context);
    }

    @Override
    protected final void initialize()
    {
        // super.initialize() runs before the layers are built, because ContactsHttpLayer's
        // constructor already calls getClientInfo on this service. Both getters return null until
        // initialize has run.
        super.initialize();
        this.httpLayer = new ContactsHttpLayer(this);
        this.contactSyncer = new ContactsQueries(this);
    }

    @Override
    public final String getHost()
    {
        return this.getString(R.string.conveyor_host, ServerConfig.getHostSuffix(this));
    }

    // Getters

    public final ContactsHttpLayer getHttpLayer()
    {
        return this.httpLayer;
    }

    public final ContactsQueries getContactSyncer()
    {
        return this.contactSyncer;
    }

    // POJFs

    private ContactsHttpLayer httpLayer;
    private ContactsQueries contactSyncer;
}
