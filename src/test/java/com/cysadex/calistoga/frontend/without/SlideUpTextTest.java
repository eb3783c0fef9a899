package com.cysadex.calistoga.frontend.without;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.alrodor.client.R;
import com.cysadex.calistoga.service.ContactDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The slide-up chat window: the queued intent it was opened with waits until tapped, then is started
 * and the window closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideUpTextTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startsTheQueuedIntentWhenTappedAndCloses() {
        ContactDetails.setRemoteParty(app, "+15550004444");
        Intent incoming = new Intent("com.alrodor.TEST_VIEW");
        SlideUpText activity = Robolectric.buildActivity(SlideUpText.class, new Intent(app, SlideUpText.class)
                .setAction("com.alrodor.QUEUED_ACTION").putExtra("com.alrodor.ORIG_INTENT", incoming)
                .putExtra("com.alrodor.TARGET_TYPE", 0)).setup().get();
        View queued = activity.findViewById(R.id.queued_items);
        assertEquals(View.VISIBLE, queued.getVisibility());

        queued.performClick();
        assertEquals("com.alrodor.TEST_VIEW", shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }
}
