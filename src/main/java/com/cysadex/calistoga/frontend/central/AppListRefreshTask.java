/*
 * Fetches the app list from the server's apps URL in the background, saves each app's icon, and
 * hands the screen a MatrixCursor of the apps sorted by name, with an installed flag on each row.
 * doInBackground reuses the static cached list unless it was cleared or a refresh is forced;
 * otherwise it calls fetchApps. It then calls buildCursor in both cases. A failed fetch goes
 * through onFetchFailed, which clears the cache, posts onComplete to the UI thread and cancels the
 * task, so AsyncTask skips onPostExecute and the screen gets no cursor.
 */
package com.cysadex.calistoga.frontend.central;

import android.database.MatrixCursor;
import android.os.AsyncTask;

import com.cysadex.calistoga.util.AppFilesDir;
import com.cysadex.calistoga.util.GzipHttpClientUtils;
import com.cysadex.calistoga.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class AppListRefreshTask extends AsyncTask {
    /**
     * Shared by every task instance. The soft reference lets the garbage collector drop the list
     * under memory pressure, and the next run then refetches. The list is stored here only when
     * the run that fetched it was not cancelled.
     */
    private static volatile SoftReference cachedApps;
    private AbstractHttpClient httpClient;
    private String url;
    private File iconDir;
    protected ResultListener screen;
    private CentralContext context;
    static {
        cachedApps = new SoftReference(null);
    }

    public AppListRefreshTask(ResultListener d, CentralContext c) {
        httpClient = new DefaultHttpClient();
        GzipHttpClientUtils.addGzipInterceptors(httpClient);

        screen = d;
        context = c;
        url = context.getServerUrls().appsUrl();
        iconDir = AppFilesDir.getAppFilesDir(c);
    }

    /**
     * Sorts the given list in place, so a cached list gets sorted too, and adds one row per app.
     * onAppLoaded is called for each app on the background thread, before the cursor is returned.
     */
    private MatrixCursor buildCursor(java.util.List list) {
        Collections.sort(list, AppNameComparator.INSTANCE);
        MatrixCursor cursor = new MatrixCursor(AppListActivity.columnNames, list.size());
        for (Object e : list) {
            App app = (App) e;
            boolean installed = app.isInstalled(context);

            Object[] cols = app.toValues();
            // The extra slot holds the installed flag, so INSTALLED_COLUMN must equal cols.length.
            Object[] row = new Object[cols.length + 1];
            System.arraycopy(cols, 0, row, 0, cols.length);
            row[AppListActivity.INSTALLED_COLUMN] = installed ? 1 : 0;

            cursor.addRow(row);
            screen.onAppLoaded(app);
        }
        return cursor;
    }

    /**
     * Returns an empty list if the request, the status check or the JSON parsing fails before the
     * apps array is read, and a partly filled list if the task is cancelled mid-loop. An app that
     * fails App.fromJson is left out. A failed icon download or write comes after the add, so that
     * app stays in the list.
     */
    private List fetchApps() {
        List apps = Collections.emptyList();
        HttpGet request = new HttpGet(url);
        try {
            HttpResponse response = httpClient.execute(request);
            // The body is read before the status check so that a non-200 reply can carry it in the
            // exception message.
            String content = EntityUtils.toString(response.getEntity());
            int code = response.getStatusLine().getStatusCode();
            if (code != 200) {
                throw new IOException("Server returned bad status code " + content);
            }
            Logger.verbose("ListRefreshTask", "JSON: " + content);

            // nextValue may return an array, a string or another value; anything but an object
            // fails the cast and becomes a JSONException for the outer catch.
            Object json = new JSONTokener(content).nextValue();
            JSONObject jsonObject;
            try {
                jsonObject = (JSONObject) json;
            } catch (ClassCastException e) {
                Logger.error("ListRefreshTask", "The server returned non-JSON: " + json, e);
                throw new JSONException("The server returned non-JSON");
            }
            JSONArray jsonApps = jsonObject.getJSONArray("apps");
            int size = jsonApps.length();
            apps = new ArrayList(size);

            iconDir.mkdirs();
            for (int i = 0; i < size; ++i) {
                if (isCancelled()) {
                    break;
                }

                JSONObject appJson = jsonApps.getJSONObject(i);
                try {
                    App app = App.fromJson(appJson);
                    apps.add(app);

                    HttpGet iconRequest = new HttpGet(app.iconUrl);
                    HttpResponse iconResponse = httpClient.execute(iconRequest);
                    HttpEntity entity = iconResponse.getEntity();

                    byte[] iconBytes = EntityUtils.toByteArray(entity);
                    File iconFile = IconFiles.iconFile(app.id, iconDir);

                    Logger.verbose("ListRefreshTask", "Writing icon to " + iconFile);
                    FileOutputStream output = new FileOutputStream(iconFile);
                    try {
                        output.write(iconBytes);
                        output.flush();
                    } finally {
                        output.close();
                    }
                } catch (Exception e) {
                    Logger.error("ListRefreshTask", "Skipping app due to" + " exception", e);
                }
            }
        } catch (ClientProtocolException e) {
            Logger.error("ListRefreshTask",
                    "ClientProtocolException while retrieving app list", e);
            onFetchFailed();
        } catch (IOException e) {
            Logger.error("ListRefreshTask", "IOException while retriving app list", e);
            onFetchFailed();
        } catch (JSONException e) {
            Logger.error("ListRefreshTask", "JSONException while retriving app list", e);
            onFetchFailed();
        }

        return apps;
    }

    /**
     * Runs on the worker thread, so onComplete is posted to the UI thread. Cancelling also stops
     * doInBackground from caching the list.
     */
    private void onFetchFailed() {
        cachedApps = new SoftReference(null);
        screen.runOnUiThread(new RefreshRunnable(this));
        cancel(false);
    }

    protected final Object doInBackground(Object[] params) {
        Boolean[] declaredParams = (Boolean[]) params;

        // No parameters means no forced refresh; passing true bypasses any cached list.
        boolean force = declaredParams.length == 0 ? false : declaredParams[0];
        List apps = (List) cachedApps.get();
        if (apps == null || force) {
            apps = fetchApps();
            if (!isCancelled()) {
                cachedApps = new SoftReference(apps);
            }
        }

        return buildCursor(apps);
    }

    @Override
    protected final void onPostExecute(Object result) {
        MatrixCursor cursor = (MatrixCursor) result;
        screen.onCursor(cursor);
    }
}
