/*
 * Wraps a Context so that the conversion code can reach its event preference store.
 */
package com.cysadex.calistoga.util.jumptap;

import android.content.Context;

final class ContextHolder {
  Context context;

  ContextHolder(Context context) {
    this.context = context;
  }
}
