/*
 * Lets the user arrange the buttons of a drawer that is kept expanded and locked. Launchers are
 * loaded as buttons into gallery pages of six slots, padded with blank buttons. The user can drag
 * buttons to other slots or pages, and can share, delete or report a button from a context menu.
 * refreshButtons rebuilds the whole drawer from the launcher manager, and runs again after a
 * deletion and on results from other activities. The static drag handlers take the activity and
 * the raw touch event, and share dragTarget and hoverStartTime to time how long a hover lasts
 * before they act. Each successful placement ends in saveDrawerPositions, which stores every
 * launcher's slot index.
 */
package com.cysadex.calistoga.frontend.central;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.TableRow;
import android.widget.Toast;

import com.cysadex.calistoga.analytics.AnalysedActivity;
import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.frontend.DrawerHost;
import com.cysadex.calistoga.frontend.FrontendContext;
import com.cysadex.calistoga.frontend.FrontendFactory;
import com.cysadex.calistoga.frontend.bubble.BubbleManager;
import com.cysadex.calistoga.frontend.drawer.BlankButton;
import com.cysadex.calistoga.frontend.drawer.CalistogaButton;
import com.cysadex.calistoga.frontend.drawer.CalistogaDrawer;
import com.cysadex.calistoga.frontend.drawer.CalistogaGallery;
import com.cysadex.calistoga.frontend.drawer.GalleryAdapter;
import com.cysadex.calistoga.frontend.drawer.PageIndicator;
import com.cysadex.calistoga.frontend.drawer.WindowResizer;
import com.cysadex.calistoga.launchers.AbstractLauncher;
import com.cysadex.calistoga.launchers.LauncherManager;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Also acts as the DrawerHost for its views; the drawer methods do nothing or return null, because
 * the drawer is expanded and locked in onCreate.
 */
public class ButtonManagerActivity extends AnalysedActivity implements DrawerHost {
	private static ManagerDialogFactory dialogFactory = new ManagerDialogFactory();

	/**
	 * A {@link GalleryAdapter} that builds {@link CalistogaButton}s.
	 */
	GalleryAdapter buttonAdapter;
	/**
	 * Number of buttons in the button drawer
	 */
	int itemCount;
	/**
	 * Frontend context used to reach the launchers and to start activities.
	 */
	FrontendContext buttonHost;
	/**
	 * Button which the current drag action may drop onto.
	 */
	CalistogaButton dragTarget;
	/**
	 * Button selected for deletion
	 */
	AbstractLauncher pendingButton;
	/**
	 * For onCreateDialog for reporting inappropriate button
	 */
	private String pendingButtonId;
	/**
	 * For onCreateDialog for reporting inappropriate button
	 */
	private String pendingButtonName;
	PageIndicator pageIndicator;
	/**
	 * Uptime in milliseconds at which the current hover began, checked against the 803 ms
	 * page-switch delay and the 501 ms rearrange delay.
	 */
	long hoverStartTime;
	CalistogaGallery gallery;
	private CalistogaDrawer drawer;
	DragView dragView;
	private static FrontendFactory buttonProvider = new FrontendFactory();

	/**
	 * Finds the drawer button whose centre is closest to the given screen point.
	 * 
	 * @param screenX
	 * @param screenY
	 * @return button
	 */
	final CalistogaButton findButtonNear(float screenX, float screenY) {
		// Starts with no button and a bound of one million pixels, so the result is null when the
		// adapter holds no buttons.
		CalistogaButton closest = null;
		double bestResult = 1E06;
		Rect buttonRect = new Rect();

		Iterator<CalistogaButton> iter = buttonAdapter.getButtons().iterator();
		while (iter.hasNext()) {
			CalistogaButton candidate = iter.next();
			candidate.getGlobalVisibleRect(buttonRect);
			// Straight-line distance between the button's centre and the point; for example, a
			// centre at (100, 200) and a touch at (130, 240) give 50.
			double result = Math.hypot(buttonRect.centerX() - screenX, buttonRect.centerY() - screenY);
			if (result < bestResult) {
				bestResult = result;
				closest = candidate;
			}
		}
		return closest;
	}

	/**
	 * Handles a button being dragged: hovering at the gallery edge switches page, hovering over
	 * another button on the current page moves that button aside.
	 */
	static void onButtonDragged(ButtonManagerActivity activity, MotionEvent event, CalistogaButton dragged) {
		Rect galleryRect = new Rect();
		activity.gallery.getGlobalVisibleRect(galleryRect);
		float halfWidth = dragged.getWidth() / 2;
		// Page switching applies only when there is a page in that direction: the left edge on any
		// page but the first, the right edge on any page but the last. The last page's index is
		// itemCount / 6 - 1, so 30 slots give pages 0 to 4. Each edge zone is half the dragged
		// button's width.
		if (activity.gallery.getSelectedItemPosition() != 0 && event.getRawX() - galleryRect.left < halfWidth
				|| activity.gallery.getSelectedItemPosition() != activity.itemCount / 6 - 1
						&& galleryRect.right - event.getRawX() < halfWidth) {
			// Near the edge of the gallery: move page once the hover has lasted long enough
			int direction;
			if (event.getRawX() - galleryRect.left < halfWidth) {
				direction = -1;
			} else {
				direction = 1;
			}
			int newPage = activity.gallery.getSelectedItemPosition() + direction;
			// dragTarget doubles as an edge-hover marker here: the first edge event stores the
			// dragged button and starts the timer, and later events act once the hover passes 803
			// ms.
			if (activity.dragTarget != dragged) {
				activity.dragTarget = dragged;
				activity.hoverStartTime = SystemClock.uptimeMillis();
			} else if (SystemClock.uptimeMillis() - activity.hoverStartTime > 803L) {
				Analytics.trackEvent("User dragged a button to a new drawer in button manager");
				activity.gallery.scrollByPages(direction);
				// Moving the start 803 ms into the future means a finger that stays at the edge
				// switches again only after about 1606 ms. For example, a switch at uptime 5000
				// sets 5803, so the next switch needs an uptime above 6606.
				activity.hoverStartTime = SystemClock.uptimeMillis() + 803L;
				if (activity.buttonAdapter.isPageFull(newPage)) {
					Analytics.trackEvent("User dragged a button to new drawer page in button manager, but it was full");
					Toast.makeText(activity, activity.getString(R.string.button_manager_pagefull), Toast.LENGTH_LONG)
							.show();
				}
			}
		} else if (!activity.buttonAdapter.isPageFull(activity.gallery.getSelectedItemPosition())
				&& galleryRect.contains((int) event.getRawX(), (int) event.getRawY())) {
			// Tints the gallery while the drag is over a page with room; both the final else
			// branch and onButtonDropped reset the colour to 0.
			activity.gallery.setBackgroundColor(587202559);
			CalistogaButton nearest = activity.findButtonNear(event.getRawX(), event.getRawY());
			// Buttons are rearranged only after the finger has rested over the same non-blank
			// button for more than 501 ms; moving to a different button restarts the timer.
			if (!nearest.isBlank() && nearest == activity.dragTarget) {
				if (SystemClock.uptimeMillis() - activity.hoverStartTime > 501L) {
					// Nothing moves when the adapter returns no button for the current page.
					CalistogaButton blank = activity.buttonAdapter.getSelectedButtonOnPage(activity.gallery.getSelectedItemPosition());
					if (blank != null) {
						Analytics.trackEvent("User re-arranged buttons within the drawer");
						int size = activity.buttonAdapter.getButtons().size();
						// Remember where each button was drawn before the move
						List<Point> positions = new ArrayList<Point>(size);
						for (CalistogaButton current : (List<CalistogaButton>) activity.buttonAdapter.getButtons()) {
							// Each button's tag records its index before the move. positions is
							// filled in the same iteration order, so these tag values index into
							// it.
							current.setTag(Integer.valueOf(activity.buttonAdapter.indexOfButton(current)));
							Rect currentRect = new Rect();
							current.getGlobalVisibleRect(currentRect);
							positions.add(new Point(currentRect.centerX(), currentRect.centerY()));
						}
						// The index is read before the removal, so the moved button lands where
						// the hovered button stood.
						int index = activity.buttonAdapter.getButtons().indexOf(nearest);
						activity.buttonAdapter.removeButton(blank);
						activity.buttonAdapter.insertButton(index, blank);
						// Animate every button from its old position to its new one
						for (CalistogaButton current : (List<CalistogaButton>) activity.buttonAdapter.getButtons()) {
							int oldIndex = (Integer) current.getTag();
							int newIndex = activity.buttonAdapter.getButtons().indexOf(current);
							// Each offset runs from the old centre to the new one, so the
							// animation starts a button where it was drawn and slides it home. For
							// example, a button moving from x=300 to x=180 starts offset by +120.
							int deltaX = positions.get(oldIndex).x - positions.get(newIndex).x;
							int deltaY = positions.get(oldIndex).y - positions.get(newIndex).y;
							TranslateAnimation animation = new TranslateAnimation(deltaX, 0.0F, deltaY, 0.0F);
							animation.setInterpolator(new AccelerateInterpolator(1.337F));
							animation.setDuration(333L);
							current.setAnimation(animation);
						}
					}
					// Clearing the target makes the next event restart the hover timer instead of
					// repeating the move.
					activity.dragTarget = null;
				}
			} else {
				activity.hoverStartTime = SystemClock.uptimeMillis();
				activity.dragTarget = nearest;
			}
		} else {
			activity.gallery.setBackgroundColor(0);
		}
	}

	/**
	 * Replaces the given button with a blank one and clears the drag target.
	 */
	static void removeDraggedButton(ButtonManagerActivity activity, CalistogaButton button) {
		// Puts a blank in the dragged button's place and clears the target, so no hover timing
		// carries over.
		activity.buttonAdapter.replaceButton(button, new BlankButton(activity));
		activity.dragTarget = null;
	}

	/**
	 * Remove this button and replace it with a blank one.
	 * 
	 * @param button
	 */
	private void deleteButton(CalistogaButton button) {
		// The launcher's id is used both for the analytics event and to delete the dialogs stored
		// under that name.
		AbstractLauncher launcher = button.getLauncherItem();
		String buttonId = launcher.getButtonId();
		Analytics.trackEvent("Button deleted", "button id", buttonId, "button name", launcher.getButtonName());
		BlankButton blank = new BlankButton(this);
		buttonAdapter.replaceButton(button, blank);
		buttonHost.getDialogs().deleteByName(button.getLauncherItem().getButtonId());
		// Reloads every button from the launcher manager, so the drawer shows the layout as stored
		// after the deletion.
		refreshButtons();
	}

	/**
	 * Setup the drawer buttons. Adds blank tiles as necessary to pad the drawer out.
	 * 
	 * @param newButtons
	 *            List of buttons to set
	 */
	private void populateDrawer(List<CalistogaButton> newButtons) {
		// Pads to itemCount, which refreshButtons sets before calling this. For example, 14
		// buttons with an itemCount of 30 get 16 blanks. The list passed in is changed in place.
		if (newButtons.size() < itemCount) {
			// Pad the list with empty slots
			BlankButton blank;
			int count = newButtons.size();
			while (count < itemCount) {
				blank = new BlankButton(this);
				newButtons.add(blank);
				count++;
			}
		}
		buttonAdapter.clear();
		buttonAdapter.setButtons(newButtons);
		buttonAdapter.notifyDataSetChanged();
		// Only real buttons get touch and drag listeners; blanks serve as drop slots.
		for (CalistogaButton button : newButtons) {
			if (!button.isBlank()) {
				button.setOnTouchListener(new LongClickTouchListener(this));
				button.setOnDragListener(new DragTouchListener(this));
			}
		}
	}

	/**
	 * Handles a button being dropped: places it in the drawer, near the drop point if possible,
	 * stores the new positions and shows its page.
	 */
	static void onButtonDropped(ButtonManagerActivity activity, MotionEvent event, CalistogaButton button) {
		activity.gallery.setBackgroundColor(0);
		// A cancelled gesture places nothing, but the gallery still animates to the button's page
		// at the end.
		if (event.getAction() != MotionEvent.ACTION_CANCEL) {
			Rect galleryRect = new Rect();
			activity.gallery.getGlobalVisibleRect(galleryRect);
			// Only a drop inside the gallery of a button the adapter does not yet hold counts as
			// an addition. Any other drop, including one outside the gallery, takes the fallback
			// branch.
			if (galleryRect.contains((int) event.getRawX(), (int) event.getRawY())
					&& !activity.buttonAdapter.containsButton(button)) {
				Analytics.trackEvent("Button added to drawer", "button id", button.getLauncherItem().getButtonId(),
						"button name", button.getLauncherItem().getButtonName());
				CalistogaButton nearest = activity.findButtonNear(event.getRawX(), event.getRawY());
				// A blank under the drop point is filled directly. Otherwise the button goes to
				// the slot the adapter picks on the shown page, or failing that, to one it picks
				// anywhere.
				if (nearest.isBlank()) {
					activity.buttonAdapter.replaceButton(nearest, button);
					activity.saveDrawerPositions();
				} else {
					CalistogaButton slot = activity.buttonAdapter.getSelectedButtonOnPage(activity.gallery.getSelectedItemPosition());
					if (slot == null) {
						slot = activity.buttonAdapter.getSelectedButton();
					}
					if (slot != null) {
						Logger.verbose("ButtonManagerActivity", "Placing button into drawer: " + button);
						activity.buttonAdapter.replaceButton(slot, button);
						activity.saveDrawerPositions();
					}
				}
			} else {
				// The adapter's pick on the shown page is tried first, then its pick over all
				// pages. If both are null, the button is not placed and nothing is saved.
				CalistogaButton slot = activity.buttonAdapter.getSelectedButtonOnPage(activity.gallery.getSelectedItemPosition());
				if (slot == null) {
					slot = activity.buttonAdapter.getSelectedButton();
				}
				if (slot != null) {
					Logger.verbose("ButtonManagerActivity", "Placing button into drawer: " + button);
					activity.buttonAdapter.replaceButton(slot, button);
					activity.saveDrawerPositions();
				}
			}
		}
		// Runs after every drop, cancelled ones included.
		activity.gallery.animateToPage(activity.buttonAdapter.pageOfButton(button));
	}

	/**
	 * Refresh all the button pages. May be called to update buttons in response to an activity
	 * result. If any of the new buttons didn't exist before, the screen animates to their page.
	 */
	private void refreshButtons() {
		// There are at least 5 pages of 6 slots. For example, a last page of 6 gives 7 pages and
		// 42 slots.
		// Copied before populateDrawer clears the adapter.
		List<CalistogaButton> oldButtons = new ArrayList<CalistogaButton>(buttonAdapter.getButtons());
		List<CalistogaButton> newButtons = loadButtons();
		// A copy is put into the adapter first, so getLastUnselectedPage sees the new layout
		// before the page count is fixed; populateDrawer later pads newButtons itself.
		buttonAdapter.setButtons(new ArrayList<CalistogaButton>(newButtons));
		// For example, a last page index of 2 gives max(5, 3) = 5 pages, so itemCount becomes 30.
		int buttonPages = Math.max(5, buttonAdapter.getLastUnselectedPage() + 1);
		pageIndicator.setPageCount(buttonPages);
		// Six buttons per page
		itemCount = buttonPages * 6;
		populateDrawer(newButtons);
		// Special case, if there were previously no buttons then just display
		if (oldButtons.size() == 0) {
			return;
		}
		Iterator<CalistogaButton> oldIterator, newIterator;
		newIterator = newButtons.iterator();
		int page;
		while (newIterator.hasNext()) {
			CalistogaButton newButton = newIterator.next();
			CalistogaButton oldButton;
			// Null and blank entries have no launcher, so they cannot count as new.
			if (newButton == null || newButton.isBlank()) {
				continue;
			}
			String buttonId = newButton.getLauncherItem().getButtonId();
			boolean found = false;
			oldIterator = oldButtons.iterator();
			while (oldIterator.hasNext()) {
				oldButton = oldIterator.next();
				// Ids are compared ignoring case. Only the first new button, meaning one whose id
				// matches no old button, decides which page is shown; the loop stops there.
				if (oldButton != null && !oldButton.isBlank() &&
						oldButton.getLauncherItem().getButtonId().equalsIgnoreCase(buttonId)) {
					found = true;
					break;
				}
			}
			if (!found) {
				page = buttonAdapter.pageOfButton(newButton);
				Logger.verbose("ButtonManagerActivity", "New button: " + buttonId + " at page: " + page);
				gallery.animateToPage(page);
				return;
			}
		}
	}

	/**
	 * Builds a button for each launcher in the drawer, using blank buttons for empty slots.
	 * 
	 * @return the buttons, in drawer order
	 */
	private List<CalistogaButton> loadButtons() {
		ArrayList<CalistogaButton> goodButtons = new ArrayList<CalistogaButton>();
		LauncherManager launcher = buttonHost.getLauncher();
		// The layout is locked and the cache cleared before the drawer launchers are read.
		launcher.lockLayout(true);
		launcher.clearCache();
		List<AbstractLauncher> launchers = launcher.getDrawerLaunchers(0);
		for (AbstractLauncher launcherItem : launchers) {
			// A null launcher becomes a blank, so empty slots keep their place in drawer order.
			if (launcherItem == null) {
				goodButtons.add(new BlankButton(this));
			} else {
				CalistogaButton button = new CalistogaButton(this, launcherItem);
				goodButtons.add(button);
			}
		}
		return goodButtons;
	}

	/**
	 * Saves each button's slot index through its launcher's saveRequestCode, all within one edit
	 * of the launcher manager. For example, a button in slot 7 saves 7.
	 */
	final void saveDrawerPositions() {
		List<CalistogaButton> buttons = buttonAdapter.getButtons();
		int buttonCount = buttons.size();
		Logger.verbose("ButtonManagerActivity", "store drawer button positions");
		LauncherManager launcher = buttonHost.getLauncher();
		launcher.beginEdit();
		try {
			for (int i = 0; i < buttonCount; i++) {
				AbstractLauncher button = buttons.get(i).getLauncherItem();
				// Slots without a launcher are skipped, but i still counts them, so indices stay
				// equal to adapter positions.
				if (button == null) {
					continue;
				}
				button.saveRequestCode(i);
			}
			launcher.commitEdit();
		} finally {
			// Runs whether or not the loop throws.
			launcher.cancelEdit();
		}
	}

	/**
	 * Refreshes the buttons when returning from the app list (request code 3) with RESULT_OK, or
	 * from request code 4.
	 * 
	 * @param requestCode
	 *            The request code that was originally passed to startActivityForResult
	 * @param resultCode
	 *            RESULT_OK or RESULT_CANCELED
	 * @param data
	 *            Data returned in the Intent passed to setResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 3 is the app list started by onDownloadClicked, and only RESULT_OK refreshes the
		// buttons; code 4 refreshes them whatever the result.
		switch (requestCode) {
		case 3:
			if (resultCode == Activity.RESULT_OK) {
				Logger.verbose("ButtonManagerActivity", "Returned RESULT_OK from browser, refreshing buttons");
				refreshButtons();
			}
			break;
		case 4:
			refreshButtons();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Logger.verbose("ButtonManagerActivity", "onContextItemSelected " + item);
		CalistogaButton button;
		try {
			// If either cast fails, the menu did not come from an adapter item showing a
			// CalistogaButton, and the item is left unhandled by returning false.
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			button = (CalistogaButton) menuInfo.targetView;
		} catch (ClassCastException cce) {
			return false;
		}
		AbstractLauncher launcher = button.getLauncherItem();
		Logger.verbose("ButtonManagerActivity", button.getLauncherItem().getButtonName());
		// These ids match the items added in onCreateContextMenu: 1 shares, 2 deletes and 3
		// reports.
		switch (item.getItemId()) {
		case 1:
			String packageName = launcher.getRemotePackage();
			String label = launcher.getButtonName();

			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			// The share_button_body format receives the package name first and the label second.
			sendIntent.putExtra(Intent.EXTRA_TEXT,
					String.format(getString(R.string.share_button_body), packageName, label));

			try {
				// If no app can handle ACTION_SEND, starting the chooser throws, and a short toast
				// is shown instead.
				buttonHost.startActivity(Intent.createChooser(sendIntent,
						getString(R.string.share_button_message, label)));
			} catch (ActivityNotFoundException ex) {
				Logger.info("ButtonManagerActivity", "Cannot find activity to handle ACTION_SEND intent");
				Toast.makeText(buttonHost, R.string.share_button_no_send, Toast.LENGTH_SHORT).show();
			}
			break;
		case 2:
			// Shared-session buttons are deleted at once. Any other button that reaches here,
			// which the menu rules limit to external packages, is confirmed first through dialog
			// 0.
			if (launcher.isSharedSession()) {
				deleteButton(button);
			} else {
				// Ask for confirmation first
				pendingButton = button.getLauncherItem();
				// pendingButton must be set before this call, because onPrepareDialog reads it to
				// fill in the message.
				showDialog(0);
			}
			break;
		case 3:
			// onCreateDialog builds the report dialog from these two fields, and
			// onSaveInstanceState keeps them across recreation.
			pendingButtonId = launcher.getButtonId();
			pendingButtonName = launcher.getButtonName();
			// The dialog is built anew so that it reports this button, not an earlier one.
			removeDialog(1);
			showDialog(1);
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * onCreate: perform various housekeeping tasks.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.debug("ButtonManagerActivity", "onCreate");
		Analytics.trackEvent("User opened ButtonManager");
		super.onCreate(savedInstanceState);
		// buttonHost must exist before refreshButtons runs, because loadButtons reaches the
		// launcher manager through it.
		buttonHost = FrontendFactory.create(this);
		setContentView(R.layout.button_manager);

		drawer = (CalistogaDrawer) findViewById(R.id.drawer);
		drawer.setUseGlass(false);
		drawer.expandDrawer();
		drawer.lock();
		gallery = (CalistogaGallery) findViewById(R.id.gallery);
		buttonAdapter = new GalleryAdapter(this);
		gallery.setAdapter(buttonAdapter);
		pageIndicator = (PageIndicator) findViewById(R.id.page_indicator);
		gallery.setOnItemSelectedListener(new PageSelectedListener(this));
		// Relies on the gallery, the adapter and the page indicator set up above.
		refreshButtons();
		if (savedInstanceState != null) {
			pendingButtonId = savedInstanceState.getString("pendingButtonId");
			pendingButtonName = savedInstanceState.getString("pendingButtonName");
			// The pending deletion is restored by id only after refreshButtons has filled the
			// adapter. If no button has that id, pendingButton stays null.
			String deleteId = savedInstanceState.getString("pendingDeleteButtonId");
			if (deleteId != null) {
				List<CalistogaButton> current = buttonAdapter.getButtons();
				for (CalistogaButton b : current) {
					if (b != null && !b.isBlank() && deleteId.equals(b.getLauncherItem().getButtonId())) {
						pendingButton = b.getLauncherItem();
						break;
					}
				}
			}
		}
		// The overlay is added on top of the content, so it sees every touch. While nothing is
		// dragged, it passes the touches to the dragdrop_container view.
		dragView = new DragView(this, findViewById(R.id.dragdrop_container));
		addContentView(dragView, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		Logger.verbose("ButtonManagerActivity", "onCreateContextMenu " + v);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Logger.verbose("ButtonManagerActivity",
				" position " + info.position + " id " + info.id + " " + info.targetView);
		CalistogaButton button;
		try {
			button = (CalistogaButton) info.targetView;
		} catch (ClassCastException cce) {
			return;
		}
		AbstractLauncher launcher = button.getLauncherItem();
		menu.setHeaderIcon(launcher.getIcon());
		menu.setHeaderTitle(launcher.getButtonName());

		// Share is offered only for external packages, and delete and report for shared sessions
		// or external packages. Any other launcher gets a single disabled item instead.
		if (launcher.isExternalPackage()) {
			menu.add(Menu.NONE, 1, Menu.NONE, R.string.app_detail_share);
		}
		if (launcher.isSharedSession() || launcher.isExternalPackage()) {
			menu.add(Menu.NONE, 2, Menu.NONE, R.string.button_manager_delete);
			menu.add(Menu.NONE, 3, Menu.NONE, R.string.app_detail_inappropriate);
		} else {
			// An item added with only a title has id 0 (Menu.NONE), which would fall to the
			// default case of onContextItemSelected; it is disabled anyway.
			MenuItem item = menu.add(R.string.button_manager_cannot_delete);
			item.setEnabled(false);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * Creates the dialogs: 0 confirms removing a button, 1 reports an inappropriate application.
	 * 
	 * @param id
	 *            - the ID of this dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			// The placeholder gives the dialog a message, which onPrepareDialog replaces with the
			// real names each time the dialog is shown.
			AlertDialog.Builder prompt = new AlertDialog.Builder(this)
					.setTitle(R.string.button_manager_delete_native_title)
					.setMessage("dummy message")
					.setPositiveButton(R.string.button_manager_delete_native_ok_btn,
							new UninstallClickListener(this));
			dialog = prompt.create();
			break;
		case 1:
			CentralContext centralContext = ManagerDialogFactory.createContext(this);
			// Reads the pending id and name set by onContextItemSelected or restored in onCreate.
			dialog = ReportDialogs.createReportDialog(pendingButtonId, pendingButtonName, centralContext);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		Logger.verbose("ButtonManagerActivity", "onDestroy");
		// Releases the drawer and closes the host's dialogs before the activity is torn down.
		drawer.finish();
		buttonHost.getDialogs().close();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("pendingButtonId", pendingButtonId);
		outState.putString("pendingButtonName", pendingButtonName);
		// Only the id of pendingButton is stored; onCreate finds the launcher again among the
		// reloaded buttons.
		if (pendingButton != null) {
			outState.putString("pendingDeleteButtonId", pendingButton.getButtonId());
		}
	}

	@Override
	public final void setActivityName(String s) {
		// no-op
	}

	public void onDownloadClicked(View v) {
		Logger.info("ButtonManagerActivity", "Download button clicked");

		Intent appList = new Intent(this, AppListActivity.class);
		// Request code 3 routes the result to onActivityResult, which refreshes the buttons on
		// RESULT_OK.
		buttonHost.startHostActivityForResult(appList, 3);
	}

	/**
	 * Fills in the message of the remove confirmation dialog with the button and application
	 * names.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 0:
			PackageManager pm = getPackageManager();
			// The label stays "?" when the remote package is not installed, because
			// NameNotFoundException leaves this value unchanged.
			CharSequence app = "?";
			try {
				ApplicationInfo ai = pm.getApplicationInfo(pendingButton.getRemotePackage(), 0);
				app = pm.getApplicationLabel(ai);
			} catch (PackageManager.NameNotFoundException e) {
			}
			AlertDialog alertDialog = (AlertDialog) dialog;
			// pendingButton must be non-null here; it is set before showDialog(0) or restored in
			// onCreate.
			alertDialog.setMessage(getString(R.string.button_manager_delete_native_message,
					pendingButton.getButtonName(), app));
			break;
		default:
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public final void openDrawer() {
		// no-op
	}

	@Override
	protected void onResume() {
		Logger.verbose("ButtonManagerActivity", "onResume");
		super.onResume();

		BubbleManager.createBubbleAt(buttonHost, "manager_drawer", R.string.bubble_manager_text, drawer, 30);
		BubbleManager.createBubbleAt(buttonHost, "manager_get_more",
				R.string.bubble_manager_get_more, findViewById(R.id.get_more_button),
				20);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Logger.verbose("ButtonManagerActivity", "onWindowFocusChanged " + hasFocus);
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Bubble positions are recomputed whenever the window gains focus, after onResume has
			// created the bubbles.
			BubbleManager.refreshPositions();
		}
	}

	@Override
	public final WindowResizer getDrawer() {
		// Returns null because this screen has no drawer window to resize.
		return null;
	}

	@Override
	public final void closeDrawer() {
		// no-op
	}

	@Override
	public final void showSettings() {
		// no-op
	}

	@Override
	public final void showLocation() {
		// no-op
	}
}
