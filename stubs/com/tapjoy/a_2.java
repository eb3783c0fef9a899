// Stand-in for the Tapjoy SDK's obfuscated connect class com.tapjoy.a_2. No ad or tracking service is
// reachable here (BRAND_ENABLE_TAPJOY is false): connecting and shutting down do nothing.
package com.tapjoy;

import android.content.Context;

/**
 * The Tapjoy connection singleton.
 */
public class a_2
{
    private static a_2 instance;

    private a_2()
    {
    }

    /**
     * Connects, or returns the existing connection.
     */
    public static synchronized a_2 a(Context context)
    {
        if (instance == null)
        {
            instance = new a_2();
        }
        return instance;
    }

    /**
     * Shuts the connection down.
     */
    @Override
    public void finalize()
    {
        synchronized (a_2.class)
        {
            instance = null;
        }
    }
}
