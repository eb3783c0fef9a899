/*
 * Renders a column whose declared type is NONE and never writes a default value.
 */
package com.cysadex.calistoga.util.db;

public final class UntypedColumn extends Column {

  public UntypedColumn (String columnName) {
    super(columnName);
  }

  @Override
  final void appendType(StringBuilder buf) {
    buf.append(this.columnName).append(" NONE");
  }

  @Override
  protected final void appendDefault(StringBuilder buf) {

  }
}
