package de.syvalio.db.data;

import de.syvalio.db.global.Global;
import de.syvalio.util.WufiLanguage;

import java.util.EnumMap;

import org.jetbrains.annotations.NotNull;

/**
 * Class for supporting multi language in data base
 */
public class TranslatedName implements Translatable {
    /**
     * At most one name per language; adding a language again replaces its name.
     */
    private final EnumMap<WufiLanguage, String> translation = new EnumMap<>(WufiLanguage.class);
    private final WufiLanguage defaultLanguage;

    /**
     * Constructs a new {@code TranslatedName} with the default Language is set to ENGLISH.
     */
    public TranslatedName() {
        this(WufiLanguage.ENGLISH);
    }

    /**
     * Constructs a new {@code TranslatedName} with a default Language setup.
     */
    public TranslatedName(WufiLanguage defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    /**
     * Add translationname with WufiLanguage id.
     *
     * @param language represents the language id
     * @param name     String name in language Id
     */
    public void addTranslation(WufiLanguage language, @NotNull String name) {
        translation.put(language, name);
    }

    /**
     * Return a String in defined Language by {@link de.syvalio.db.global.Global#LANGUAGE}
     *
     * @return a String in defined Language
     */
    @Override
    public String translate() {
        // Global.LANGUAGE is read on every call, so toString follows its current value.
        return translate(Global.LANGUAGE);
    }

    /**
     * Return a String in specific language
     *
     * @return a String in specific language
     */
    @Override
    public String translate(WufiLanguage language) {
        // Falls back from the requested language to the default language and then to an empty
        // string.
        if (translation.containsKey(language)) {
            return translation.get(language);
        }
        if (translation.containsKey(defaultLanguage)) {
            return translation.get(defaultLanguage);
        }
        return "";
    }

    @Override
    public String toString() {
        return translate();
    }
}
