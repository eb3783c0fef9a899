package com.cysadex.calistoga.util.jumptap;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;

import com.cysadex.calistoga.util.Logger;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Task that sends a conversion event to JumpTap
 */
final class ConversionTask extends AsyncTask<ConversionEvent, Void, Void> {

  /**
   * Tracker that builds the request and holds the event store
   */
  private ConversionTracker tracker;

  /**
   * Create a new task for the given tracker
   *
   * @param conversion The tracker that owns this task
   */
  ConversionTask(ConversionTracker conversion) {
    this.tracker = conversion;
  }

  /**
   * Send a conversion event to JumpTap
   *
   * @param event Only the first event is sent
   * @return null
   */
  private Void sendConversion(ConversionEvent... event) {
    // Only the first event is used. buildUri returns null when the URI cannot be built, and then
    // nothing is sent or stored.
    URI uri = tracker.buildUri(event[0]);
    Logger.verbose("JumptapUtil", "URI is " + uri);
    if (uri != null) {
      HttpClient client = new DefaultHttpClient();
      HttpGet get = new HttpGet(uri);

      /* Open the connection and read the response */
      try {
        HttpResponse response = client.execute(get);
        // Any 2xx status counts as success. Other statuses leave the event unstored, so a later
        // recordEvent call sends it again.
        int statusCode = response.getStatusLine().getStatusCode();

        /* Record the event if the request succeeded */
        if ((statusCode >= 200) && (statusCode < 300)) {
          Logger.info("JumptapUtil", "Successfully recorded conversion event");
          /* Record it in the preference store */
          ContextHolder store = tracker.store;
          Logger.info("JumptapStore", "Creating event for " + event[0].eventName);
          SharedPreferences eventMap =
              store.context.getSharedPreferences("JumptapEvents", Context.MODE_PRIVATE);
          Editor edit = eventMap.edit();
          // The key is the event name, which is the same key recordEvent checks to skip events
          // already stored as true.
          edit.putBoolean(event[0].eventName, true);
          // commit blocks until written, which is acceptable because this runs on the background
          // thread.
          edit.commit();
        }
      } catch (ClientProtocolException e) {
        // Network failures are only logged and the event stays unstored.
        Logger.error("JumptapUtil", "Error", e);
      } catch (IOException e) {
        Logger.error("JumptapUtil", "Error", e);
      }
    }
    return null;
  }

  @Override
  protected Void doInBackground(ConversionEvent... event) {
    return sendConversion(event);
  }

}
