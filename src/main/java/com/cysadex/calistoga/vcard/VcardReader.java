package com.cysadex.calistoga.vcard;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads vCard 2.1 and 3.0 text (as phones export it) and hands BEGIN/END and each property to a
 * VcardNameHandler. Folded lines are joined, QUOTED-PRINTABLE values (with soft line breaks) are
 * decoded and the CHARSET parameter is honoured (UTF-8 when absent). The stream is closed.
 */
public final class VcardReader {

  public void parse(InputStream in, VcardNameHandler handler) throws IOException {
    List<String> lines = new ArrayList<String>();
    // ISO-8859-1 keeps every byte as one char, so values can be decoded with their own charset
    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
    try {
      String physical;
      while ((physical = reader.readLine()) != null) {
        lines.add(physical);
      }
    } finally {
      reader.close();
    }

    boolean version3 = false;
    int i = 0;
    while (i < lines.size()) {
      StringBuilder line = new StringBuilder(lines.get(i++));
      // A line starting with white space continues the previous one. 3.0 drops that white
      // space; 2.1 keeps it.
      while (i < lines.size() && lines.get(i).length() != 0
          && (lines.get(i).charAt(0) == ' ' || lines.get(i).charAt(0) == '\t')) {
        line.append(version3 ? lines.get(i).substring(1) : lines.get(i));
        i++;
      }
      int colon = line.indexOf(":");
      if (colon < 0) {
        continue;
      }
      String[] params = line.substring(0, colon).split(";");
      String name = params[0].trim().toUpperCase(Locale.US);
      name = name.substring(name.lastIndexOf('.') + 1);
      boolean quotedPrintable = false;
      String charset = "UTF-8";
      for (int p = 1; p < params.length; p++) {
        String param = params[p].trim().toUpperCase(Locale.US);
        if (param.equals("QUOTED-PRINTABLE") || param.equals("ENCODING=QUOTED-PRINTABLE")) {
          quotedPrintable = true;
        } else if (param.startsWith("CHARSET=")) {
          charset = param.substring("CHARSET=".length());
        }
      }
      String value = line.substring(colon + 1);
      byte[] bytes;
      if (quotedPrintable) {
        // A value ending in '=' continues on the next line (soft line break)
        while (value.endsWith("=") && i < lines.size()) {
          value = value.substring(0, value.length() - 1) + lines.get(i++);
        }
        bytes = decodeQuotedPrintable(value);
      } else {
        bytes = value.getBytes("ISO-8859-1");
      }
      String decoded = new String(bytes, charset);

      if (name.equals("BEGIN") && decoded.trim().equalsIgnoreCase("VCARD")) {
        handler.startCard();
      } else if (name.equals("END") && decoded.trim().equalsIgnoreCase("VCARD")) {
        handler.endCard();
      } else if (name.equals("VERSION")) {
        version3 = !decoded.trim().startsWith("2.");
      } else {
        handler.property(name, decoded);
      }
    }
    handler.endDocument();
  }

  private static byte[] decodeQuotedPrintable(String value) {
    ByteArrayOutputStream out = new ByteArrayOutputStream(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '=' && i + 2 < value.length()) {
        int hi = Character.digit(value.charAt(i + 1), 16);
        int lo = Character.digit(value.charAt(i + 2), 16);
        if (hi >= 0 && lo >= 0) {
          out.write((hi << 4) | lo);
          i += 2;
          continue;
        }
      }
      out.write(c);
    }
    return out.toByteArray();
  }
}
