/*
 * Binder base for an AlrodorQuery service. The constructor registers this object under the
 * interface descriptor, asInterface uses that registration to hand back a local object directly or
 * wrap a remote binder in AlrodorQueryProxy, and onTransact turns each incoming code into a call
 * on the subclass: check the token, read any string argument, call the method, write a
 * no-exception marker, then write the result. Codes this class does not handle go to Binder's
 * default handling.
 */
package com.alrodor.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder stub for the AlrodorQuery interface.  Subclasses supply the
 * implementations of the interface methods.
 *
 */
public abstract class AlrodorQueryStub extends Binder implements AlrodorQuery {
    
    public AlrodorQueryStub() {
        // After this, queryLocalInterface with the same descriptor returns this object, which is
        // how asInterface skips the proxy within one process.
        attachInterface(this, "com.alrodor.sdk.AlrodorQueryInterface");
    }
    
    /**
     * These codes are the wire contract with AlrodorQueryProxy. Both sides must use identical
     * values, so renumbering breaks peers built against the old ones.
     */
    static final int TRANSACTION_isPackageAllowed = IBinder.FIRST_CALL_TRANSACTION + 0;
    
    static final int TRANSACTION_isFeatureEnabled = IBinder.FIRST_CALL_TRANSACTION + 1;
    
    static final int TRANSACTION_isRegistered = IBinder.FIRST_CALL_TRANSACTION + 2;
    
    static final int TRANSACTION_getServiceName = IBinder.FIRST_CALL_TRANSACTION + 3;
    
    static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 4;
    
    static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION + 5;
    
    static final int TRANSACTION_isReady = IBinder.FIRST_CALL_TRANSACTION + 6;
    
    /**
     * Eight codes in all, one for each AlrodorQuery method.
     */
    static final int TRANSACTION_getCount = IBinder.FIRST_CALL_TRANSACTION + 7;
    
    /**
     * A null binder gives null. A local AlrodorQuery is returned as is; any other binder is wrapped
     * in a proxy.
     */
    public static AlrodorQuery asInterface(IBinder obj) {
        AlrodorQuery result;
        
        if (obj == null) {
            result = null;
        } else {
            IInterface iface = obj.queryLocalInterface("com.alrodor.sdk.AlrodorQueryInterface");
            // The instanceof test keeps an object registered under the same descriptor but of
            // another type from being cast; such binders get a proxy.
            if (iface == null || !(iface instanceof AlrodorQuery)) {
                result = new AlrodorQueryProxy(obj);
            } else {
                result = (AlrodorQuery) iface;
            }
        }
        
        return result;
    }
    
    @Override
    public IBinder asBinder() {
        return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean result = true;
        // Shared by the boolean cases; each of them sets it before use.
        boolean actionResult = false;
        
        switch (code) {
        case INTERFACE_TRANSACTION:
            // Answers the framework's descriptor query with the same string the proxy writes as
            // its token.
            reply.writeString("com.alrodor.sdk.AlrodorQueryInterface");
            break;
        
        case TRANSACTION_isPackageAllowed:
            // Throws SecurityException when the caller's token differs, before any argument is
            // read or the method runs.
            data.enforceInterface("com.alrodor.sdk.AlrodorQueryInterface");
            actionResult = this.isPackageAllowed(data.readString());
            // Written before the result, matching the proxy's readException followed by readInt.
            reply.writeNoException();
            // Booleans go out as ints: true is 1, false is 0.
            reply.writeInt(actionResult ? 1 : 0);
            break;
        
        case TRANSACTION_isFeatureEnabled:
            data.enforceInterface("com.alrodor.sdk.AlrodorQueryInterface");
            actionResult = this.isFeatureEnabled(data.readString());
            reply.writeNoException();
            reply.writeInt(actionResult ? 1 : 0);
            break;
        
        case TRANSACTION_isRegistered:
            data.enforceInterface("com.alrodor.sdk.AlrodorQueryInterface");
            actionResult = this.isRegistered();
            reply.writeNoException();
            reply.writeInt(actionResult ? 1 : 0);
            break;
        
        case TRANSACTION_getServiceName:
            data.enforceInterface("com.alrodor.sdk.AlrodorQueryInterface");
            String serviceName = this.getServiceName();
            reply.writeNoException();
            // A null name is written as a null string and read back as null by the proxy.
            reply.writeString(serviceName);
            break;
        
        case TRANSACTION_getVersion:
            data.enforceInterface("com.alrodor.sdk.AlrodorQueryInterface");
            int versionResult = this.getVersion();
            reply.writeNoException();
            reply.writeInt(versionResult);
            break;
        
        case TRANSACTION_getStatus:
            data.enforceInterface("com.alrodor.sdk.AlrodorQueryInterface");
            int statusResult = this.getStatus();
            reply.writeNoException();
            reply.writeInt(statusResult);
            break;
        
        case TRANSACTION_isReady:
            data.enforceInterface("com.alrodor.sdk.AlrodorQueryInterface");
            actionResult = this.isReady();
            reply.writeNoException();
            reply.writeInt(actionResult ? 1 : 0);
            break;
        
        case TRANSACTION_getCount:
            data.enforceInterface("com.alrodor.sdk.AlrodorQueryInterface");
            int countResult = this.getCount();
            reply.writeNoException();
            reply.writeInt(countResult);
            break;
        
        default:
            // Binder handles its own codes here and returns false for ones it doesn't recognise.
            result = super.onTransact(code, data, reply, flags);
            break;
        }
        
        return result;
    }
}
