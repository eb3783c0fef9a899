// Stand-in for Android Market's in-app billing service interface
// (com.android.vending.billing.IMarketBillingService, an AIDL interface). This machine has no
// Market: when no Market binder is present, Stub.asInterface hands out Unpaid, which answers
// every request the way the callers read the reply bundle (RESPONSE_CODE, REQUEST_ID) and never
// completes a purchase: it gives no PURCHASE_INTENT and sends no broadcast, so everything stays
// unpaid. Only a test's own call (its own binder, or its own Market broadcast) may set a purchase.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The Market billing service: takes a request bundle, answers a reply bundle.
 */
public interface IMarketBillingService extends IInterface
{
    Bundle sendBillingRequest(Bundle bundle) throws RemoteException;

    /** A local implementation of the interface, and the way to reach one from a binder. */
    public static abstract class Stub extends Binder implements IMarketBillingService
    {
        private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service behind the binder when it is a local one; otherwise (no Market here) the
         * unpaid stand-in.
         */
        public static IMarketBillingService asInterface(IBinder obj)
        {
            if (obj != null)
            {
                IInterface local = obj.queryLocalInterface(DESCRIPTOR);
                if (local instanceof IMarketBillingService)
                {
                    return (IMarketBillingService) local;
                }
            }
            return new Unpaid();
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }
    }

    /**
     * The Market as it answers on this machine: every request is accepted (RESPONSE_CODE 0,
     * RESULT_OK) under a new REQUEST_ID, and nothing further happens, so no purchase is ever made.
     */
    public static class Unpaid extends Stub
    {
        private static final AtomicLong nextRequestId = new AtomicLong(1);

        @Override
        public Bundle sendBillingRequest(Bundle bundle)
        {
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", 0);
            reply.putLong("REQUEST_ID", nextRequestId.getAndIncrement());
            return reply;
        }
    }
}
