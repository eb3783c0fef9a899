/*
 * Click handler that highlights the pressed drawer button and opens its bound guide page.
 */
package com.cysadex.calistoga.frontend.activate;

import android.view.View;

import com.cysadex.calistoga.frontend.drawer.CalistogaButton;

final class PageButtonClickListener implements View.OnClickListener
{
  private AbstractDrawerController controller;
  private PageState page;

  PageButtonClickListener(final AbstractDrawerController parent,
                          final PageState myPage)
  {
    this.controller = parent;
    this.page = myPage;
  }

  @Override
  public final void onClick(final View view)
  {
    controller.clearGlow();
    // The cast throws if bindButton was given an ImageButton that is not a CalistogaButton;
    // clearing the glow first leaves only the pressed button glowing.
    CalistogaButton button = (CalistogaButton) view;
    button.setGlow(true);

    // Open the correct page in the help system.
    controller.pageController.navigateTo(page);
  }
}
