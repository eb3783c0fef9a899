/*
 * Renders an autoincrementing INTEGER primary key; its constraints replace the base ones, so NOT
 * NULL, UNIQUE and DEFAULT are never written.
 */
package com.cysadex.calistoga.util.db;

public final class PrimaryKeyColumn extends IntegerColumn {

  public PrimaryKeyColumn(String columnName) {
    super(columnName);
  }

  @Override
  protected final void appendConstraints(StringBuilder buf) {
    buf.append(" PRIMARY KEY AUTOINCREMENT");
  }
}
