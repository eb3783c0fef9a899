/*
 * Activity shown at the bottom of the screen that pairs a TextSender fragment with a
 * ContactHistoryFragment for the current remote number. The launching intent and any intent
 * delivered later are both queued on the TextSender, which is set to finish the activity's work
 * when drained.
 */
package com.cysadex.calistoga.frontend.without;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.analytics.AnalysedFragmentActivity;
import com.cysadex.calistoga.service.ContactDetails;
import com.alrodor.client.R;

public class SlideUpText extends AnalysedFragmentActivity
{
  
  private String remoteNumber;
  private TextSender textSender;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Analytics.trackEvent("Without slideuptext started");
    
    // Keep the window at the bottom of the screen
    getWindow().setGravity(Gravity.BOTTOM);
    
    setContentView(R.layout.slide_up_text);
    remoteNumber = ContactDetails.getRemoteNumber();

    textSender =
      (TextSender)getSupportFragmentManager().findFragmentById(R.id.text_chat);
    textSender.setFinishWhenDrained(true);
    
    ContactHistoryFragment hf = 
      (ContactHistoryFragment)getSupportFragmentManager().findFragmentById(R.id.history);
    // The number has to be set here, before the fragment's onActivityCreated starts its loader
    // with these arguments.
    hf.setRemoteNumber(remoteNumber);
    hf.setGrowListener(new SlideUpGrowListener(this));
    
    /*
     * The launching intent is handled like a new one.
     */
    onNewIntent(getIntent());
  }
  
  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    if (textSender != null)
    {
      // Intents that arrive while textSender is unset are not queued.
      textSender.queueAction(intent);
    }
  }
}
