package de.syvalio.db.global;

import de.syvalio.util.Identifiable;

/**
 * Defines the possible users, or WUFI versions, respectively. It is set at
 * startup of WUFI. Default value is "Pro".
 * 
 * These values can be combined in a bitmask via the dbId() method, which
 * returns 1 << id().
 *
 */
public enum WufiVersion implements Identifiable {
  /**
   * The explicit id, not the ordinal, feeds dbId() and of(). Reordering the constants does not
   * change either.
   */
  Pro(0, true, "Ver_0"),
  Light(1, false, "Ver_1"),
  ORNL(2, false, "Ver_2"),
  WUFI2D(3, true, "WUFI_2D"),
  WUFI_Plus(4, true, "WUFI_Plus"),
  WUFI_Passive(5, true, "WUFI_Passive"),

  WUFI_Plus_Free(6, false, "WUFI_Plus_Free"),
  WUFI_Passive_Free(7, false, "WUFI_Passive_Free");

  private final int id;
  private final int dbId;
  private final boolean commercial;
  private final String version;

  WufiVersion(final int id, final boolean commercial, final String version) {
    this.id = id;
    this.commercial = commercial;
    this.version = version;
    // Each version owns one bit, e.g. WUFI_Plus (4) gives 16, and Pro plus Light combine to 1 | 2
    // = 3. Ids must stay unique and below 31 for the bit to be a distinct positive int.
    this.dbId = 1 << id;
  }

  /**
   * Returns the internal String representation of the user group.
   * @return the internal name of the version
   */
  public String version() {
    return version;
  }

  @Override
  public int id() {
    return id;
  }

  /**
   * Checks if the current version is a commercial product.
   * @return true for commercial version (Pro, WUFI2D, Plus, Passive) false for free
   *          version (Light, ORNL, Plus_free, Passive_free)
   */
  public boolean isCommercial() {
    return commercial;
  }

  /**
   * Get user by passed id. If no version has the given id, Light is returned.
   * @param id of user
   * @return value of user with the given id
   */
  public static WufiVersion of(final int id) {
    return  Identifiable.of(WufiVersion.class, id, WufiVersion.Light);
  }

  /**
   * Bitmask value of this version as used in the DB (1 << id).
   */
  public int dbId() {
    return dbId;
  }
}
