package com.cysadex.calistoga.vcard;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the name of the first card that VcardReader reads: FN if present, otherwise N as
 * "Given Family". The listener is told exactly once, at the end of that card or, if the input
 * holds no complete card, at the end of the input.
 */
public final class VcardNameHandler {
  private VcardListener listener;
  private String formattedName;
  private String structuredName;
  private boolean notified;

  public void setListener(VcardListener listener) {
    this.listener = listener;
  }

  /** A BEGIN:VCARD line. */
  void startCard() {
    formattedName = null;
    structuredName = null;
  }

  /**
   * A property of the current card.
   *
   * @param name the upper-case property name without group
   * @param value the decoded value, still with vCard escapes
   */
  void property(String name, String value) {
    if ("FN".equals(name)) {
      String fn = unescape(value).trim();
      if (fn.length() != 0) {
        formattedName = fn;
      }
    } else if ("N".equals(name)) {
      // N is Family;Given;Additional;Prefix;Suffix
      List<String> parts = splitComponents(value);
      StringBuilder sb = new StringBuilder();
      String given = parts.size() > 1 ? parts.get(1).trim() : "";
      String family = parts.get(0).trim();
      sb.append(given);
      if (given.length() != 0 && family.length() != 0) {
        sb.append(' ');
      }
      sb.append(family);
      if (sb.length() != 0) {
        structuredName = sb.toString();
      }
    }
  }

  /** An END:VCARD line. */
  void endCard() {
    String name = formattedName != null ? formattedName : structuredName;
    notifyListener(name == null ? null : new VcardName(name));
  }

  /** The end of the input. */
  void endDocument() {
    notifyListener(null);
  }

  private void notifyListener(VcardName vcardName) {
    if (!notified) {
      notified = true;
      if (listener != null) {
        listener.onNameParsed(vcardName);
      }
    }
  }

  /** Splits on ';' that is not escaped by a backslash, unescaping each part. */
  private static List<String> splitComponents(String value) {
    List<String> parts = new ArrayList<String>();
    int start = 0;
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '\\') {
        i++;
      } else if (c == ';') {
        parts.add(unescape(value.substring(start, i)));
        start = i + 1;
      }
    }
    parts.add(unescape(value.substring(start)));
    return parts;
  }

  private static String unescape(String value) {
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '\\' && i + 1 < value.length()) {
        char next = value.charAt(++i);
        sb.append(next == 'n' || next == 'N' ? '\n' : next);
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }
}
