package com.cysadex.calistoga.util.db;

/**
 * This is the base for column definitions used by TableBuilder. The setters return this so calls
 * can be chained.
 */
public abstract class Column {
  protected String columnName;
  private boolean isNotNull = false;
  private boolean isUnique = false;
  protected boolean hasDefault = false;

  public Column(String columnName) {
    this.columnName = columnName;
  }

  public Column setNotNull() {
    isNotNull = true;
    return this;
  }

  public Column setUnique() {
    isUnique = true;
    return this;
  }

  abstract void appendType(StringBuilder buf);

  protected abstract void appendDefault(StringBuilder buf);

  /**
   * A definition is the name and type, then constraints in the order NOT NULL, DEFAULT, UNIQUE.
   */
  public void appendDefinition(StringBuilder buf) {
    appendType(buf); // This abstract method is overridden in the subclasses
    appendConstraints(buf);
  }

  /**
   * Method with the generic constraints. It is expected that the appendType
   * method has been called before this, so no space is appended before
   * constraints are appended
   *
   * @param buf The builder to append the constraints to
   */
  protected void appendConstraints(StringBuilder buf) {
    if (isNotNull) {
      buf.append(" NOT NULL");
    }
    // Subclasses set hasDefault and supply the value through appendDefault.
    if (hasDefault) {
      buf.append(" DEFAULT ");
      appendDefault(buf);
    }
    if (isUnique) {
      buf.append(" UNIQUE");
    }
  }
}
