package com.cysadex.calistoga.handler;

import android.net.Uri;

import org.apache.http.HttpEntity;

public interface FileHandler {
  String getMimeType();
  void viewFile(Uri uri, String mimeType);
  void handleResponse(HttpEntity response, int status);
}
