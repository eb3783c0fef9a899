package com.cysadex.calistoga.frontend.without;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.cysadex.calistoga.frontend.FrontendContext;
import com.cysadex.calistoga.launchers.AbstractLauncher;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.util.ArrayList;

/**
 * Retained fragment showing a row of launcher buttons; a button's launcher is found again by
 * request code when its result comes back.
 */
public class ButtonScroller extends Fragment
{
  /**
   * Create a separator view to sit between buttons.
   */
  static View createSeparator(ButtonScroller scroller, ViewGroup.LayoutParams params)
  {
    View view = new View(scroller.context);
    view.setLayoutParams(params);
    view.setBackgroundResource(R.drawable.without_sep);
    return view;
  }
  
  /**
   * Remember a launcher, using its position in the list as its request code.
   */
  static void addLauncher(ButtonScroller scroller, AbstractLauncher launcher)
  {
    // The request code is the launcher's index, so onActivityResult can use
    // launchers.get(requestCode); e.g. the third launcher added gets code 2. Entries are nulled,
    // never removed, so the indexes stay valid.
    scroller.currentLauncher = launcher;
    launcher.setRequestCode(scroller.launchers.size());
    scroller.launchers.add(launcher);
  }
  
  /**
   * Create the button that starts the given launcher.
   */
  static ImageButton createLauncherButton(ButtonScroller scroller, AbstractLauncher launcher)
  {
    ImageButton button = new ImageButton(scroller.context);
    button.setOnClickListener(new ButtonClickListener(scroller, launcher));
    button.setImageDrawable(launcher.getIcon());
    button.setBackgroundDrawable(null);
    // Only top and bottom padding are replaced; left and right keep the button's defaults.
    button.setPadding(button.getPaddingLeft(),
                      scroller.buttonPadding,
                      button.getPaddingRight(),
                      scroller.buttonPadding);
    // Buttons created while disabled start disabled.
    scroller.updateButtonEnabled(button);
    return button;
  }
  
  private void setupButtons()
  {
    Logger.verbose("ButtonScroller", "setupButtons");

    // Cancel asynchronous button setup if there is one already
    if (buttonsTask != null)
    {
      Logger.verbose("ButtonScroller", "Cancel getting buttons");
      // cancel(false) does not interrupt a task that is already running; the logged value is
      // whether the cancel took effect.
      Logger.verbose("ButtonScroller", " ..." + buttonsTask.cancel(false));
    }
    
    // Remove all existing buttons
    buttonContainer.removeAllViews();
    
    buttonsTask = new ButtonScrollerLoadTask(this);
    
    // Load the launchers and add their buttons in the background
    buttonsTask.execute();
    
  }
  
  /**
   * Start the given launcher; its result comes back with its index in the list as request code.
   */
  final void doLaunch(AbstractLauncher launcher)
  {
    int requestCode = launchers.size();
    addLauncher(this, launcher);
    launcher.launch(requestCode);
  }

  public final synchronized int getSelectedIndex()
  {
    return selectedIndex;
  }
    
  public final synchronized void setSelectedIndex(int index)
  {
    // Setting the same index again does not rebuild the buttons.
    if (index == selectedIndex)
      return;
    selectedIndex = index;
    // Remove all the buttons and add them back in
    if (buttonContainer != null)
    {
      setupButtons();
    }
    else
    {
      // Do this later on in onActivityCreated
      pendingSetup = true;
    }
  }
  
  public final void setContext(FrontendContext c)
  {
    context = c;
  }
  
  final ArrayList launchers = new ArrayList();
  FrontendContext context;
  ViewGroup buttonContainer;
  private ButtonScrollerLoadTask buttonsTask;
  private int selectedIndex = -1;
  int buttonPadding;
  private boolean pendingSetup;
  /* package */ AbstractLauncher currentLauncher;
  
  private void updateButtonEnabled(ImageButton button)
  {
    button.setEnabled(buttonsEnabled);
  }
  
  public final void setButtonsEnabled(boolean enable)
  {
    Logger.verbose("ButtonScroller", "setEnabled " + enable);
    buttonsEnabled = enable;
    if (buttonContainer != null)
    {
      int count = buttonContainer.getChildCount();
      // Walks the children from last to first; children that are not ImageButtons throw in the
      // cast and are skipped.
      while (count-- > 0)
      {
        try
        {
          updateButtonEnabled((ImageButton)buttonContainer.getChildAt(count));
        }
        catch (ClassCastException e)
        {
          // could be the add icon or progress indicator
        }
          
      }
    }
  }
  boolean buttonsEnabled = true;
  
  public final AbstractLauncher getCurrentLauncher()
  {
    return currentLauncher;
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    Logger.verbose("ButtonScroller", "onActivityCreated");
    super.onActivityCreated(savedInstanceState);
    // Retaining the instance keeps rootView and launchers across configuration changes, which is
    // why onCreateView can reuse rootView.
    setRetainInstance(true);

    if (pendingSetup)
    {
      Logger.verbose("ButtonScroller", "Run pending setup");
      pendingSetup = false;
      setupButtons();
      setButtonsEnabled(buttonsEnabled);
    }
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    try
    {
      // Where did this come from?
      AbstractLauncher launcher = (AbstractLauncher)launchers.get(requestCode);
      // Only ever satisfy a reply to a launcher once
      launchers.set(requestCode, null);
      if (resultCode == Activity.RESULT_OK)
      {
        launcher.confirmIntent(data);
      }
      else
      {
        launcher.cancelLaunch();
      }
    }
    catch (IndexOutOfBoundsException e)
    {
      // Should never happen, so just log it
      Logger.verbose("ButtonScroller", "Lost track of launcher");
    }
  }
  
  private View rootView;
  
  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState)
  {
    Logger.verbose("ButtonScroller", "onCreateView");
    View v;
    // The retained view may still sit in the old hierarchy, and a view can have only one parent,
    // so detach it before returning it.
    if (rootView != null)
    {
      ViewGroup parent = (ViewGroup)rootView.getParent();
      parent.removeView(rootView);
      v = rootView;
    }
    else
    {
      // Inflated without a root and set up only once; the padding and the container lookup are
      // reused on later calls.
      rootView = inflater.inflate(R.layout.button_list, null);
      buttonPadding = getResources().getDimensionPixelSize(R.dimen.without_button_padding);
      buttonContainer = (ViewGroup)rootView.findViewById(R.id.buttonList);
      v = rootView;
    }
    return v;
  }
}
