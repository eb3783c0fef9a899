package com.cysadex.calistoga.vcard;

/**
 * Told the name of a received vCard.
 */
public interface VcardListener {
  /**
   * Called once per parse with the name of the first card, or null when that card has no name.
   */
  void onNameParsed(VcardName vcardName);
}
