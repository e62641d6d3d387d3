package de.syvalio.gui.translation;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * A text made of parts that are translated one by one and joined. A part that is no key, such as ", ", stays as it is.
 */
public class TranslationKey implements Translatable {

    private final Translatable[] parts;
    private final String description;

    public TranslationKey(final String... keys) {
        this.parts = Arrays.stream(keys).map(key -> (Translatable) () -> Translator.translate(key)).toArray(Translatable[]::new);
        this.description = String.join("", keys);
    }

    public TranslationKey(final Translatable... parts) {
        this.parts = parts.clone();
        this.description = Arrays.toString(parts);
    }

    @Override
    public String translate() {
        return Arrays.stream(parts).map(Translatable::translate).collect(Collectors.joining());
    }

    @Override
    public String toString() {
        return description;
    }
}
