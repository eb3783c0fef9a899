// Stand-in for the AdMob SDK's com.google.ads.AdRequest. No ad network is reachable here, so a
// request carries nothing.
package com.google.ads;

/**
 * A request for an ad.
 */
public class AdRequest
{
    public AdRequest()
    {
    }
}
