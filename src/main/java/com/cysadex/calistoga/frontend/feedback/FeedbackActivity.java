/*
 * Runs the feedback screen, where each public handler taking a View sends the user somewhere else:
 * a log-sending screen, an email draft, the store's rating page, a Facebook page, or a Twitter
 * follow screen. Only the Twitter handler waits for an answer. It is started with request code 1,
 * and onActivityResult turns the returned result code into a log line and, for success or failure,
 * a short toast.
 */
package com.cysadex.calistoga.frontend.feedback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.cysadex.calistoga.frontend.activate.FollowOnTwitter;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;
import com.fenreto.android.logcollector.SendLogActivity;

public class FeedbackActivity extends Activity
{
  // Called on activity startup
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    Logger.debug("StartupActivity", "onCreate");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.feedback);
  }

  public void onFeedbackProblemClick(View v)
  {
    startActivity(new Intent(this, SendLogActivity.class));
  }

  public void onFeedbackEmail(View v)
  {
    // ACTION_SENDTO with a bare "mailto:" URI lets only email apps answer. The recipient array and
    // the subject travel as extras, not inside the URI.
    final Intent intent = new Intent(Intent.ACTION_SENDTO);
    intent.setData(Uri.parse("mailto:")); 
    String[] to = {getString(R.string.BRAND_SUGGESTION_ADDRESS)};
    intent.putExtra(Intent.EXTRA_EMAIL, to);
    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.suggestion_subject));
    startActivity(intent);
  }

  public void onFeedbackRateClick(View v)
  {
    Uri uri = new Uri.Builder()
      .scheme("market")
      .authority("details")
      .appendQueryParameter("id", getString(R.string.BRAND_PACKAGE_NAME))
      .build();
    startActivity(new Intent(Intent.ACTION_VIEW, uri));
  }

  public void onFeedbackFacebookClick(View v)
  {
    startActivity(new Intent(Intent.ACTION_VIEW,
                             Uri.parse(getString(R.string.BRAND_FACEBOOK_PAGE_URL))));
  }
  
  public void onFeedbackTwitterClick(View v)
  {
    // Request code 1 must match the case 1 branch in onActivityResult, or the result is ignored.
    startActivityForResult(new Intent(this, FollowOnTwitter.class),
                           1);
  }
  
  @Override
  protected void onActivityResult(int requestCode,
                                  int resultCode,
                                  Intent data)
  {
    // Any request code other than 1 falls through and nothing is done.
    switch (requestCode)
    {
      // Result of the Twitter follow activity
      case 1:
        // Only these three result codes are handled, and here RESULT_FIRST_USER means failure. Any
        // other code produces neither a log line nor a toast.
        switch (resultCode)
        {
          // Followed successfully.
          case Activity.RESULT_OK:
            Logger.info("StartupActivity", "Twitter follow activity passed");
            Toast.makeText(this, R.string.twitter_now_following,
                           Toast.LENGTH_SHORT).show();
            break;
          // Cancelled by the user.
          case Activity.RESULT_CANCELED:
            Logger.info("StartupActivity", "Twitter follow activity was cancelled");
            break; 
          // Following failed.
          case Activity.RESULT_FIRST_USER:  
            Logger.info("StartupActivity", "Twitter follow activity failed");
            Toast.makeText(this, R.string.twitter_failed_to_follow,
                           Toast.LENGTH_SHORT).show();
            break;
        }
        break;
    }
  }
}
