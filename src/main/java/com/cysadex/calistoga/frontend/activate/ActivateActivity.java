package com.cysadex.calistoga.frontend.activate;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.contacts.SyncAlarmReceiver;
import com.cysadex.calistoga.frontend.HomeScreenActivity;
import com.cysadex.calistoga.frontend.preferences.Preferences;
import com.cysadex.calistoga.service.analytics.AnalyticsService;
import com.cysadex.calistoga.service.registration.ProfileUploadService;
import com.cysadex.calistoga.service.registration.RegistrationService;
import com.cysadex.calistoga.service.registration.RegistrationStore;
import com.cysadex.calistoga.service.sms.SmsInboxObserver;
import com.cysadex.calistoga.util.EmailUtils;
import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.PhoneNumberUtils2;
import com.cysadex.calistoga.util.UtilityException;
import com.cysadex.calistoga.util.jumptap.ConversionEvent;
import com.cysadex.calistoga.util.jumptap.ConversionTracker;
import com.alrodor.client.R;
import com.fenreto.android.logcollector.SendLogActivity;

import java.util.List;
import java.util.Random;

/**
 * The Activity which is run at first startup to activate the system.
 * 
 */
public class ActivateActivity extends UiStateActivity
{
  private static final String TAG = "ActivateActivity";
  /**
   * Picked once when the class loads, so every event logged in this process carries the same
   * category, with an even chance of "A" or "B".
   */
  private static final String abCategory = (new Random().nextBoolean()) ? "A" : "B";

  /**
   * Wake lock held while this activity is in the foreground; released when it pauses.
   */
  private PowerManager.WakeLock wakeLock;

  /**
   * Variable used to track the state of the email verification.
   */
  VerificationState emailState = VerificationState.NONE;

  /**
   * Variable used to track the state of the Twitter verification.
   */
  private VerificationState twitterState = VerificationState.NONE;

  private RegistrationStore registration;

  private PhoneNumberUtils2 phoneNumbers;

  private ServiceStateListener serviceChecker;

  private BroadcastReceiver receiver;

  private String pendingNumber;

  private boolean activatePageShown;

  PageStateManager stateController;

  private SmsInboxObserver smsObserver;

  EmailEditText emailBox;
  CheckBox twitterCheckBox;
  CheckBox emailCheckBox;
  View submitButton;

  /**
   * The receiver, SMS observer, wake lock and service listener set up here are all released in
   * onDestroy.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    Logger.verbose(TAG, "onCreate");
    super.onCreate(savedInstanceState);

    // Set up an SmsInboxObserver to watch for activation SMS coming in
    smsObserver = new SmsInboxObserver(getApplicationContext(), new Handler());
    smsObserver.register();

    registration = new RegistrationStore(this);
    phoneNumbers = activityContext.getHelper();

    // Must come before updateCountryCodeVisibility and every findViewById below, which find
    // nothing until the layout is set.
    setContentView(R.layout.activate);
    
    //Update the visibility of any UI element which lets user specify their country code
    updateCountryCodeVisibility();

    stateController = new PageStateManager(this, ActivatePage.class);

    // Set up the email and Twitter boxes validation and enabling of the submit button.
    TextView agreeText = (TextView)findViewById(R.id.activate_agree);
    agreeText.setMovementMethod(LinkMovementMethod.getInstance());
    emailBox = (EmailEditText)findViewById(R.id.activate_email_box);
    emailCheckBox = (CheckBox)findViewById(R.id.activate_email_checkbox);
    emailBox.setViewAction(emailCheckBox, new CheckBoxValueListener(this));
    // Per setEnterKeyAction, null means pressing Enter in the email box does nothing.
    emailBox.setEnterKeyAction(null);
    submitButton = findViewById(R.id.profile_submit_button);
    twitterCheckBox = (CheckBox)findViewById(R.id.activate_twitter_checkbox);
    // One listener is shared by both check boxes, so a change to either re-evaluates the same
    // state.
    CheckedChangeListener listener = new CheckedChangeListener(this);
    emailCheckBox.setOnCheckedChangeListener(listener);
    twitterCheckBox.setOnCheckedChangeListener(listener);

    // Set up the manual phone number entring to do its verification on the phone number edit box
    EditText localNumberText = (EditText)findViewById(R.id.local_number);
    localNumberText.setOnKeyListener(new ActivateKeyListener(this));

    // Register to receive broadcast when activation is complete or fails, or when the
    // profile is uploaded successfully or not.
    receiver = new ActivateStatusReceiver(this);
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.alrodor.REG_STATUS");
    filter.addAction("com.alrodor.PROFILE_UPLOAD_OK");
    filter.addAction("com.alrodor.PROFILE_UPLOAD_FAILED");
    // The three actions here are the ones ActivateStatusReceiver reacts to; any other broadcast
    // never reaches it.
    registerReceiver(receiver, filter);

    // Acquire the wake lock
    PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
    // Keeps the screen on, possibly dimmed, while this activity is in the foreground. It is
    // released in onPause and acquired again in onResume.
    wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
    wakeLock.setReferenceCounted(false);
    wakeLock.acquire();

    Analytics.logEvent("Activation started");
    
    // Handle hyperlinks that have started us
    Intent intent = getIntent();
    String action = intent.getAction();
    // A link path carries the client nonce, then the server nonce, optionally after a "go"
    // segment. For example "/go/X/Y" and "/X/Y" both give client X and server Y.
    if (Intent.ACTION_VIEW.equals(action))
    {
      Intent urlIntent = getIntent();
      List<String> parts = urlIntent.getData().getPathSegments();
      // Too few path segments throw IndexOutOfBoundsException. That is only logged: no service is
      // started and the timestamp is not reset.
      try
      {
        Intent rspIntent = new Intent("com.alrodor.REG_RSP").setClass(
            this, RegistrationService.class);
        // Short and long forms of link differ in their prefix; add it to the intent accordingly
        if ("go".equals(parts.get(0)))
        {
          rspIntent.putExtra("com.alrodor.CLIENT_NONCE", parts.get(1))
          .putExtra("com.alrodor.SERVER_NONCE", parts.get(2));
        }
        else
        {
          rspIntent.putExtra("com.alrodor.CLIENT_NONCE", parts.get(0))
          .putExtra("com.alrodor.SERVER_NONCE", parts.get(1));
        }
        activityContext.startService(rspIntent);

        // Reset the registration start time
        registration.resetTimestamp();
      }
      catch (IndexOutOfBoundsException ex)
      {
        Logger.error(TAG, "onUrlIntent " + urlIntent.getDataString(), ex);
      }
    }
    
    // Start listening for the phone service state
    serviceChecker = activityContext.getPhoneStateListener();
    // Stopped in onDestroy; startActivation reads isInService from it.
    serviceChecker.startListening();
  }

  @Override
  protected void onPause()
  {
    // Force any pending analytics to be uploaded.
    Intent intent = new Intent(getApplicationContext(), AnalyticsService.class);
    // Sent on every pause, so pending analytics are flushed whenever the activity leaves the
    // foreground.
    intent.putExtra("force upload", true);
    startService(intent);

    wakeLock.release();
    
    super.onPause();
  }

  @Override
  protected void onResume()
  {
    // Runs on every return to the foreground, so the registration, timeout and operator checks are
    // all re-evaluated each time.
    super.onResume();
    wakeLock.acquire();

    // If activation has completed, we can transition to the home screen
    if (registration.isCellularRegistered())
    {
      // Cancel any activation notification that is displayed
      NotificationManager notificationManager =
          (NotificationManager)activityContext.getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.cancel(2);

      activityContext.startActivity(new Intent(this, HomeScreenActivity.class));
      // Finished so that Back from the home screen does not return to activation.
      finish();
    }
    else
    {
      // A timed-out activation goes straight to the activating page and skips the operator check.
      if (registration.isCellularTimedOut())
      {
        // If activation has timed out, show the activating page with its retry button
        stateController.showPage(ActivatePage.ACTIVATING);
      }
      else
      {
        // Before starting activation, see whether the current operator is permitted for this
        // client.  If it isn't, give an error message and don't start activation.
        
        // Get the list of permitted operators (a comma separated list)
        String operators = activityContext.getString(R.string.BRAND_OPERATORS).trim();
        
        // Check whether there is a list of permitted operators
        if (!operators.equals(""))
        {
          // Check whether the operator can be read from the SIM
          String simOperator = activityContext.getHelper().getSimOperator();
          // A SIM operator that is null or empty cannot be matched and goes to the network error
          // page.
          if ((simOperator != null) && (!simOperator.equals("")))
          {
            Logger.verbose(TAG, "Network operator reported by the SIM is " + simOperator);
            
            // Each entry is trimmed before comparing, but simOperator is not, and the match is
            // exact and case-sensitive. For example, the list "A, B" accepts "A" and "B".
            String[] allowedNetworks = operators.split(",");
            
            // See whether the SIM operator is in the list of the operators 
            // permitted by the client
            Boolean found = false;
            for (String allowedOperator : allowedNetworks)
            {
              Logger.verbose(TAG, "Network operator permitted by client is " + allowedOperator);
              if (allowedOperator.trim().equals(simOperator))
              {
                // Operator found
                Logger.verbose(TAG, "SIM operator found in list of permitted client operators");
                found = true;
                break;
              }
            }
            
            // Check whether the SIM operator was found in the list of permitted operators
            if (!found)
            {
              // SIM operator not found in list of permitted operators
              Logger.verbose(TAG, "SIM operator not found in list of permitted client operators");
              ((TextView)findViewById(R.id.activate_network_error_textview)).setText(
                  activityContext.getString(R.string.reg_status_invalid_network));
              stateController.showPage(ActivatePage.ERROR_NETWORK);
            }
          }
          else
          {
            // Can't read operator from SIM
            Logger.error(TAG, "Cannot read network operator from the SIM");
            ((TextView)findViewById(R.id.activate_network_error_textview)).setText(
                activityContext.getString(R.string.reg_status_unknown_network));
            stateController.showPage(ActivatePage.ERROR_NETWORK);
          }
        }
        
        // If we've already transitioned to a network error page we don't want to start
        // activation
        if (stateController.getCurrentPage() != ActivatePage.ERROR_NETWORK && !activatePageShown)
        {
          // Also reached when the operator list is empty, since the whole operator check is
          // skipped then.
          Logger.verbose(TAG, "Starting activation as it is permitted on this network");
          stateController.showPage(ActivatePage.ACTIVATE);
          activatePageShown = true;
        }
      }
      // Runs after every page choice in the not-registered branch, including the timeout case.
      stateController.refresh();
    }
  }

  // State-changing methods

  final void startActivation()
  {
    // Number states: 0 automatic, 1 SMS, 2 manual entry, 3 Google Voice
    int state = registration.getCellularNumberState();

    // Null when the phone does not know its own number.
    String localNumber = phoneNumbers.getLocalNumber();

    if (localNumber != null)
    {
      Analytics.logEvent("Activate phone knows number");
    }

    // The service check comes before any number-state page, so no page below is reached without
    // service. Retry comes via onNoServiceRetry.
    Logger.verbose(TAG, "startActivation numberState " + state + " number " + localNumber);

    // If we think we are out of service, transition to the no service page
    if (!serviceChecker.isInService())
    {
      Logger.verbose(TAG, "No phone service");
      Analytics.logEvent("Activation no service");
      stateController.navigateTo(ActivatePage.NOSERVICE);

      return;
    }

    // If we are in the automatic state but there is no SIM country code and we
    // know the local number, switch to manual entry with the number pre-filled.
    if ((state == 0)
        && phoneNumbers.getSimCountryCode().length() == 0)
    {
      Logger.verbose(TAG, "No SIM country");
      if (localNumber != null)
      {
        // Stored, so later calls start directly in manual entry. With no known number the state
        // stays 0 and the SMS page is shown below.
        registration.setCellularNumberState(2);
        state = 2;
      }
    }

    // Check the number state stored in the registration store and present the correct page.
    if (state == 0)
    {
      if (localNumber != null)
      {
        stateController.navigateTo(ActivatePage.ACTIVATING);
        // The page is shown before the registration request is sent.
        startRegistration(localNumber);
      }
      else
      {
        stateController.navigateTo(ActivatePage.SMS);
      }
    }
    else if (state == 1)
    {
      stateController.navigateTo(ActivatePage.SMS);
    }
    else if (state == 2)
    {
      // Pre-fill the number if we know it
      if (localNumber != null)
      {
        EditText editText = (EditText)findViewById(R.id.local_number);
        editText.setText(localNumber);
      }
      stateController.navigateTo(ActivatePage.MANUAL);
    }
    else if (state == 3)
    {
      // Only this state uses transitionTo with text. A state outside 0 to 3 matches no branch and
      // leaves the page unchanged.
      stateController.transitionTo(ActivatePage.MANUALGV,
          getString(R.string.activate_gv_number));
    }
  }

  /**
   * && binds tighter than ||. Twitter alone enables the button. Email ticked with a valid address
   * enables it whatever Twitter is. Email ticked with an invalid address disables it even if
   * Twitter is ticked.
   */
  static void updateSubmitButton(ActivateActivity activity)
  {
    // The submit button is enabled when only Twitter is ticked, or when email is ticked
    // with a valid address
    if (activity.twitterCheckBox.isChecked() && !activity.emailCheckBox.isChecked()
        || activity.emailCheckBox.isChecked()
        && EmailUtils.isValidEmail(activity.emailBox.getText().toString()))
    {
      activity.submitButton.setEnabled(true);
    }
    else
    {
      activity.submitButton.setEnabled(false);
    }
  }

  static void handleRegistrationStatus(ActivateActivity activity, int status)
  {
    // Status 3 reruns startActivation, which re-reads the stored number state.
    if (status == 3)
    {
      activity.startActivation();
    }
    else
    {
      switch (status)
      {
        // Success also records the event and requests a contact sync. Only this case
        // leads on to the profile page.
        case 0:
          // Activation succeeded
          activity.stateController.navigateTo(ActivatePage.PROFILE);
          new ConversionTracker(activity).recordEvent(ConversionEvent.ACTIVATE);
          SyncAlarmReceiver.requestContactSync();
          break;
        case 2:
          activity.showError(activity.getString(R.string.activate_full_msg));
          activity.stateController.navigateTo(ActivatePage.ERROR);
          break;
        // Every status other than 0, 2 and 3 shows the unknown-error text.
        default:
          activity.showError(activity.getString(R.string.activate_unknown_error));
          break;
      }
    }
  }

  private void startRegistration(String localNumber)
  {
    // Start registering the phone number (null if we don't know it)
    Intent startIntent = new Intent(this, RegistrationService.class)
      .setAction("com.alrodor.START_REG")
      .putExtra("com.alrodor.LOCAL_NUMBER", localNumber);
    // localNumber may be null, as in onChooseSMS; it is passed unchanged as the extra.
    activityContext.startService(startIntent);
  }

  final void showError(String message)
  {
    ((TextView)findViewById(R.id.activate_error_textview)).setText(message);
    stateController.navigateTo(ActivatePage.ERROR);
  }

  private boolean isGoogleVoiceInstalled()
  {
    boolean installed = false;
    PackageManager packageManager = getPackageManager();
    try
    {
      // Throws NameNotFoundException when the package is absent. Flag 0 asks for no extra package
      // details.
      packageManager.getPackageInfo("com.google.android.apps.googlevoice", 0);
      installed = true;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // Keep "installed" false if we can't find the app
    }

    return installed;
  }

  final void proceedIfReady()
  {
    Logger.verbose(TAG, "New email state is " + emailState + "; " + "twitter state is "
        + twitterState);

    // Nothing happens while either verification is WAITING. NONE counts as finished, so with email
    // unticked and Twitter PASS this goes to the home screen.
    if ((emailState != VerificationState.WAITING) && (twitterState != VerificationState.WAITING))
    {
      // Both email and Twitter verifications have finished.
      if ((emailState == VerificationState.FAIL) || (twitterState == VerificationState.FAIL))
      {
        // A failure moves back to the profile page only from the progress page; on any other page
        // it is ignored.
        if (stateController.getCurrentPage() == ActivatePage.PROFILE_PROGRESS)
        {
          // One failed; navigate back to the profile page (if we are in
          // a state where we care about this).
          stateController.navigateTo(ActivatePage.PROFILE);
        }
      }
      else
      {
        // Neither failed; go to the home screen (if we are in a state where we care about this).
        if (stateController.getCurrentPage() == ActivatePage.PROFILE
            || stateController.getCurrentPage() == ActivatePage.PROFILE_PROGRESS)
        {
          goToHomeScreen();
        }
      }
    }
  }

  private void goToHomeScreen()
  {
    Analytics.logEvent("Activate done button pressed");
    Intent intent = new Intent(this, HomeScreenActivity.class);
    // Clears any activities above an existing home screen; finishing this one removes activation
    // from the back stack.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    activityContext.startActivity(intent);
    finish();
  }
  
  private void updateCountryCodeVisibility()
  {
    // If there is no SIM country code, show a country dropdown so the user can
    // select their country code
    Logger.verbose(TAG, "Sim country " + phoneNumbers.getSimCountryCode());
    
    // When this shows the country spinner, onLocalNumberOK uses the spinner's code instead of the
    // SIM's.
    if (phoneNumbers.getSimCountryCode().length() == 0)
    {
      Logger.verbose(TAG, "Show country code hint and country spinner");
      findViewById(R.id.activate_country_code).setVisibility(View.VISIBLE);
      findViewById(R.id.country_spinner).setVisibility(View.VISIBLE);
    }
    else
    {
      Logger.verbose(TAG, "Hide country code hint and country spinner");
      findViewById(R.id.activate_country_code).setVisibility(View.GONE);
      findViewById(R.id.country_spinner).setVisibility(View.GONE);
    }
  }

  // Button click callbacks (in the order they appear on the UI)

  // start page

  public void activatePressed(View v)
  {
    // User wants to activate
    Analytics.logEvent("Activation activate pressed", "AB category", abCategory);
    // The Google Voice page is offered only when that app is installed; onBackPressed relies on
    // this.
    if (isGoogleVoiceInstalled())
    {
      // If Google Voice is installed, show the Google Voice detection page
      stateController.navigateTo(ActivatePage.GOOGLEVOICE);
    }
    else
    {
      // Otherwise proceed directly to number detection
      startActivation();
    }
  }

  // Google Voice page

  public void onUseGVPressed(View v)
  {
    // Remember that we are using Google Voice
    Logger.verbose(TAG, "Google Voice requested");
    // Stored before startActivation, which reads the state back to pick the Google Voice page.
    registration.setCellularNumberState(3);
    Analytics.logEvent("User clicked use GoogleVoice");
    startActivation();
  }

  public void onUseMobilePressed(View v)
  {
    // Remember the user doesn't want to use Google Voice
    Logger.info(TAG, "Google Voice present but declined");
    // Explicitly resets to 0 so an earlier Google Voice choice (3) is cleared.
    registration.setCellularNumberState(0);
    Analytics.logEvent("User clicked don't use GoogleVoice");
    startActivation();
  }

  // SMS page

  public void onChooseManual(View v)
  {
    // User doesn't want us to send an SMS
    Analytics.logEvent("Activation chose to enter number manually");
    stateController.navigateTo(ActivatePage.MANUAL);
  }

  public void onChooseSMS(View v)
  {
    // User wants us to send an SMS
    Analytics.logEvent("Activation chose to send SMS");
    stateController.navigateTo(ActivatePage.ACTIVATING);
    startRegistration(null);
  }

  // no service page (opened from main startActivation method)

  public void onNoServiceRetry(View v)
  {
    // User has retried after a network failure
    Analytics.logEvent("Activation: user clicked retry after a network failure");
    
    // Update country code hint and spinner visibility
    updateCountryCodeVisibility();
    
    // Returns to the start page rather than restarting activation; the user must press activate
    // again.
    stateController.navigateTo(ActivatePage.ACTIVATE);
  }

  // manual page

  public void onLocalNumberOK(View v)
  {
    Analytics.logEvent("Activation number manually entered");

    // User has specified a number.
    EditText editText = (EditText)findViewById(R.id.local_number);
    String number = editText.getText().toString();

    try
    {
      String countryCode = null;
      
      // Get the E.164 form of the number.
      // If the country spinner is visible, use the country code selected in it
      CountrySpinner countrySpinner = (CountrySpinner)findViewById(R.id.country_spinner);
      // Spinner visibility, set by updateCountryCodeVisibility, decides between the user's code
      // and the SIM's.
      if (countrySpinner.getVisibility() == View.VISIBLE)
      {
        // Update the country code with the code read from the spinner
        countryCode = ((CountryItem)countrySpinner.getSelectedItem()).code;
        Logger.verbose("CountrySpinner", "Country code " + countryCode);

        // Use the countrycode to help create the e164 number
        String e164Number = phoneNumbers.toE164(number, countryCode);
        Logger.verbose(TAG, "Normalised number is " + e164Number);

        number = e164Number;
      }
      else
      {
        // Continue to use the SIM country code
        number = phoneNumbers.toE164ForSim(number);
        Logger.verbose(TAG, "Normalised number is " + number);
      }

      // In the Google Voice state, registration waits until onGVContinuePressed sends
      // pendingNumber.
      if (registration.getCellularNumberState() != 3)
      {
        // We're just setting up a local number
        startRegistration(number);
        stateController.navigateTo(ActivatePage.ACTIVATING);
      }
      else
      {
        // The only place pendingNumber is assigned.
        pendingNumber = number;
        // Show the second Google Voice page
        stateController.navigateTo(ActivatePage.GOOGLEVOICE2);
      }
    }
    catch (UtilityException e)
    {
      // Either conversion failing keeps the user on the manual page with error text; no
      // registration starts.
      Analytics.logEvent("Activation bad manual number");
      stateController.showText(getString(R.string.activate_manual_error));
    }
  }

  // activating page (opened from main startActivation method)

  public void retryPressed(View v)
  {
    // User has pressed the Retry button after a timeout
    Analytics.logEvent("Activation retry pressed");
    startActivation();
  }

  // second Google Voice page (only shown when number is manually specified in the Google Voice state)

  public void onGVContinuePressed(View v)
  {
    Analytics.logEvent("Activate for GV continued");
    startRegistration(pendingNumber);
    stateController.navigateTo(ActivatePage.ACTIVATING);
  }

  // success page

  public void onSuccessNextPressed(View v)
  {
    // User has dismissed the success page
    Analytics.logEvent("Activation showing email entry screen");
    stateController.navigateTo(ActivatePage.PROFILE);
  }

  // profile page

  public void onProfileNextPressed(View v)
  {
    // User has entered profile details and pressed Next
    if (emailCheckBox.isChecked())
    {
      // Upload the email address in the background
      emailState = VerificationState.WAITING;
      Analytics.logEvent("Activation profile submitted");
      stateController.navigateTo(ActivatePage.PROFILE_PROGRESS);
      String email = emailBox.getEditableText().toString();
      Intent intent = new Intent(this, ProfileUploadService.class);
      intent.setAction("com.alrodor.UPLOAD_PROFILE");
      intent.putExtra("email", email);
      activityContext.startService(intent);
    }
    else
    {
      // Reset email state since box is not checked
      emailState = VerificationState.NONE;
    }

    // Each state is set to WAITING before its request starts, so proceedIfReady waits for both.
    // With neither box ticked nothing happens here, and updateSubmitButton keeps the button
    // disabled in that case.
    if (twitterCheckBox.isChecked())
    {
      // Start following on Twitter; the result comes back in onActivityResult
      twitterState = VerificationState.WAITING;
      Analytics.logEvent("Following on Twitter");

      Intent twitterIntent = new Intent(this, FollowOnTwitter.class);
      // Request code 1 must match the check in onActivityResult.
      activityContext.startForResult(twitterIntent, 1);
    }
    else
    {
      // Reset Twitter state since box is not checked
      twitterState = VerificationState.NONE;
    }
  }

  public void onProfileSkipPressed(View v)
  {
    // User has pressed skip on the profile page
    Analytics.logEvent("Activation profile skipped");
    goToHomeScreen();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Result of following on Twitter
    if (requestCode == 1)
    {
      switch (resultCode)
      {
        case RESULT_OK:
          Logger.info(TAG, "Twitter follow activity passed");
          twitterState = VerificationState.PASS;
          break;
        case RESULT_CANCELED:
          Logger.info(TAG, "Twitter follow activity was cancelled");
          twitterState = VerificationState.FAIL;
          break;
        // FollowOnTwitter sets this code when the Twitter call fails. Any other code leaves
        // twitterState WAITING, so proceedIfReady below does nothing.
        case RESULT_FIRST_USER:
          Logger.info(TAG, "Twitter follow activity failed");
          twitterState = VerificationState.FAIL;
          Toast.makeText(this, R.string.activate_twitter_failed, Toast.LENGTH_SHORT).show();
          break;
        default:
          break;
      }
      proceedIfReady();
    }
  }

  // back button

  @Override
  public void onBackPressed()
  {
    // Try to go back a page within this activity
    boolean wentUp = stateController.goUp();

    // If Google Voice is not installed the user never saw its page, so one more level is skipped.
    if (wentUp && (ActivatePage)stateController.getCurrentPage() == ActivatePage.GOOGLEVOICE
        && !isGoogleVoiceInstalled())
    {
      // If GV is not installed, and we are on the GV page, we've got an extra level to go
      if (!stateController.goUp())
      {
        // Go up again
        wentUp = false;
      }
    }

    // With no page to go back to, Back leaves the activity.
    if (!wentUp)
    {
      // If we don't have an upstate, then go up one level of the app
      super.onBackPressed();
    }
  }

  // options menu

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.activate_menu, menu);

    MenuItem settingsItem = menu.findItem(R.id.activate_menu_settings);
    settingsItem.setIntent(new Intent(this, Preferences.class));

    MenuItem reportItem = menu.findItem(R.id.activate_menu_report);
    reportItem.setIntent(new Intent(this, SendLogActivity.class));

    return true;
  }

  @Override
  protected void onDestroy()
  {
    // Log the current activation state.
    Analytics.logEvent("Activation exited", 
      "activated", String.valueOf(registration.isCellularRegistered()),
      "current state", String.valueOf(stateController.getCurrentPage()));
    
    // Clean up
    if (receiver != null)
    {
      // Set to null so a second onDestroy pass skips unregistering.
      unregisterReceiver(receiver);
      receiver = null;
    }
    if (smsObserver != null)
    {
      smsObserver.unregister();
      smsObserver = null;
    }

    // Assumes onCreate ran to completion; serviceChecker and wakeLock are used without null
    // checks.
    serviceChecker.stopListening();
    serviceChecker = null;
    wakeLock.release();

    super.onDestroy();
  }
}
