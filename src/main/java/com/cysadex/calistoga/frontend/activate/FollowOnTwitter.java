package com.cysadex.calistoga.frontend.activate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * An Activity without UI that follows the brand's Twitter account,
 * authorising with Twitter first if needed.
 *
 */
public class FollowOnTwitter extends Activity
{
  /**
   * Result codes sent to the caller: RESULT_OK after following, RESULT_FIRST_USER on a Twitter
   * error, and otherwise the code returned by the authorisation activity.
   */
  private Twitter twitter;
  private AccessToken accessToken;
  private TwitterTokenStore tokenStore;
  
  /**
   * If we have an access token, can follow the given account.
   * Assumes we have just authenticated and have set up our AccessToken
   */
  private void followAndFinish()
  {
    // Requires twitter to hold a valid access token. shutdown always runs, so the instance cannot
    // be reused afterwards.
    try
    {
      // Exists friendship?
      final String screenName = twitter.getScreenName();
      final String friendScreenName = getString(R.string.BRAND_TWITTER_FOLLOW);
      // Following is skipped if it already exists, so repeat runs still end in RESULT_OK.
      if (!twitter.existsFriendship(screenName, friendScreenName))
      {
        twitter.createFriendship(friendScreenName);
      }
      setResult(Activity.RESULT_OK);
    }
    catch (TwitterException e)
    {
      Logger.error("FollowOnTwitter", "Failed to follow: " + e.getMessage());
      Toast.makeText(this, R.string.twitter_failed_to_follow, Toast.LENGTH_SHORT).show();
      setResult(Activity.RESULT_FIRST_USER);
    }
    finally
    {
      // Clean up in either event
      twitter.shutdown();
    }
    finish();
    
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    switch (requestCode) 
    {
      // Code 1 matches both startActivityForResult calls in onCreate.
      case 1:
        switch (resultCode) 
        {
          case Activity.RESULT_OK:
            // get the access token ready to proceed!
            accessToken = tokenStore.loadToken();
            // The token is re-read from the store after authorisation rather than taken from the
            // result intent.
            twitter.setOAuthAccessToken(accessToken);
            followAndFinish();
            break;
          // Cancel and every other code are passed back to the caller unchanged.
          case Activity.RESULT_CANCELED:
          default:
            // mirror the result, then finish
            setResult(resultCode);
            finish();
            break;
        }
    }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    twitter = new TwitterFactory(new ConfigurationBuilder().build()).getInstance();
    // Consumer credentials are set before any access token is applied.
    twitter.setOAuthConsumer(getString(R.string.BRAND_TWITTER_CONSUMER_KEY), AccountKeyLoader.loadAccountKey(this));
    tokenStore = new TwitterTokenStore(this);
    
    
    // See if we already have a token. If we do, we just try to follow. 
    // If we don't... get one!
    accessToken = tokenStore.loadToken();
    if (accessToken == null)
    {
      // A recreated activity still waits for the authorisation it started before.
      if (savedInstanceState == null)
      {
        startActivityForResult(new Intent(this, TwitterAuthActivity.class), 1);
      }
    }
    else
    {
      // Initialise Authentication
      twitter.setOAuthAccessToken(accessToken);
       
      // With a token, test the Credentials
      try 
      {
        // Any exception here, from verification or from followAndFinish beyond TwitterException,
        // clears the stored token and restarts authorisation.
        twitter.verifyCredentials();
        followAndFinish();
      }

      // If bad... reauthorise!
      catch (Exception e) 
      {
        tokenStore.clearToken();
        startActivityForResult(new Intent(this, TwitterAuthActivity.class), 1);
      } 
    }
  }
}
