/*
 * Asks the package manager which installed services answer the send-message intent action built in
 * queryServices. Each public method runs the query again, so results reflect what is installed at
 * call time.
 */
package com.cysadex.calistoga.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public final class MessageServiceQuery {

  private Context context;

  public MessageServiceQuery(Context context) {
    this.context = context;
  }

  private List<ResolveInfo> queryServices() {
    Intent intent = new Intent("com.alrodor.SEND_MSG");
    PackageManager packageManager = context.getPackageManager();
    return packageManager.queryIntentServices(intent, 0);
  }

  public final boolean hasSingleService() {
    // True only for exactly one match; none or several give false.
    return queryServices().size() == 1;
  }

  public final String getServiceLabels() {
    PackageManager packageManager = context.getPackageManager();

    StringBuilder builder = new StringBuilder();
    for (ResolveInfo resolveInfo : queryServices()) {
      // Each label is followed by a newline, so the text ends with '\n', or is empty when nothing
      // matches.
      builder.append(resolveInfo.loadLabel(packageManager)).append('\n');
    }
    return builder.toString();
  }
}
