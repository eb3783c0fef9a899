/*
 * Context wrapper that builds one RegistrationStore and one PhoneNumberUtils2 around itself. Its
 * getters return those same instances for the wrapper's lifetime.
 */
package com.cysadex.calistoga.frontend.without;

import android.content.Context;
import android.content.ContextWrapper;

import com.cysadex.calistoga.service.registration.RegistrationStore;
import com.cysadex.calistoga.util.PhoneNumberUtils2;

/**
 * Class that wraps a Context to expose the RegistrationStore and the
 * contact helper.
 */ 
public final class RegistrationContextWrapper extends ContextWrapper
{
    /**
     *  Constructor.  Creates a context wrapper with the specified base context.
     * @param base the base Context to wrap
     */
    public RegistrationContextWrapper(Context base)
    {
        super(base);
        // super(base) must run first so that the wrapper already delegates to the base context
        // when the helpers receive it as their Context.
        this.registration = new RegistrationStore(this);
        this.contactHelper = new PhoneNumberUtils2(this);
    }
    
    /**
     * Get the reg store.
     * @return the reg store
     */
    public final RegistrationStore getRegistration()
    {
        return this.registration;
    }
    
    /**
     * Get the contact helper.
     * @return the contact helper
     */
    public final PhoneNumberUtils2 getContactHelper()
    {
        return this.contactHelper;
    }

    private RegistrationStore registration;
    private PhoneNumberUtils2 contactHelper;
}
