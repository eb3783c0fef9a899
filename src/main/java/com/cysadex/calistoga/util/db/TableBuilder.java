/*
 * Collects columns keyed by name and joins their definitions into one CREATE TABLE statement, with
 * any table options after the last column; dropSql gives the matching DROP statement.
 */
package com.cysadex.calistoga.util.db;

import com.cysadex.calistoga.util.Logger;

import java.util.HashMap;
import java.util.Iterator;

public final class TableBuilder {
  private HashMap<String, Column> columns = new HashMap<String, Column>();
  private String tableName;
  private String tableOptions;

  public TableBuilder(String tableName) {
    this.tableName = tableName;
  }

  public final TableBuilder addColumn(Column col) {
    // A second column with the same name replaces the first.
    columns.put(col.columnName, col);
    return this;
  }

  public final TableBuilder setTableOptions(String s) {
    tableOptions = s;
    return this;
  }

  public final String createSql() {
    Logger.verbose("DBTable", "Building create string");
    StringBuilder buf = new StringBuilder();
    buf.append("CREATE TABLE ");
    buf.append(tableName);
    buf.append(" (");

    // HashMap iteration order is unspecified, so the columns may appear in a different order from
    // the addColumn calls.
    Iterator<Column> colIter = columns.values().iterator();
    while (colIter.hasNext()) {
      colIter.next().appendDefinition(buf);

      // The comma goes only between columns; two columns give "CREATE TABLE t (a INTEGER,b
      // TEXT);".
      if (colIter.hasNext()) {
        buf.append(",");
      }
    }

    if (tableOptions != null) {
      buf.append(" ").append(tableOptions);
    }
    buf.append(");");

    String command = buf.toString();
    Logger.debug("DBTable", command);
    return command;
  }

  public final String dropSql() {
    return "DROP TABLE IF EXISTS " + tableName;
  }
}
