package com.cysadex.calistoga.handler;

import com.cysadex.calistoga.service.ServiceContext;

/**
 * Handler info for the default handlers.
 */
public final class DefaultHandlerInfo extends HandlerInfo
{
    /**
     * Constructor.
     * 
     * @param service This service
     * @param action The VIEW action for which this default handler was registered
     * @param packageName The basename of the package to which we should delegate that action
     * @param className The basename of the class to which we should delegate that action
     * @param mimeType The MIME type that this handler will handle, or null if 
     *                  it handles everything
     * @param flags Flags qualifying this handler
     */
    public DefaultHandlerInfo(ServiceContext service, String action, 
            String packageName, String className, String mimeType, int flags)
    {
        // Default handlers always carry the primary flag (bit 1)
        super(service, action, packageName, className, mimeType,
                flags | 1);
    }
}
