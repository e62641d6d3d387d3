package de.syvalio.util;

import java.util.Locale;

/**
 * The languages WUFI is offered in. The ids equal the order of {@code LanguageFlags}, they are passed to the host
 * program and to the database.
 */
public enum WufiLanguage implements Identifiable {
    GERMAN(0, "de"),
    ENGLISH(1, "en"),
    FINNISH(2, "fi"),
    POLISH(3, "pl"),
    FRENCH(4, "fr"),
    NORWEGIAN(5, "no"),
    SWEDISH(6, "sv"),
    SPANISH(7, "es"),
    ITALIAN(8, "it"),
    PORTUGUESE(9, "pt"),
    CZECH(10, "cs"),
    JAPANESE(11, "ja"),
    CHINESE(12, "zh"),
    KOREAN(13, "ko");

    private final int id;
    private final Locale locale;

    WufiLanguage(final int id, final String languageTag) {
        this.id = id;
        this.locale = Locale.forLanguageTag(languageTag);
    }

    @Override
    public int id() {
        return id;
    }

    public Locale locale() {
        return locale;
    }

    /**
     * @param id the language id
     * @return the language with the given id, English for an unknown id
     */
    public static WufiLanguage of(final int id) {
        return Identifiable.of(WufiLanguage.class, id, ENGLISH);
    }
}
