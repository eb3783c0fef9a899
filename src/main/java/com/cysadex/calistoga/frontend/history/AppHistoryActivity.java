package com.cysadex.calistoga.frontend.history;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.analytics.AnalysedFragmentActivity;
import com.cysadex.calistoga.frontend.without.ContactHistoryFragment;
import com.cysadex.calistoga.util.ContactInfo;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * Shows a detailed history of previous interactions
 * with a particular contact.
 */
public class AppHistoryActivity extends AnalysedFragmentActivity
{
  private ContactHistoryFragment historyFragment;

  private String contactKey;

  // Called on activity startup
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    Logger.info("AppHistoryActivity", "Created App History Activity");
    super.onCreate(savedInstanceState);
    Analytics.track("History Apps Menu entered");
    
    setTitle(R.string.history_activity_title);
    
    // The "contact" extra is the remote number. It drives the header lookup and the Call and Send
    // message actions.
    contactKey = getIntent().getStringExtra("contact");
    if (contactKey == null)
    {
      // There's no point showing anything
      Logger.info("AppHistoryActivity", "No search key found");
      // finish() does not end onCreate, so the else branch keeps the layout and view lookups from
      // running without a key.
      finish();
    }
    else
    {
      setContentView(R.layout.history_app_list);
  
      String remoteNumber = contactKey;
      
      ContactInfo info = new ContactInfo(this, remoteNumber);
      
      String name = info.getName();

      Bitmap bm = info.loadPhoto();
      
      // Update the Name field
      TextView contactName = (TextView)findViewById(R.id.contact_name);
      
      // Update the "most recent" field
      TextView mostRecent = (TextView)findViewById(R.id.most_recent_time);

      // Get the View for the icon
      QuickContactBadge photoBadge =
          (QuickContactBadge)findViewById(R.id.contact_picture);
     
      // If the name is the same as the number (i.e. no contact name found),
      // then apply the PhoneNumberUtils format routine
      if (name.equals(remoteNumber))
      {
        // Existing comment applies; the name equals the number when no contact matched.
        contactName.setText(PhoneNumberUtils.formatNumber(remoteNumber));
      }
      else
      {
        contactName.setText(name);
      }
      
      // The most-recent time is always cleared here; this screen never fills it in.
      mostRecent.setText("");

      // Without a photo the badge keeps the image it already has.
      if (bm != null)
      {
        photoBadge.setImageBitmap(bm);
      }
      // Set the URI so that touching the icon allows you to open the Contact
      photoBadge.assignContactUri(info.getLookupUri());
      
      // Fetch the fragment for the History List
      historyFragment = (ContactHistoryFragment) 
        getSupportFragmentManager().findFragmentById(R.id.history);
      
      // Pass this contact to the fragment
      historyFragment.setRemoteNumber(contactKey);
      
      // Set the list colour
      historyFragment.setListColor(0);
    }
  }

  // Create the ActionBar of the activity
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    Logger.verbose("AppHistoryActivity", "onCreateOptionsMenu");
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.history_menu, menu);
    return true;
  }

  // Handle selection from the ActionBar
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // handled ends up true for Send message even when it fails, so the menu event is always
    // consumed.
    boolean handled;
    Logger.verbose("AppHistoryActivity", "onOptionsItemSelected");
    int itemId = item.getItemId();
    if (itemId == R.id.history_menu_call)
    {
      Logger.verbose("AppHistoryActivity", "'Call' selected");
      HistoryUtils.call(this, contactKey);
      handled = true;
    }
    else if (itemId == R.id.history_menu_send_message)
    {
      try
      {
        Logger.verbose("AppHistoryActivity", "'Send message' selected");
        HistoryUtils.sendMessage(this, contactKey);
        handled = true;
      }
      catch (Exception e)
      {
        // A failure to open the messaging screen is only logged; the user sees no message.
        Logger.error("AppHistoryActivity", "Failed to start SMS/Out of call mode", e);
        handled = true;
      }
    }
    else
    {
      Logger.verbose("AppHistoryActivity", "other option selected");
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }
}
