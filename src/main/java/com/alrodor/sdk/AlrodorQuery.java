package com.alrodor.sdk;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Query interface exposed by the Alrodor service over Binder.
 *
 */
public interface AlrodorQuery extends IInterface {
    
    /**
     * @param feature name of the feature to check.
     * @return true if the requested feature is currently enabled.
     */
    public boolean isFeatureEnabled(String feature) throws RemoteException;
    
    /**
     * @param callingPackage the package name of the calling application.
     * @return true if the specified package is allowed.
     */
    public boolean isPackageAllowed(String callingPackage) throws RemoteException;
    
    /**
     * @return true if the service is ready.
     */
    public boolean isReady() throws RemoteException;
    
    /**
     * @return true if the calling package is registered.
     */
    public boolean isRegistered() throws RemoteException;
    
    /**
     * @return the count reported by the service.
     */
    public int getCount() throws RemoteException;
    
    /**
     * @return the name of the running Alrodor service.
     */
    public String getServiceName() throws RemoteException;
    
    /**
     * @return the version number of the service.
     */
    public int getVersion() throws RemoteException;
    
    /**
     * @return the status of the service.
     */
    public int getStatus() throws RemoteException;
    
}
