/*
 * Contract for one content type: its MIME type, opening a received file, and processing an HTTP
 * response.
 */
package com.cysadex.calistoga.handler;

import android.net.Uri;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.json.JSONException;

public interface FileHandler {
  String getMimeType();
  void viewFile(Uri uri, String mimeType);
  void handleResponse(HttpEntity response, int status) throws IOException, JSONException;
}
