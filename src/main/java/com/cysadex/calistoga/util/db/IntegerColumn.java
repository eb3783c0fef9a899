/*
 * Renders an INTEGER column, with a numeric default when the two-argument constructor is used;
 * appendDefault writes defaultText in place of the number when it is non-null.
 */
package com.cysadex.calistoga.util.db;

public class IntegerColumn extends Column {
  private final int defaultNumber;
  private String defaultText;

  public IntegerColumn(String columnName) {
    super(columnName);
    // The -1 only fills the final field; hasDefault stays false, so no DEFAULT clause is emitted.
    this.defaultNumber = -1;
  }

  public IntegerColumn(String columnName, int defaultInt) {
    super(columnName);
    this.hasDefault = true;
    this.defaultNumber = defaultInt;
  }

  @Override
  final void appendType(StringBuilder buf) {
    buf.append(this.columnName).append(" INTEGER");
  }

  @Override
  protected final void appendDefault(StringBuilder buf) {
    if (defaultText != null) {
      buf.append(defaultText);
    } else {
      buf.append(defaultNumber);
    }
  }
}
