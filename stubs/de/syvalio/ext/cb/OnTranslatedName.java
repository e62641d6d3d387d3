package de.syvalio.ext.cb;

/**
 * Callback of the replacement of the native database library {@link de.syvalio.ext.MDB}:
 * one translated name of a material or construction.
 */
@FunctionalInterface
public interface OnTranslatedName {
    /**
     * @param id         id of the material or construction
     * @param languageId id of the language (de.syvalio.util.WufiLanguage)
     * @param name       the name in that language
     */
    void onName(int id, int languageId, String name);
}
