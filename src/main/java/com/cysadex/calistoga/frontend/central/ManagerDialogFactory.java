package com.cysadex.calistoga.frontend.central;

import android.content.Context;

/**
 * Creates the CentralContext used by the button manager's report dialog.
 */
public final class ManagerDialogFactory {
    /**
     * Returns a new CentralContext on every call.
     */
    public static CentralContext createContext(Context context) {
        return new CentralContext(context);
    }
}
