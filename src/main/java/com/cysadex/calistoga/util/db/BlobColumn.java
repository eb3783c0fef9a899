/*
 * Renders a column as "name BLOB" for CREATE TABLE; it never sets a default, so appendDefault
 * writes nothing.
 */
package com.cysadex.calistoga.util.db;

public final class BlobColumn extends Column {

  public BlobColumn(String columnName) {
    super(columnName);
  }

  @Override
  final void appendType(StringBuilder buf) {
    buf.append(this.columnName).append(" BLOB");
  }

  @Override
  protected final void appendDefault(StringBuilder buf) {

  }
}
