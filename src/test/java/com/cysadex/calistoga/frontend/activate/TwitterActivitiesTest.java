package com.cysadex.calistoga.frontend.activate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alrodor.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import twitter4j.auth.AccessToken;

/**
 * FollowOnTwitter and TwitterAuthActivity. Twitter cannot be reached from here, so every path ends
 * in the code's failure handling.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterActivitiesTest {

    @Test
    public void followAuthorisesFirstAndPassesTheFailureBack() {
        FollowOnTwitter follow = Robolectric.buildActivity(FollowOnTwitter.class).setup().get();
        IntentForResult auth = shadowOf(follow).getNextStartedActivityForResult();
        assertEquals(1, auth.requestCode);
        assertEquals(TwitterAuthActivity.class.getName(), auth.intent.getComponent().getClassName());

        // The sign-in page cannot be fetched: the auth activity reports failure and finishes.
        TwitterAuthActivity signIn = Robolectric.buildActivity(TwitterAuthActivity.class, auth.intent).setup().get();
        assertEquals(signIn.getString(R.string.invite_twitter_broken), ShadowToast.getTextOfLatestToast());
        assertTrue(signIn.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(signIn).getResultCode());
        // The sign-in page's callback comes back to it (singleTop) through its filter.
        android.content.pm.ActivityInfo callback = signIn.getPackageManager().resolveActivity(
                new android.content.Intent(android.content.Intent.ACTION_VIEW,
                        android.net.Uri.parse("alrodor://twitter-callback?oauth_verifier=1")), 0).activityInfo;
        assertEquals(TwitterAuthActivity.class.getName(), callback.name);
        assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP, callback.launchMode);

        shadowOf(follow).receiveResult(auth.intent, Activity.RESULT_FIRST_USER, null);
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(follow).getResultCode());
        assertTrue(follow.isFinishing());
    }

    @Test
    public void aStoredTokenThatCannotBeVerifiedIsClearedAndSignInAskedAgain() {
        TwitterTokenStore store = new TwitterTokenStore(org.robolectric.RuntimeEnvironment.getApplication());
        store.saveToken(new AccessToken("12345-token", "secret"));
        FollowOnTwitter follow = Robolectric.buildActivity(FollowOnTwitter.class).setup().get();
        assertNull(store.loadToken());
        assertEquals(1, shadowOf(follow).getNextStartedActivityForResult().requestCode);
    }

}
