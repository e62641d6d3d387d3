/*
 * Tree node value that pairs a translatable label with a catalogue and a datasource. The label is
 * translated anew on each toString call, and the catalogue and datasource are returned as given.
 */
package de.syvalio.db.model;

import de.syvalio.db.global.Datasource;
import de.syvalio.gui.translation.Translatable;
import de.syvalio.gui.translation.TranslationKey;
import de.syvalio.gui.translation.Translator;

import org.jetbrains.annotations.NotNull;

public class DBTreeObject {
    private final Translatable value;
    private final Catalogue catalogue;
    private final Datasource datasource;

    /**
     * Wraps the plain key string as a translation key.
     */
    public DBTreeObject(String translationKey, Catalogue catalogue, Datasource datasource) {
        this(new TranslationKey(translationKey), catalogue, datasource);
    }

    public DBTreeObject(@NotNull Translatable value, Catalogue catalogue, Datasource datasource) {
        this.value = value;
        this.catalogue = catalogue;
        this.datasource = datasource;
    }

    public String toString() {
        return Translator.translate(value);
    }

    public Catalogue getCatalogue() {
        return this.catalogue;
    }

    public Datasource getDatasource() {
        return this.datasource;
    }
}
