package com.cysadex.calistoga.frontend.activate;

import android.content.Context;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cysadex.calistoga.frontend.drawer.CalistogaButton;
import com.cysadex.calistoga.frontend.drawer.CalistogaDrawer;
import com.cysadex.calistoga.frontend.drawer.CloseListener;
import com.cysadex.calistoga.frontend.drawer.ExpansionListener;
import com.cysadex.calistoga.frontend.drawer.GalleryAdapter;
import com.cysadex.calistoga.frontend.drawer.OpenListener;
import com.alrodor.client.R;

/**
 * This class manages the contents of the drawer and its associated page in the user guide,
 * as well as showing and hiding the drawer on request. Subclasses need to implement the
 * {@link AbstractDrawerController#currentPage} and {@link AbstractDrawerController#populateButtons} methods.
 *
 */
public abstract class AbstractDrawerController implements ExpansionListener,
  CloseListener, OpenListener {
  private final CalistogaDrawer drawer;
  private final TextView indicatorText;
  private final Context context;

  protected CalistogaButton mapButton;
  protected CalistogaButton picturesButton;
  protected CalistogaButton cameraButton;
  protected CalistogaButton prodButton;
  protected CalistogaButton contactsButton;
  protected CalistogaButton doodleButton;

  final PageStateManager pageController;

  /**
   * The drawer starts invisible until showDrawer. populateButtons runs inside this constructor,
   * before any subclass fields are set, so it may use only the buttons created here.
   */
  public AbstractDrawerController(final Context context,
      final CalistogaDrawer drawer, final PageStateManager controller,
      final TextView message) {
    this.drawer = drawer;
    this.context = context;
    pageController = controller;
    indicatorText = message;

    this.drawer.setVisibility(View.INVISIBLE);
    this.drawer.setUseGlass(false);
    this.drawer.findViewById(R.id.page_indicator).setVisibility(View.GONE);
    // The buttons must exist before populateButtons so subclasses can bind them to pages.
    mapButton = new CalistogaButton(context, R.drawable.map);
    picturesButton = new CalistogaButton(context, R.drawable.pictures);
    prodButton = new CalistogaButton(context, R.drawable.prod);
    cameraButton = new CalistogaButton(context, R.drawable.camera);
    contactsButton = new CalistogaButton(context, R.drawable.contacts);
    doodleButton = new CalistogaButton(context, R.drawable.doodle_drawer);

    Gallery gallery = (Gallery) this.drawer.findViewById(R.id.gallery);
    GalleryAdapter adapter = new GalleryAdapter(context);
    // The order of addButton calls sets the gallery order.
    adapter.clear();
    adapter.addButton(mapButton);
    adapter.addButton(picturesButton);
    adapter.addButton(prodButton);
    adapter.addButton(cameraButton);
    adapter.addButton(contactsButton);
    adapter.addButton(doodleButton);

    populateButtons();

    adapter.notifyDataSetChanged();
    gallery.setAdapter(adapter);
    this.drawer.setOnDrawerCloseListener(this);
    this.drawer.setOnDrawerOpenListener(this);
    this.drawer.setOnDrawerExitListener(this);
  }

  /**
   * Take some text and show it to the user in the indicator TextView above the drawer.
   *
   * @param textId Resource ID of message to show
   */
  private void showMessage(final int textId) {
    indicatorText.setText(context.getString(textId));
  }

  public final void closeDrawer() {
    drawer.finish();
  }

  protected abstract PageState currentPage();

  /**
   * This method is called during construction so that subclasses can bind the buttons
   * to pages, e.g. with {@link AbstractDrawerController#bindButton}.
   */
  protected abstract void populateButtons();

  /**
   * This method binds a button to the correct page.
   *
   * @param button  The button to bind
   * @param page    The page tied to the button
   */
  public final void bindButton(final ImageButton button, final PageState page) {
    button.setOnClickListener(new PageButtonClickListener(this, page));
  }

  /**
   * Hides the drawer.
   */
  public final void hideOnDismiss(final boolean dismiss) {
    drawer.setVisibility(View.INVISIBLE);
  }

  /**
   * Show the drawer to the user, and update the indicator text displayed above it.
   */
  public final void showDrawer() {
    // Moves to the subclass's page before the drawer appears and expands.
    pageController.navigateTo(currentPage());
    drawer.setVisibility(View.VISIBLE);
    drawer.expandDrawer();
    showMessage(R.string.startup_drawer_message);
  }

  /**
   * This method clears the glow effect from all the buttons that apply to
   * the user guide.
   */
  public final void clearGlow() {
    // Resets all six buttons. A button added to the gallery must be added here too, or its glow is
    // never cleared.
    mapButton.setGlow(false);
    picturesButton.setGlow(false);
    prodButton.setGlow(false);
    cameraButton.setGlow(false);
    contactsButton.setGlow(false);
    doodleButton.setGlow(false);
  }

  /**
   * Each drawer event shows its own message, returns to currentPage() and clears every glow.
   */
  @Override
  public final void onExpansionChanged() {
    showMessage(R.string.startup_drawer_message_closed);
    pageController.navigateTo(currentPage());
    clearGlow();
  }

  @Override
  public final void onOpen() {
    showMessage(R.string.startup_drawer_message_open);
    pageController.navigateTo(currentPage());
    clearGlow();
  }

  @Override
  public final void onClose() {
    showMessage(R.string.startup_drawer_message_exit);
    pageController.navigateTo(currentPage());
    clearGlow();
  }
}
