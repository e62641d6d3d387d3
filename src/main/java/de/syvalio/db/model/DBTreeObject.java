package de.syvalio.db.model;

import de.syvalio.db.global.Datasource;
import de.syvalio.gui.translation.Translatable;
import de.syvalio.gui.translation.TranslationKey;
import de.syvalio.gui.translation.Translator;

import org.jetbrains.annotations.NotNull;

public class DBTreeObject {
    private final Translatable value;
    private final Catalogue catNr;
    private final Datasource srcNr;

    public DBTreeObject(String translationKey, Catalogue catNr, Datasource srcNr) {
        this(new TranslationKey(translationKey), catNr, srcNr);
    }

    public DBTreeObject(@NotNull Translatable value, Catalogue catNr, Datasource srcNr) {
        this.value = value;
        this.catNr = catNr;
        this.srcNr = srcNr;
    }

    public String toString() {
        return Translator.translate(value);
    }

    public Catalogue getCatNr() {
        return this.catNr;
    }

    public Datasource getSrcNr() {
        return this.srcNr;
    }
}
