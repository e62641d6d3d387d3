/*
 * Database object kinds with their table names. The one-argument constructor derives the catalogue
 * name by appending "catalogue", so MATERIAL gets "Materialcatalogue".
 */
package de.syvalio.db.global;

public enum DBObject {

  MATERIAL("Material"),
  CONSTRUCTION("Construction");
  private final String tableName;
  private final String catalogueName;


  private DBObject(String tableName) {
    this(tableName, tableName + "catalogue");
  }

  private DBObject(String tableName, String catalogueName) {
    this.tableName = tableName;
    this.catalogueName = catalogueName;
  }

  public String tableName() {
    return tableName;
  }

  public String catalogueName() {
    return catalogueName;
  }

}
