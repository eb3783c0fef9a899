package com.cysadex.calistoga.service.comms;

import com.cysadex.calistoga.service.base.ServiceContext;
import com.cysadex.calistoga.service.counterpath.CounterPathReceiver;
import com.cysadex.calistoga.service.registration.NumberType;

/**
 * The identity the sessions use: the number and secret id of the VoIP registration during a VoIP
 * call, else of the cellular one, kept in the RegistrationStore.
 */
public final class SecretStore {
    private final ServiceContext context;

    public SecretStore(ServiceContext context) {
        this.context = context;
    }

    private NumberType getType() {
        return CounterPathReceiver.isInVoipCall(context) ? NumberType.VOIP : NumberType.CELLULAR;
    }

    public String getSecretId() {
        return context.getRegistrationStore().getSecretId(getType());
    }

    public String getPhoneNumber() {
        return context.getRegistrationStore().getPhoneNumber(getType());
    }

    /** Replaces the secret id, as the server asks with X-Calistoga-New-Secret-Id. */
    public void setSecretId(String secretId) {
        context.getRegistrationStore().setSecretId(secretId, getType());
    }
}
