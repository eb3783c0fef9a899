package com.cysadex.calistoga.frontend.bubble;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;

import com.alrodor.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Help bubbles: one at a time over its anchor, and never again once hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class BubbleManagerTest {

    // Bubbles left by other tests in this JVM would stop the first one showing.
    @Before
    @After
    public void removeBubbles() {
        BubbleManager.removeBubbles();
    }

    @Test
    public void showsOneBubbleAtATimeAndNotAgainOnceHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button anchor = new Button(activity);
        activity.setContentView(anchor);
        shadowOf(Looper.getMainLooper()).idle();

        BubblePopup bubble = BubbleManager.createBubble(activity, "first", R.string.contacts_title, anchor);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bubble.isShowing());
        // Laying out the shown bubble reads the position of its window.
        bubble.getContentView().getRootView().measure(0, 0);
        bubble.getContentView().getRootView().layout(0, 0, 400, 200);
        assertNull(BubbleManager.createBubble(activity, "second", R.string.contacts_title, anchor));

        bubble.hide();
        BubbleManager.removeBubbles();
        assertNull(BubbleManager.createBubble(activity, "first", R.string.contacts_title, anchor));
        assertNotNull(BubbleManager.createBubble(activity, "second", R.string.contacts_title, anchor));
    }
}
