/*
 * Asks the media scanner to index one file. The constructor connects straight away, the scan
 * starts once the connection is up, and the connection is closed when the scan completes, so each
 * instance handles a single file.
 */
package com.cysadex.calistoga.handler;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.cysadex.calistoga.util.Logger;

public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
  private final MediaScannerConnection mediaScannerConnection;
  private final String path;
  private final String mimeType;

  public MediaScanClient(Context context, String path, String mimeType) {
    Logger.verbose("MediaScanner", "Scan " + path + ":" + mimeType);

    this.path = path;
    this.mimeType = mimeType;
    mediaScannerConnection = new MediaScannerConnection(context, this);
    mediaScannerConnection.connect();
  }

  @Override
  public final void onMediaScannerConnected() {
    Logger.verbose("MediaScanner", "Scanner connected");

    mediaScannerConnection.scanFile(path, mimeType);
  }

  @Override
  public final void onScanCompleted(String path, Uri uri) {
    Logger.verbose("MediaScanner", "Scan completed " + uri);

    mediaScannerConnection.disconnect();

  }

}
