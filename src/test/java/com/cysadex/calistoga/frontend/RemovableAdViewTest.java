package com.cysadex.calistoga.frontend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ad banner hides once ads are removed or when an SMS app of the program is installed.
 */
@RunWith(RobolectricTestRunner.class)
public class RemovableAdViewTest {

    @After
    public void tearDown() {
        RemovableAdView.setAdsDisabled(false);
    }

    @Test
    public void hidesWhenAdsAreRemovedOrATextSenderIsInstalled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(View.VISIBLE, new RemovableAdView(activity).getVisibility());

        RemovableAdView.setAdsDisabled(true);
        assertEquals(View.GONE, new RemovableAdView(activity).getVisibility());
        RemovableAdView.setAdsDisabled(false);

        ComponentName sender = new ComponentName("com.example.sms", "com.example.sms.TextSender");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(sender);
        IntentFilter filter = new IntentFilter("com.alrodor.SHOW_TEXT_SENDER");
        filter.addCategory("android.intent.category.DEFAULT");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(sender, filter);
        assertEquals(View.GONE, new RemovableAdView(activity).getVisibility());
    }
}
