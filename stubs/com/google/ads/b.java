// Stand-in for the AdMob SDK's obfuscated ad listener interface com.google.ads.b.
package com.google.ads;

/**
 * Ad listener: a() is called when an ad has been received.
 */
public interface b
{
    void a();
}
