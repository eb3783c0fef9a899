/*
 * Loads a page description in the background for PagesBrowserActivity and fills its web view and
 * banner in two steps. doInBackground fetches the JSON description with the activity's HttpClient,
 * then the provider's background and logo images, and stores the results in fields. Each
 * publishProgress makes onProgressUpdate apply, on the UI thread, whichever fields are set, then
 * null them so nothing is applied twice. The first update loads the page URL; the second fills the
 * banner texts and images. A failed description fetch or a missing key yields false, and
 * onPostExecute then finishes the activity, while a failed image only leaves that image unset.
 */
package com.cysadex.calistoga.frontend;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.RelativeLayout;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

import com.cysadex.calistoga.util.Logger;

final class PageLoaderTask extends AsyncTask
{
    private PagesBrowserActivity activity;
    /**
     * These fields are written on the background thread and read and cleared on the UI thread in
     * onProgressUpdate; null means nothing is pending.
     */
    private String providerName;
    private String providerBrand;
    private String pageUrl;

    private Bitmap background;
    private Bitmap logo;

    PageLoaderTask(final PagesBrowserActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Returns the bitmap from PageBitmapResponseHandler, or null after logging if the request
     * throws; a null image is simply skipped when the banner is updated.
     */
    private Bitmap fetchImage(final String url, final HttpClient httpClient)
    {
        PageBitmapResponseHandler responseHandler = new PageBitmapResponseHandler(this);
        HttpGet request = new HttpGet(url);
        Logger.info("PagesBrowserActivity", "Fetching image: " + url);
        Bitmap image = null;
        try
        {
            image = (Bitmap)httpClient.execute(request, responseHandler);
        }
        catch (ClientProtocolException e)
        {
            Logger.error("PagesBrowserActivity",
                    "Exception fetching background image from: " + url,
                    e);
        }
        catch (IOException e)
        {
            Logger.error("PagesBrowserActivity",
                    "Exception handling background image from: " + url,
                    e);
        }

        return image;
    }

    private Boolean loadPageDescription(final String... args)
    {
        // The client comes from the activity's loadPendingUrl and is reused for the description
        // request and both image requests.
        HttpClient httpClient = this.activity.loadPendingUrl();

        // Only the first argument is used, as the description URL.
        String url = args[0];
        Logger.info("PagesBrowserActivity", "Fetching JSON description of page: " + url);
        ResponseHandler<JSONObject> responseHandler = new JsonResponseHandler(this, url);
        HttpGet request = new HttpGet(url);

        JSONObject json = null;
        try
        {
            json = (JSONObject)httpClient.execute(request, responseHandler);
        }
        catch (ClientProtocolException e)
        {
            Logger.error("PagesBrowserActivity", "Exception retrieving " + url, e);
            // A network or read error ends the task with false, so the activity is finished.
            return false;
        }
        catch (IOException e)
        {
            Logger.error("PagesBrowserActivity", "Exception retrieving " + url, e);
            return false;
        }

        Boolean result = true;

        // JsonResponseHandler returns null for a non-200 status, a non-JSON content type or an
        // unparsable body.
        if (json == null)
        {
            result = false;
        }
        else
        {
            try
            {
                // The page URL is handed to the UI thread (the WebView's thread) before the other
                // keys are read, so it is loaded even when a later key is missing.
                this.pageUrl = json.getString("url");
                publishProgress(new Void[0]);
                // Name and brand are read before the images are fetched, but they are shown only
                // at the second publishProgress, together with the images.
                this.providerName = json.getString("provider_name");
                this.providerBrand = json.getString("provider_brand");
                this.background = fetchImage(json.getString("provider_background"),
                                             httpClient);
                this.logo = fetchImage(json.getString("provider_logo"),
                                       httpClient);
                publishProgress(new Void[0]);
            }
            catch (JSONException e)
            {
                Logger.error("PagesBrowserActivity",
                        "Exception parsing JSON response: " + json,
                        e);
                // Any missing key lands here and ends the task with false. Fields set after the
                // first update are never shown, because no further update is published.
                result = false;
            }
        }

        return result;
    }

    @Override
    protected Object doInBackground(final Object[] params)
    {
        // The task must be started with a String argument, or this cast fails.
        return loadPageDescription((String)params[0]);
    }

    @Override
    protected void onPostExecute(final Object result)
    {
        // The Boolean cast matches loadPageDescription's return value; false means no usable
        // description and closes the activity.
        if (!(Boolean)result)
        {
            Logger.debug("PagesBrowserActivity",
                    "Failed to load the browser.  Drop out of this activity.");
            this.activity.finish();
        }
    }

    @Override
    protected void onProgressUpdate(final Object[] values)
    {
        if (this.pageUrl != null)
        {
            this.activity.loadUrl(this.pageUrl);
            // Clearing pageUrl keeps the second update from loading the page again.
            this.pageUrl = null;
        }
        if (this.providerName != null)
        {
            this.activity.bannerName.setText(Html.fromHtml(this.providerName));
            this.providerName = null;
        }
        if (this.providerBrand != null)
        {
            this.activity.bannerBrand.setText(Html.fromHtml(this.providerBrand));
            this.providerBrand = null;
        }
        if (this.background != null)
        {
            // The background is stretched to the banner view's current size, ignoring its aspect
            // ratio.
            Bitmap backgroundImage =
                    Bitmap.createScaledBitmap(this.background,
                            this.activity.bannerBackground.getWidth(),
                            this.activity.bannerBackground.getHeight(),
                            false);
            this.activity.bannerBackground.setImageBitmap(backgroundImage);
            this.background = null;
        }
        if (this.logo != null)
        {
            // Shrink the logo's height if the bitmap is smaller than the icon
            // size, then set the width to keep the bitmap's aspect ratio.
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams)this.activity.bannerLogo.getLayoutParams();

            // If iconSize were 64, a layout height of 64 and a 40x20 logo would give height
            // 64*20/64 = 20 and width 20*40/20 = 40. A logo at least iconSize tall keeps the
            // layout height and only gets a proportional width.
            if (this.logo.getHeight() < PagesBrowserActivity.iconSize)
            {
                layoutParams.height = layoutParams.height * this.logo.getHeight()
                        / PagesBrowserActivity.iconSize;
            }

            layoutParams.width = (layoutParams.height * this.logo.getWidth())
                    / this.logo.getHeight();
            this.activity.bannerLogo.setLayoutParams(layoutParams);
            this.activity.bannerLogo.setImageBitmap(this.logo);
            // Invalidating the banner layout redraws it with the logo's new size.
            this.activity.bannerLayout.invalidate();
            this.logo = null;
        }
    }
}
