/*
 * Fallback handler that opens a file with whichever app the system resolves for its Uri and MIME
 * type.
 */
package com.cysadex.calistoga.handler;

import android.content.Intent;
import android.net.Uri;

import com.cysadex.calistoga.service.ServiceContext;
import com.cysadex.calistoga.util.Logger;

public class GenericFileHandler extends AbstractFileHandler {

  public GenericFileHandler(ServiceContext service) {
    super(service);
  }

  @Override
  public String getMimeType() {
    return "default";
  }

  @Override
  public void viewFile(Uri uri, String mimeType) {
    clearProgress();


    Logger.info("GenericFileHandler", "Launching file with Uri: " + uri);

    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
    intent.setDataAndType(uri, mimeType);
    // NEW_TASK lets the view start outside any existing activity task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    
    Logger.info("GenericFileHandler", "Launch intent " + intent);
    launchIntent(intent);
  }
}
