/*
 * Tabbed home screen. onCreate adds five tabs, each hosting an activity through an intent and
 * tagged with its localized title, then selects the tab named by the "start tab" extra or, without
 * that extra, the contacts tab. The same tag lets updateTitle find the running activity of the
 * current tab and copy its title into the custom title bar. A tab change listener is given this
 * activity. Each resume sends an unregistered user to activation and finishes this screen. The
 * invite and settings buttons log an analytics event and then open their own activities.
 */
package com.cysadex.calistoga.frontend;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.contacts.ContactsListActivity;
import com.cysadex.calistoga.frontend.activate.ActivateActivity;
import com.cysadex.calistoga.frontend.activate.InviteActivity;
import com.cysadex.calistoga.frontend.activate.StartupActivity;
import com.cysadex.calistoga.frontend.central.ButtonManagerActivity;
import com.cysadex.calistoga.frontend.feedback.FeedbackActivity;
import com.cysadex.calistoga.frontend.history.ContactHistoryActivity;
import com.cysadex.calistoga.frontend.preferences.Preferences;
import com.cysadex.calistoga.service.registration.RegistrationStore;
import com.alrodor.client.R;

public class HomeScreenActivity extends TabActivity
{
    private TabHost tabHost;
    private TextView titleBar;

  
    /**
     * The title doubles as the tab tag. setCurrentTabByTag and updateTitle look tabs up by it, so
     * two tabs with the same title could not be told apart.
     */
    private void addTab(Class<?> activityClass, String title, int iconId)
    {
        // Inflate the tab indicator layout
        View tab = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tab_bg, null);
        ImageView iconView = (ImageView)tab.findViewById(R.id.tabImageView);

        iconView.setImageResource(iconId);

        Intent intent = new Intent().setClass(this, activityClass);
        // The indicator is the inflated tab_bg view holding the icon, not a text label.
        TabHost.TabSpec setContent = tabHost.newTabSpec(title).setIndicator(tab).setContent(intent);

        tabHost.addTab(setContent);
    }

    public final void updateTitle()
    {
        String tabLabel = getTabHost().getCurrentTabTag();
        // getActivity returns null for a tab whose activity is not running yet. In that case the
        // title bar keeps its old text.
        Activity activity = getLocalActivityManager().getActivity(tabLabel);

        if (activity != null)
        {
            titleBar.setText(activity.getTitle());
        }
    }
    
    public void invitePressed(View button)
    {
        Analytics.trackEvent("Home screen click", "button", "invite");
        Intent intent = new Intent(this, InviteActivity.class);
        startActivity(intent);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab);
        tabHost = (TabHost)findViewById(android.R.id.tabhost);

        titleBar = (TextView)findViewById(R.id.title_bar);
        
        // to add a tab we just create an intent, and then create a tabspec
        // out of it and add it to the tabhost

        addTab(ContactHistoryActivity.class, getString(R.string.history_activity_title), R.drawable.tab_history);
        addTab(ButtonManagerActivity.class, getString(R.string.button_manager_title), R.drawable.tab_store);
        addTab(ContactsListActivity.class, getString(R.string.contacts_title), R.drawable.tab_contacts);
        addTab(FeedbackActivity.class, getString(R.string.feedback_title),
            R.drawable.tab_log);
        addTab(StartupActivity.class, getString(R.string.startup_title), R.drawable.tab_user_guide);
        
        tabHost.setOnTabChangedListener(new TabChangeListener(this));
        
        // Detect whether we've been launched with a specific "nested" Activity we should show
        // Start with the Contact's tab by default
        Intent intent = getIntent();
        String startTab = null;
        
        // A caller may pass the tag, which is the localized title, of the tab to open. Without the
        // extra, the contacts tab is used.
        if (intent.hasExtra("start tab"))
        {
            startTab = intent.getStringExtra("start tab");
        }
        else
        {
            startTab = getString(R.string.contacts_title);
        }
        
        tabHost.setCurrentTabByTag(startTab);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();

        // Ensure that this function is never resumed if the user is not activated
        RegistrationStore registrationManager = new RegistrationStore(this);
        // Checked on every resume, not only at creation, so leaving the app and coming back cannot
        // skip activation.
        if (!registrationManager.isCellularRegistered())
        {
            finish();
            Intent intent = new Intent(this, ActivateActivity.class);
            startActivity(intent);
        }
        
        // Logged even when the user was just redirected to activation, because the branch above
        // does not return.
        Analytics.trackEvent("Home screen opened");
    }

    public void settingsPressed(View button)
    {
        Analytics.trackEvent("Home screen click", "button", "settings");
        Intent intent = new Intent(this, Preferences.class);
        startActivity(intent);
    }
  
}
