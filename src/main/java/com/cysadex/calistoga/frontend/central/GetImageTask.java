/*
 * Downloads each requested image unless its location already has a display URI, then decodes it
 * into a Drawable and publishes it as progress, one image at a time. It returns one ImageTask per
 * location, in input order, and ScreenshotLoadTask relies on that order when it copies the
 * locations back by index.
 */
package com.cysadex.calistoga.frontend.central;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.cysadex.calistoga.http.ImageDownloader;
import com.cysadex.calistoga.util.Logger;

import org.apache.http.client.HttpClient;

public class GetImageTask extends AsyncTask {
    private final CentralContext context;
    private final HttpClient httpClient;

    public GetImageTask(CentralContext c) {
        context = c;
        int socketTimeoutMillis = 10 * 1000;
        // Each task gets its own client from the context's provider, with a 10-second socket
        // timeout.
        httpClient = context.getHttpClientProvider().getHttpClient(socketTimeoutMillis);
    }

    private ImageTask[] loadImages(ImageLocation... locations) {
        ImageTask[] tasks = new ImageTask[locations.length];
        for (int i = 0; i < locations.length; i++) {
            ImageLocation location = locations[i];
            String url = location.getKey();
            Logger.verbose("GetImageTask", "getImage " + url);
            if (location.getDisplayUri() == null) {
                ImageDownloader getter = new ImageDownloader(context, httpClient, url,
                        "alrodorImageCache");
                // A failed download leaves the location without a display URI, so it is returned
                // but never published.
                if (getter.download()) {
                    location.setLocation(getter.getDownloadedUri(), getter.getMimeType());
                }
            } else {
                Logger.verbose("GetImageTask", "Have local file already");
            }

            ImageTask t = new ImageTask(location);
            tasks[i] = t;

            // Publish progress as soon as we've got something to display.
            if (location.getDisplayUri() != null) {
                try {
                    Drawable image = Drawable.createFromPath(t.getPath());
                    t.setDrawable(image);
                    publishProgress(new ImageTask[]{t});
                } catch (OutOfMemoryError e) {
                    Logger.warning("GetImageTask", "Couldn't show image " + location.getKey(), e);
                }
            }
        }

        return tasks;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadImages((ImageLocation[]) params);
    }
}
