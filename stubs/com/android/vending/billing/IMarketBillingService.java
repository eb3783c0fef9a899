// Stand-in for Android Market's in-app billing service interface
// (com.android.vending.billing.IMarketBillingService, an AIDL interface). This machine has no
// Market: when no Market binder is present, Stub.asInterface hands out Unpaid, which answers
// every request the way the callers read the reply bundle (RESPONSE_CODE, REQUEST_ID) and never
// completes a purchase: it gives no PURCHASE_INTENT, and ends each purchase request with the
// Market's RESPONSE_CODE broadcast saying the item is not for sale, so everything stays unpaid.
// Only a test's own call (its own binder, or its own Market broadcast) may set a purchase.
package com.android.vending.billing;

import android.app.ActivityThread;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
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
     * RESULT_OK) under a new REQUEST_ID. A purchase request is then ended, once the reply is
     * read, by the RESPONSE_CODE broadcast to the asking package with response_code 4
     * (RESULT_ITEM_UNAVAILABLE: this Market sells nothing), so no purchase is ever made.
     */
    public static class Unpaid extends Stub
    {
        private static final AtomicLong nextRequestId = new AtomicLong(1);

        @Override
        public Bundle sendBillingRequest(Bundle bundle)
        {
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", 0);
            final long requestId = nextRequestId.getAndIncrement();
            reply.putLong("REQUEST_ID", requestId);
            if ("REQUEST_PURCHASE".equals(bundle.getString("BILLING_REQUEST")))
            {
                final Intent response = new Intent("com.android.vending.billing.RESPONSE_CODE")
                        .setPackage(bundle.getString("PACKAGE_NAME"))
                        .putExtra("request_id", requestId)
                        .putExtra("response_code", 4);
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ActivityThread.currentApplication().sendBroadcast(response);
                    }
                });
            }
            return reply;
        }
    }
}
