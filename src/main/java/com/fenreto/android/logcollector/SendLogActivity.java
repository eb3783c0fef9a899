package com.fenreto.android.logcollector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.cysadex.calistoga.frontend.dialog.ButtonDialog;
import com.cysadex.calistoga.util.CrashLogger;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gather the log and send it to support.
 *
 */
public class SendLogActivity extends Activity {

  private int maxLogBytes = 1000000;
  /**
   * Null means no "-b" option is passed to logcat.
   */
  private String logBuffer;
  /**
   * Passed to logcat as "-v time".
   */
  private String logFormat;
  /**
   * Null means no filter specs are added.
   */
  private String[] filterSpecs;
  
  /**
   * The log task. While this is running, we show a dialog allowing
   * the user to cancel the process.
   */
  private CollectLogTask logTask;
  private ProgressDialog progressDialog;
  
  
  /**
   * The first dialog shown to the user.
   */
  private AlertDialog mainDialog;
  /**
   * Set by SendClickListener before the log task starts; used as the email body.
   */
  String deviceInfo;
  
  /**
   * Intent we use to send the log email with.
   */
  Intent sendIntent;
  
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Built up in steps: recipient and subject here, attachment and body after collection, target
    // app in the chooser.
    sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        
    sendIntent.putExtra(
        android.content.Intent.EXTRA_EMAIL,
        new String[]{ getString(R.string.BRAND_LOG_ADDRESS) });
    
    sendIntent.putExtra(
        android.content.Intent.EXTRA_SUBJECT,
        getString(R.string.message_subject));
    
    sendIntent.setType("text/plain");
    
    logFormat = "time";
    
    mainDialog = new AlertDialog.Builder(this)
      .setTitle(getString(R.string.BRAND_APP_NAME))
      .setMessage(getString(R.string.main_dialog_text))
      .setOnCancelListener(new FinishOnCancelListener(this))
      .setPositiveButton(android.R.string.ok, new MainOkListener(this))
      .setNegativeButton(android.R.string.cancel, new CancelClickListener(this))
      .show();
  }

  /**
   * Ask the user for details to send along with the log.
   * 
   * @param activity the activity showing the dialog.
   */
  static void showDetailsDialog(SendLogActivity activity) {
    // OK builds the device info and starts the log task; cancel ends the activity.
    ButtonDialog dialog = new ButtonDialog(activity);
    dialog.setOnCancelListener(new FinishOnCancelListener(activity));
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.OK),
        new SendClickListener(activity, dialog));
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel),
        new CancelClickListener(activity));
    dialog.show();
  }

  /**
   * Run logcat to collect the device log, then zip up the logs.
   * 
   * @param buffers the first entry holds extra logcat parameters
   * such as "-v" and "-b".
   * 
   * @return the Uri of the zipped logs.
   */
  Uri collectLog(ArrayList<String>... buffers) {
    BufferedReader bufferedReader = null;
    OutputStream os = null;
    Writer writer = null;

    try {

      List<String> command = new ArrayList<String>();
      command.add("logcat");
      command.add("-d"); // Dump the log and exit

      List<String> commandLine;

      // Only the first list is used; null or empty gives a plain "logcat -d".
      if (buffers != null && buffers.length > 0) {
        commandLine = buffers[0];
      } else {
        commandLine = null;
      }

      if(commandLine != null) {
        command.addAll(commandLine);
      }

      // MODE_PRIVATE replaces any devicelog.txt left from an earlier run.
      os = openFileOutput("devicelog.txt", Context.MODE_PRIVATE);

      writer = new BufferedWriter(new OutputStreamWriter(os));

      Process process = Runtime.getRuntime().exec(command.toArray(new String[0]));

      bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

      String line;

      // "-d" makes logcat exit after the dump, which closes its output and ends this loop.
      while((line = bufferedReader.readLine()) != null) {
        writer.append(line);
        writer.append(App.LINE_SEPARATOR);
      }

    }
    catch(IOException e) {
      // The failure is only logged; the zip below is still built from whatever was written.
      Logger.error("AndroidLogCollector", "CollectLogTask.doInBackground failed", e);
    }
    finally {

      // Each close is guarded on its own, so a stream that failed or was never opened (null) does
      // not skip the others.
      try {
        writer.close();
      }
      catch(Exception e) {
      }

      try {
        os.close();
      }
      catch(Exception e) {
      }

      try {
        bufferedReader.close();
      }
      catch(Exception e) {
      }

    }

    CrashLogger logger = CrashLogger.getInstance(this);
    logger.writeLogFile();
    File zipFile = logger.zipLogs();
    
    return Uri.fromFile(zipFile);
  }

  /**
   * Show a progress dialog for the given message.
   * 
   * @param message to show in the progress dialog.
   */
  final void showProgress(String message) {
    // A new dialog each time; cancelling it is handled by ProgressCancelListener.
    progressDialog = new ProgressDialog(this);
    progressDialog.setIndeterminate(true);
    progressDialog.setMessage(message);
    progressDialog.setCancelable(true);
    progressDialog.setOnCancelListener(new ProgressCancelListener(this));
    progressDialog.show();
  }

  /**
   * Dismiss the progress dialog we are currently showing,
   * if any.
   */
  final void dismissProgress() {
    if(progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
      
      // Cleared so a second call does nothing.
      progressDialog = null;
    }    
  }

  /**
   * Dismiss the currently-displayed main dialog, if any.
   */
  final void dismissMainDialog() {
    if(mainDialog != null && mainDialog.isShowing()) {
      mainDialog.dismiss();
      
      mainDialog = null;
    }    
  }

  /**
   * Cancel the log gathering task, if any
   * is in progress.
   */
  final void cancelLogTask() {
    if(logTask != null) {
      // Cancelling stops AsyncTask from calling onPostExecute, so no chooser appears.
      logTask.cancel(true);      
      logTask = null;
    }    
  }

  @Override
  protected void onPause() {
    // Any pause ends the flow, for example when the chosen email app comes to the front.
    cancelLogTask();
    dismissProgress();
    dismissMainDialog();
    
    super.onPause();
    
    // Finish ourselves.
    finish();
  }

  /**
   * Work out what version of the app we are.
   * 
   * @param context the context to look up the package in.
   * @return the version name string.
   */
  static String getAppVersion(Context context) {
    // Returned as is when the package lookup fails.
    String app_ver = "?";
    
    try {
        app_ver = context.getPackageManager().getPackageInfo(
          context.getPackageName(), 0).versionName; 
    } catch (PackageManager.NameNotFoundException e) {
    }
    
    return app_ver;
  }
  
  /**
   * TAG for this class when logging.
   */
  static final String thisTag = "SendLogActivity";

  /**
   * Parse the first line of the "/proc/version" file, which should
   * contain the OS and kernel version information. 
   * 
   * If it doesn't, then we return a string saying the information is unavailable.
   * 
   * @return the Linux kernel version string, or some placeholder text.
   */
  static String getKernelVersion() {
    try {
        // Only the first line is read.
        BufferedReader br = new BufferedReader(new FileReader("/proc/version"), 256);
        try {
            String procVersion = br.readLine();
            Pattern p = Pattern.compile("\\w+\\s+\\w+\\s+([^\\s]+)\\s+\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+\\([^)]+\\)\\s+([^\\s]+)\\s+(?:PREEMPT\\s+)?(.+)");
            Matcher m = p.matcher(procVersion);
            if (!m.matches()) {
               Logger.error(thisTag, "Regex did not match on /proc/version: " + procVersion);
               return "Unavailable";
            } else if (m.groupCount() < 4) {
                Logger.error(thisTag, "Regex match on /proc/version only returned " + m.groupCount()
                        + " groups");
                return "Unavailable";
            } 
            
            // Output is the version, then "user@host #build", then the remaining text, each on its
            // own line.
            return new StringBuilder(m.group(1)).append("\n").append(m.group(2)).append(" ").append(m.group(3)).append("\n")
                       .append(m.group(4)).toString();
        } finally {
            br.close();
        }
    } catch (IOException e) {
        Logger.error(thisTag, "IO Exception when getting kernel version for Device Info screen", e);
        return "Unavailable";
    }
  }

  /**
   * Build the intent and start the CollectLog Task.
   */
  final void startLogTask() {
    // Create the parameters for logcat from the
    // format, buffer and filter settings.
    ArrayList<String> commandLine = new ArrayList<String>();
    
    // With the default format and no buffer or filters, this gives "logcat -d -v time".
    if(logFormat != null) {
      commandLine.add("-v");
      commandLine.add(logFormat);
    }
    
    if(logBuffer != null) {
      commandLine.add("-b");
      commandLine.add(logBuffer);
    }
    
    if(filterSpecs != null) {
      for(String spec : filterSpecs) {
        commandLine.add(spec);
      }
    }
    
    // Kept so onPause can cancel it.
    logTask = (CollectLogTask)new CollectLogTask(this).execute(commandLine);
  }

}
