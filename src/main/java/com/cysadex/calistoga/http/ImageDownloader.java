package com.cysadex.calistoga.http;

import android.content.Context;
import android.net.Uri;

import com.cysadex.calistoga.util.LocalFiles;
import com.cysadex.calistoga.util.Logger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads an image into a local file.
 */
public final class ImageDownloader {
    private final Context context;
    private final HttpClient client;
    private final String url;
    private final String label;
    private Uri downloadedUri;
    private String mimeType;

    /**
     * @param label the prefix of the local file's name
     */
    public ImageDownloader(Context context, HttpClient client, String url, String label) {
        this.context = context;
        this.client = client;
        this.url = url;
        this.label = label;
    }

    /**
     * @return true if the image was downloaded; getDownloadedUri then names the local file
     */
    public boolean download() {
        File file = null;
        try {
            HttpResponse response = client.execute(new HttpGet(url));
            HttpEntity entity = response.getEntity();
            int status = response.getStatusLine().getStatusCode();
            if (status != 200 || entity == null) {
                Logger.warning("ImageDownloader", "Download of " + url + " failed with status " + status);
                if (entity != null) entity.consumeContent();
                return false;
            }
            Header type = entity.getContentType();
            mimeType = (type == null) ? "image/jpeg" : type.getValue();
            int semi = mimeType.indexOf(';');
            if (semi != -1) mimeType = mimeType.substring(0, semi).trim();
            file = LocalFiles.createTempFile(context, label, mimeType);
            OutputStream out = new FileOutputStream(file);
            try {
                entity.writeTo(out);
            } finally {
                out.close();
            }
            downloadedUri = Uri.fromFile(file);
            Logger.verbose("ImageDownloader", "Downloaded " + url + " to " + file);
            return true;
        } catch (IOException e) {
            Logger.warning("ImageDownloader", "Download of " + url + " failed", e);
            if (file != null) file.delete();
            return false;
        }
    }

    public Uri getDownloadedUri() {
        return downloadedUri;
    }

    public String getMimeType() {
        return mimeType;
    }
}
