/*
 * Callback given the integer id of a chosen item, as MenuDialogItemClickListener delivers it.
 */
package com.cysadex.calistoga.util;

public interface ItemSelectedListener {
  public void onItemSelected(int itemId);
};
