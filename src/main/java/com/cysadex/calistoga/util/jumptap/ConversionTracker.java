package com.cysadex.calistoga.util.jumptap;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings.Secure;

import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Conversion tracker for jumptap that allows you to record events
 */
public final class ConversionTracker {

  /**
   * The context that owns this tracker
   */
  private final Context context;

  /**
   * Holder of the context whose preference store keeps the events already recorded;
   * null when jumptap is disabled
   */
  final ContextHolder store;

  /**
   * Constructor
   *
   * @param context The context that owns this tracker
   */
  public ConversionTracker(Context context) {
    this.context = context;
    // The store exists only when the brand resource enables jumptap. recordEvent does nothing
    // while it is null.
    this.store =
        (this.context.getResources().getBoolean(R.bool.BRAND_ENABLE_JUMPTAP))
            ? new ContextHolder(context) : null;
  }

  /**
   * Build the URI based on the given event
   *
   * @param event The conversion event
   * @return The constructed URI, or null if it could not be built
   */
  final URI buildUri(ConversionEvent event) {
    // The device's ANDROID_ID is sent as the hid parameter.
    String android_id = Secure.getString(
        context.getContentResolver(), Secure.ANDROID_ID);
    URI uri = null;

    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("hid", android_id));
    params.add(new BasicNameValuePair("app", "com.alrodor.client"));
    params.add(new BasicNameValuePair("event", event.eventName));

    // The parameters are URL-encoded in this order, e.g.
    // hid=<id>&app=com.alrodor.client&event=download for APP_RUN.
    String queryString = URLEncodedUtils.format(params, null);
    try {
      // A port of 0 is left out of the URI, so the request goes to the scheme's default port.
      uri = URIUtils.createURI("http", "a.jumptap.com", 0, "a/conversion", queryString, null);
    } catch (URISyntaxException e) {
      // On failure the method returns null and the caller sends nothing.
      Logger.error("JumptapUtil", "Failed to build URI", e);
    }
    return uri;
  }

  /**
   * Update the conversion data
   *
   * @param event The conversion event
   */
  public final void recordEvent(ConversionEvent event) {
    Logger.verbose("JumptapUtil", "Converting event " + event.eventName);
    if (this.store != null) {
      /* Have we got a preference store? */
      SharedPreferences eventStore =
          this.store.context.getSharedPreferences("JumptapEvents", Context.MODE_PRIVATE);
      // A missing key reads as false. An event already stored as true is not sent again.
      if (eventStore == null || !eventStore.getBoolean(event.eventName, false)) {
        /* If no, or have not been recorded before, be on our way */
        Logger.verbose("JumptapUtil", "Event does not already exist");
        // The network request and the store update run off the calling thread.
        new ConversionTask(this).execute(event);
      }
    }
  }

}
