/*
 * Each method obtains a data and a reply Parcel, makes a blocking transact call on the wrapped
 * binder, and reads the reply only after readException, which rethrows any exception the service
 * recorded. Boolean results arrive as ints with nonzero meaning true; int and string results are
 * returned as read. Both parcels are recycled in a finally block whatever the outcome. Instances
 * come from AlrodorQueryStub.asInterface when the binder is not a local AlrodorQuery.
 */
package com.alrodor.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of AlrodorQuery. Each call writes the interface token and then its arguments in
 * exactly the order AlrodorQueryStub.onTransact reads them. It uses the stub's transaction codes.
 */
final class AlrodorQueryProxy implements AlrodorQuery {
    
    /**
     * Binder handed to asInterface; asBinder returns it and every transact goes through it.
     */
    private IBinder remote;
    
    AlrodorQueryProxy(IBinder remote) {
        this.remote = remote;
    }
    
    @Override
    public final boolean isRegistered() throws RemoteException {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The stub's enforceInterface checks this token before reading anything else, so it
            // must be written first.
            data.writeInterfaceToken("com.alrodor.sdk.AlrodorQueryInterface");
            
            // Flags 0 makes this a two-way call that waits for the reply, unlike FLAG_ONEWAY.
            remote.transact(AlrodorQueryStub.TRANSACTION_isRegistered, data, reply, 0);
            // The stub writes a no-exception marker before the value, so this must be read first
            // or readInt would pick up the marker.
            reply.readException();
            // The stub writes 1 for true and 0 for false.
            result = reply.readInt() != 0;
        } finally {
            // Runs even when transact throws RemoteException, so the pooled parcels go back in
            // that case too.
            reply.recycle();
            data.recycle();
        }
        return result;
    }
    
    @Override
    public final boolean isPackageAllowed(String callingPackage) throws RemoteException {
        // The initial value is never returned: readInt overwrites it, or an exception leaves the
        // method.
        boolean result = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.alrodor.sdk.AlrodorQueryInterface");
            // Read on the other side by a single readString before the call reaches
            // isPackageAllowed.
            data.writeString(callingPackage);
            
            remote.transact(AlrodorQueryStub.TRANSACTION_isPackageAllowed, data, reply, 0);
            reply.readException();
            result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public final IBinder asBinder() {
        // Gives the remote binder, whereas the stub returns itself.
        return remote;
    }

    @Override
    public final String getServiceName() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.alrodor.sdk.AlrodorQueryInterface");
            
            remote.transact(AlrodorQueryStub.TRANSACTION_getServiceName, data, reply, 0);
            reply.readException();
            // readString runs before the finally block recycles the reply, so the string is read
            // out first.
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final boolean isFeatureEnabled(String feature) throws RemoteException {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.alrodor.sdk.AlrodorQueryInterface");
            data.writeString(feature);
            
            remote.transact(AlrodorQueryStub.TRANSACTION_isFeatureEnabled, data, reply, 0);
            reply.readException();
            result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public final int getVersion() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.alrodor.sdk.AlrodorQueryInterface");
            
            remote.transact(AlrodorQueryStub.TRANSACTION_getVersion, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final int getStatus() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.alrodor.sdk.AlrodorQueryInterface");
            
            remote.transact(AlrodorQueryStub.TRANSACTION_getStatus, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final boolean isReady() throws RemoteException {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.alrodor.sdk.AlrodorQueryInterface");
            
            remote.transact(AlrodorQueryStub.TRANSACTION_isReady, data, reply, 0);
            reply.readException();
            result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public final int getCount() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.alrodor.sdk.AlrodorQueryInterface");
            
            remote.transact(AlrodorQueryStub.TRANSACTION_getCount, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

}
