package com.cysadex.calistoga.util.db;

/**
 * Builds the SQL to create and drop an index on one column of a table.
 */
public final class IndexBuilder {
  private String indexName;
  private String tableName;
  private String columnName;

  public IndexBuilder(String indexName, String tableName, String columnName) {
    this.indexName = indexName;
    this.tableName = tableName;
    this.columnName = columnName;
  }

  public final String createSql() {
    return "CREATE INDEX " + indexName + " ON " + tableName + " (" + columnName + ")";
  }

  public final String dropSql() {
    return "DROP INDEX IF EXISTS " + indexName;
  }
}
