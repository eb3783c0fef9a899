/*
 * The three alert choices that AlertPlayer maps the preference to.
 */
package com.cysadex.calistoga.handler;

enum AlertType {
  NONE,
  VIBRATE,
  AUDIBLE,
}
