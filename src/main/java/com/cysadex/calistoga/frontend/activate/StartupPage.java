package com.cysadex.calistoga.frontend.activate;

import com.alrodor.client.R;

/**
 * This enumeration contains constants for all of the pages in the startup UI. Pages are sorted
 * into tree order, i.e. putting all the children of each top-level page immediately after
 * that page.
 *
 */
public enum StartupPage implements PageState
{
  /**
   * Constants must stay in tree order. Level is stored as given, not derived from the parent
   * chain. QUICKCONTACT has level 3 and VOICEDATA level 5, though both sit directly under
   * CONTENTS.
   */
  CONTENTS(R.id.startup_contents_page, R.string.startup_contents_text, 1, null),
  ABOUT(R.id.startup_about_page, R.string.startup_about_text, 2, CONTENTS),
  /**
   * INTRO and DRAWER share the same title string.
   */
  INTRO(R.id.startup_intro_page, R.string.startup_drawer_text, 2, CONTENTS),
  DRAWER(R.id.startup_drawer_page, R.string.startup_drawer_text, 2, CONTENTS),
  MAP(R.id.startup_map_page, R.string.startup_map_text, 2, CONTENTS),
  GALLERY(R.id.startup_gallery_page, R.string.startup_gallery_text, 2, CONTENTS),
  PROD(R.id.startup_prod_page, R.string.startup_prod_text, 2, CONTENTS),
  CAMERA(R.id.startup_camera_page, R.string.startup_camera_text, 2, CONTENTS),
  CONTACT(R.id.startup_contact_page, R.string.startup_contact_text, 2, CONTENTS),
  DOODLE(R.id.startup_doodle_page, R.string.startup_doodle_text, 2, CONTENTS),
  QUICKCONTACT(R.id.startup_quickcontact_page,
               R.string.startup_quickcontact_text, 3, CONTENTS),
  INTERACTIVE(R.id.startup_interactive_page,
              R.string.startup_interactive_text, 3, CONTENTS),
  VOICEDATA(R.id.startup_voice_data_page,
            R.string.startup_voice_data_text, 5, CONTENTS),
  BUTTONS(R.id.startup_buttons_page,
          R.string.startup_button_manager_text, 2, CONTENTS);

  private int pageViewId;

  private int titleResId;

  private int level;

  private StartupPage parentPage;

  /**
   * Construct a page enumerated type.
   *
   * @param id View ID of the page
   * @param titleId Title ID of the page
   * @param hierarchyLevel Hierarchy level for the page
   * @param parent Parent page, or null for a top-level page
   */
  StartupPage(final int id,
              final int titleId,
              final int hierarchyLevel,
              final StartupPage parent)
  {
    pageViewId = id;
    titleResId = titleId;
    level = hierarchyLevel;
    parentPage = parent;
  }

  @Override
  public final int getTextId()
  {
    return titleResId;
  }

  @Override
  public final int getPageId()
  {
    return pageViewId;
  }

  @Override
  public final int getLevel()
  {
    return level;
  }

  @Override
  public final boolean hasParent()
  {
    return (parentPage != null);
  }

  @Override
  public final Object getParent()
  {
    // Same value as getParentPage, typed as Object for PageState. It is null only for CONTENTS.
    return parentPage;
  }

  public final StartupPage getParentPage()
  {
    return parentPage;
  }
}
