package com.cysadex.calistoga.vcard;

/**
 * The display name read from a vCard.
 */
public final class VcardName {
  private final String name;

  public VcardName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
