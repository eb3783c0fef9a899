/*
 * Renders a BOOLEAN column that always has a default, written as 1 or 0; for example, true gives
 * "flag BOOLEAN DEFAULT 1", with NOT NULL placed before DEFAULT if it is set.
 */
package com.cysadex.calistoga.util.db;

public final class BooleanColumn extends Column {
  private final boolean defaultValue;

  public BooleanColumn(String columnName, boolean defaultBool) {
    super(columnName);
    defaultValue = defaultBool;
    hasDefault = true;
  }

  @Override
  final void appendType(StringBuilder buf) {
    buf.append(this.columnName).append(" BOOLEAN");
  }

  @Override
  protected final void appendDefault(StringBuilder buf) {
    buf.append(defaultValue ? "1" : "0");
  }
}
