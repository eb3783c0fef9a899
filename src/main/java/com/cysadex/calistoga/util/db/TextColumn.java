/*
 * Renders a TEXT column; any default is written as a quoted, escaped SQL string literal by
 * sqlEscapeString.
 */
package com.cysadex.calistoga.util.db;

import android.database.DatabaseUtils;

public final class TextColumn extends Column {
  private final String defaultValue = null;

  public TextColumn(String columnName) {
    super(columnName);
  }

  @Override
  final void appendType(StringBuilder buf) {
    buf.append(this.columnName).append(" TEXT");
  }

  @Override
  protected final void appendDefault(StringBuilder buf) {
    buf.append(DatabaseUtils.sqlEscapeString(defaultValue));
  }
}
