/*
 * Renders an INTEGER column that references another table, so deleting a referenced row also
 * deletes the rows that point to it.
 */
package com.cysadex.calistoga.util.db;

public final class ForeignKeyColumn extends IntegerColumn {
  private String referencedTable;

  public ForeignKeyColumn(String columnName, String referencedTable) {
    super(columnName);
    this.referencedTable = referencedTable;
  }

  @Override
  protected final void appendConstraints(StringBuilder buf) {
    super.appendConstraints(buf);
    // The REFERENCES clause comes after any NOT NULL, DEFAULT and UNIQUE written by the base
    // class.
    buf.append(" REFERENCES ").append(referencedTable).append(" ON DELETE CASCADE");
  }

}
