package com.cysadex.calistoga.frontend.activate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Activity to request the authentication credentials for a Twitter account,
 * showing a web view to the user so they can log in to Twitter.
 */
public class TwitterAuthActivity extends Activity
{
  private static final String TAG = "TwitterAuthActivity";

  private RequestToken requestToken;
  private AccessToken accessToken;

  /**
   * Twitter API class used to manipulate Twitter on the
   * current account.
   */
  private Twitter twitter;

  private TwitterTokenStore accountStore;

  /**
   * Returns true only if verifyCredentials succeeds. Any exception counts as an unverified token.
   * The token stays set on the Twitter object either way.
   */
  private boolean verifyAccessToken(final AccessToken token)
  {
    boolean result = false;
    twitter.setOAuthAccessToken(token);

    try
    {
      twitter4j.User user = twitter.verifyCredentials();
      Logger.verbose(TAG, "Verified access token for " +
                     user.getScreenName());

      result = true;
    }
    catch (TwitterException e)
    {
      // This just means the token failed, so we need to do the next step.
    }
    catch (Exception e)
    {
      // Any other failure also counts as an unverified token.
    }

    return result;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    Logger.verbose(TAG, "onCreate");
    super.onCreate(savedInstanceState);

    // Create a twitter object (manually importing the Consumer keys and token
    // ourselves)
    Configuration configuration = new ConfigurationBuilder().build();
    TwitterFactory factory = new TwitterFactory(configuration);
    this.twitter = factory.getInstance();
    this.twitter.setOAuthConsumer(getString(R.string.BRAND_TWITTER_CONSUMER_KEY),
                                  AccountKeyLoader.loadAccountKey(this));

    this.accountStore = new TwitterTokenStore(this);

    // Try to get any existing access token
    this.accessToken = this.accountStore.loadToken();

    // The login web page is shown only when no stored token verifies.
    if (this.accessToken == null || !verifyAccessToken(this.accessToken))
    {
      // We don't have a valid access token, so open a web page
      // which allows us to authenticate.
      setContentView(R.layout.invite_twitter_auth);

      WebView web = (WebView) findViewById(R.id.webview);
      // Now open the authentication page, using the standard Twitter user
      // interface.
      try
      {
        String callbackUrl = getString(R.string.invite_twitter_auth_scheme) +
                             "://" +
                             getString(R.string.invite_twitter_auth_host);
        requestToken = this.twitter.getOAuthRequestToken(callbackUrl);

        String url = requestToken.getAuthorizationURL();
        web.loadUrl(url);
      }
      catch (TwitterException te)
      {
        Toast.makeText(this, R.string.invite_twitter_broken, Toast.LENGTH_LONG).show();
        Logger.error(TAG, "getOAuthRequestToken failed", te);

        // RESULT_FIRST_USER reports failure to the caller. The Twitter instance is shut down
        // before finishing.
        setResult(Activity.RESULT_FIRST_USER);
        twitter.shutdown();
        finish();
      }
    }
    else
    {
      // The stored token is still valid, so report success straight away.
      setResult(Activity.RESULT_OK);
      twitter.shutdown();
      finish();
    }
  }

  @Override
  protected void onNewIntent(final Intent intent)
  {
    Logger.verbose(TAG, "Received new intent " + intent);

    if (Intent.ACTION_VIEW.equals(intent.getAction()))
    {
      Uri staticUri = intent.getData();

      if ((staticUri != null) &&
          (getString(R.string.invite_twitter_auth_scheme).equals(staticUri.getScheme())) &&
          (getString(R.string.invite_twitter_auth_host).equals(staticUri.getHost())))
      {
        // The result stays RESULT_FIRST_USER unless a token with both token and secret non-null is
        // saved, which upgrades it to RESULT_OK.
        setResult(Activity.RESULT_FIRST_USER);

        try
        {
          // Exchanges the request token obtained in onCreate for an access token.
          AccessToken access = twitter.getOAuthAccessToken(requestToken);

          String t = access.getToken();
          String s = access.getTokenSecret();

          if ((t != null) && (s != null))
          {
            TwitterTokenStore tts = new TwitterTokenStore(this);
            tts.saveToken(access);

            setResult(Activity.RESULT_OK);
          }
        }
        catch (TwitterException e)
        {
          Logger.error(TAG, "Exception", e);
        }

        // Every matching callback ends here, success or failure.
        this.twitter.shutdown();
        finish();
      }
    }
  }
}
