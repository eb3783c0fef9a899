// Stand-in for the AdMob SDK's com.google.ads.AdView. No ad network is reachable here: loadAd
// fetches nothing, so the view stays empty and the listener is never told of an ad.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A view that shows banner ads.
 */
public class AdView extends RelativeLayout
{
    public AdView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void loadAd(AdRequest request)
    {
        // No ads: nothing is requested.
    }

    public void setAdListener(b listener)
    {
        // No ad is ever received, so the listener is never told of one.
    }
}
