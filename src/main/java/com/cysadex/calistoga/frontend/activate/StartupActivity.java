/*
 * Runs the startup user guide: a PageStateManager shows one StartupPage at a time and a
 * DrawerPages controller shows or hides the drawer over it. Click handlers either navigate to a
 * page or open a video or FAQ address from string resources in a browser, logging an analytics
 * event each time. Page changes come back through onPageChanged, which sets a breadcrumb title,
 * and back presses walk up the page tree before leaving the activity.
 */
package com.cysadex.calistoga.frontend.activate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.frontend.DrawerHost;
import com.cysadex.calistoga.frontend.HomeScreenActivity;
import com.cysadex.calistoga.frontend.drawer.CalistogaDrawer;
import com.cysadex.calistoga.frontend.drawer.WindowResizer;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * The startup user guide activity.
 */
public class StartupActivity extends UiStateActivity implements PageListener,
  DrawerHost {
  private DrawerPages drawerController;
  private PageStateManager pageController;

  /**
   * Does nothing; the guide's own drawer is closed through drawerController in onDestroy instead.
   */
  @Override
  public final void closeDrawer() {
  }

  @Override
  public final void onPageChanged(final Object page) {
    StartupPage startupPage = (StartupPage) page;
    String title = getString(startupPage.getTextId());
    final StartupPage parent = startupPage.getParentPage();

    // Builds a breadcrumb title from the ancestors' titles: for ABOUT, whose parent CONTENTS has
    // no parent, the loop is skipped and the title becomes the contents title, a » separator, then
    // the about title. Each further ancestor is prepended the same way.
    if (parent != null) {
      String parentTitle = getString(parent.getTextId());
      StartupPage current = parent.getParentPage();

      while (current != null) {
        String newTitle = getString(current.getTextId());
        parentTitle = newTitle + " \u00BB " + parentTitle;
        current = current.getParentPage();
      }

      title = parentTitle + " \u00BB " + title;
    }

    setTitle(title);
  }

  @Override
  public final void setActivityName(final String activityName) {
  }

  @Override
  public final void openDrawer() {

  }

  @Override
  public final void showLocation() {
  }

  @Override
  public final void showSettings() {
  }

  /**
   * Returns null, so callers of this DrawerHost get no resizer from this activity.
   */
  @Override
  public final WindowResizer getDrawer() {
    return null;
  }
  public void onAboutClick(final View target) {
    Analytics.trackEvent("About Alrodor");
    pageController.navigateTo(StartupPage.ABOUT);
  }


  @Override
  public void onBackPressed() {
    // goUp reports whether there was a page to go up to; only when it returns false does the
    // default back behaviour run.
    final boolean animate = pageController.goUp();

    if (animate) {
      StartupPage currentPage = (StartupPage) pageController.getCurrentPage();

      // After moving up, the drawer follows the new page: shown again on DRAWER, hidden on
      // CONTENTS, left as is otherwise.
      if (currentPage == StartupPage.DRAWER) {
        drawerController.showDrawer();
      } else if (currentPage == StartupPage.CONTENTS) {
        drawerController.hideOnDismiss(false);
      }
    }

    if (!animate) {
      super.onBackPressed();
    }
  }

  public void onButtonManagerClick(final View target) {
    Analytics.trackEvent("User guide button management video");
    pageController.navigateTo(StartupPage.BUTTONS);
  }

  public void onButtonManagerTextClick(final View target) {
    Analytics.trackEvent("User guide button management");
    final Intent browser = new Intent(Intent.ACTION_VIEW)
        .setData(Uri
            .parse(getString(R.string.BRAND_BUTTON_MANAGEMENT_VIDEO)));
    // activityContext wraps this activity, so the browser is started from it; it exists only after
    // onCreate has run.
    activityContext.startActivity(browser);
  }

  @Override
  protected void onCreate(final Bundle bundle) {
    Logger.debug("StartupActivity", "onCreate");
    // super.onCreate in UiStateActivity creates activityContext, which the browser click handlers
    // depend on.
    super.onCreate(bundle);
    setContentView(R.layout.startup);

    final TextView networkText = (TextView) findViewById(R.id.startup_voice_data_message);
    VoiceDataMessageBuilder messageBuilder = new VoiceDataMessageBuilder(this);
    networkText.setText(messageBuilder.getVoiceDataMessage());
    final View voiceDataPage = findViewById(R.id.startup_voice_data_page);
    final View nextbutton = voiceDataPage.findViewById(R.id.startup_next_btn);
    // The voice/data page is shown with its network message but without its next button here.
    nextbutton.setVisibility(View.GONE);

    // The page manager must exist before DrawerPages, which receives it, and the guide opens on
    // CONTENTS.
    pageController = new PageStateManager(this, StartupPage.class);
    pageController.showPage(StartupPage.CONTENTS);
    pageController.setPageListener(this);
    final CalistogaDrawer drawer = (CalistogaDrawer) findViewById(R.id.drawer);
    drawerController = new DrawerPages(this, drawer, pageController,
      (TextView) findViewById(R.id.startup_drawer_message));
    Analytics.trackEvent("Startup guide entered");
  }

  @Override
  protected void onDestroy() {
    Analytics.trackEvent("Startup exited");
    // Closes the drawer before the activity is torn down.
    drawerController.closeDrawer();
    super.onDestroy();
  }

  public void onDrawerClick(final View target) {
    Analytics.trackEvent("User guide Alrodor video",
        "which", "drawer");
    pageController.navigateTo(StartupPage.INTRO);
  }

  public void onFaqsClick(final View target) {
    Analytics.trackEvent("User guide FAQs");
    final Intent browser = new Intent(Intent.ACTION_VIEW, Uri
        .parse(getString(R.string.BRAND_FAQS_PAGE_URL)));
    activityContext.startActivity(browser);
  }

  public void onInteractiveClick(final View target) {
    Analytics.trackEvent("User guide Interactive mode");
    pageController.navigateTo(StartupPage.INTERACTIVE);
  }

  public void onInteractiveTextClicked(final View target) {
    Analytics.trackEvent("User guide Interactive mode video", "which",
      "interactive");
    final Intent browser = new Intent(Intent.ACTION_VIEW)
        .setData(Uri
            .parse(getString(R.string.BRAND_INTERACTIVE_VIDEO)));
    activityContext.startActivity(browser);
  }

  public void onQCTextClicked(final View target) {
    Analytics.trackEvent("User guide Alrodor video",
        "which", "quickcontact");
    final Intent browser = new Intent(Intent.ACTION_VIEW).setData(Uri
        .parse(getString(R.string.BRAND_QC_VIDEO)));
    activityContext.startActivity(browser);
  }

  public void onQuickContactsClick(final View target) {
    Analytics.trackEvent("User guide QC");
    pageController.navigateTo(StartupPage.QUICKCONTACT);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Asks the page manager to refresh the current page each time the activity returns to the
    // front.
    pageController.refresh();
  }

  public void onVideoClick(final View target) {
    Analytics.trackEvent("User guide Alrodor video",
        "which", "alrodor");
    final Intent browser = new Intent(Intent.ACTION_VIEW)
        .setData(Uri
      .parse(getString(R.string.BRAND_PROMO_VIDEO)));
    activityContext.startActivity(browser);
  }

  public void onVoiceDataClick(final View target) {
    Analytics.trackEvent("User guide Alrodor video",
        "which", "voice/data");
    pageController.navigateTo(StartupPage.VOICEDATA);
  }

  @Override
  public void setTitle(final CharSequence title) {
    super.setTitle(title);
    // When hosted inside a HomeScreenActivity, that parent is asked to update its own title; the
    // cast fails for any other parent type.
    HomeScreenActivity parent = (HomeScreenActivity) getParent();

    if (parent != null) {
      parent.updateTitle();
    }
  }

  public void showMePressed(final View target) {
    Analytics.trackEvent("Startup show me button pressed");
    // Same drawer opening as when back returns to the DRAWER page.
    drawerController.showDrawer();
  }
}
