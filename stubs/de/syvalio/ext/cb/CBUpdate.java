package de.syvalio.ext.cb;

/**
 * Callback of the replacement of the native database library {@link de.syvalio.ext.MDB}:
 * a change in a user database, or (flag 8) the question for the busy timeout in ms.
 * <p>
 * Flag bits: 1 insert, 2 update, 4 delete, 4|1 remove, 4|2 restore; 32 material, 64 construction.
 */
@FunctionalInterface
public interface CBUpdate {
    /**
     * @param alias     alias of the user database
     * @param dataId    id of the changed material or construction, null for a catalogue change
     * @param catalogId id of the catalogue, null for an object-level change
     * @param flag      kind of the change
     * @return the busy timeout in ms for flag 8, else 0
     */
    int onUpdate(String alias, Integer dataId, Integer catalogId, int flag);
}
