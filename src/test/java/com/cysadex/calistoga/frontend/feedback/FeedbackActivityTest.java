package com.cysadex.calistoga.frontend.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.alrodor.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The feedback tab: suggestion e-mail, rating in the market and the Twitter follow result.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void sendsASuggestionMailAndRatesInTheMarket() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        activity.onFeedbackEmail(null);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertArrayEquals(new String[] { activity.getString(R.string.BRAND_SUGGESTION_ADDRESS) },
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        activity.onFeedbackRateClick(null);
        Uri market = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("market://details?id=" + activity.getString(R.string.BRAND_PACKAGE_NAME),
                market.toString());
    }

    @Test
    public void reportsTheTwitterFollowOutcome() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        activity.onFeedbackTwitterClick(null);
        Intent follow = shadowOf(activity).getNextStartedActivity();

        shadowOf(activity).receiveResult(follow, Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getLatestToast());
        shadowOf(activity).receiveResult(follow, Activity.RESULT_FIRST_USER, null);
        assertEquals(activity.getString(R.string.twitter_failed_to_follow), ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(follow, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.twitter_now_following), ShadowToast.getTextOfLatestToast());
    }
}
