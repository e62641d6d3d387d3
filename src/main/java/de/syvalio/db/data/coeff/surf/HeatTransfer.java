/*
 * Named heat transfer option that pairs interior and exterior surface coefficients, identified by
 * a database id and ordered by a display index. Entries sort by index and then by translated name
 * in the translator's locale. Equality checks every field.
 */
package de.syvalio.db.data.coeff.surf;

import de.syvalio.gui.translation.Translator;

import java.text.Collator;
import java.util.Comparator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class HeatTransfer implements Comparable<HeatTransfer> {
    private final int index;
    private final int id;
    private final String translationKey;
    /**
     * Coefficient sets for the inner and outer side; equals and hashCode tolerate null here
     * through the Objects helpers.
     */
    private final HeatTransferLocation interior, exterior;

    public HeatTransfer(final int id,
                        final int index,
                        final String translationKey,
                        final HeatTransferLocation interior,
                        final HeatTransferLocation exterior) {

        this.id = id;
        this.index = index;
        this.translationKey = translationKey;
        this.interior = interior;
        this.exterior = exterior;
    }

    /**
     * Index first, with equal indexes falling back to the translated name compared by a locale
     * collator built on each call. Example: index 1 sorts before index 3 whatever the names say.
     */
    @Override
    public int compareTo(@NotNull HeatTransfer o) {
        return Comparator
                .comparingInt(HeatTransfer::getIndex)
                .thenComparing(HeatTransfer::getName, Collator.getInstance(Translator.locale()))
                .compare(this, o);
    }

    /**
     * Private; serves as the key extractor in compareTo.
     */
    private int getIndex() {
        return index;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return Translator.translate(translationKey);
    }

    public HeatTransferLocation getExterior() {
        return exterior;
    }

    public HeatTransferLocation getInterior() {
        return interior;
    }

    /**
     * Compares the raw translation key, not the translated name, so the result does not depend on
     * the current language.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HeatTransfer)) return false;
        HeatTransfer that = (HeatTransfer) o;
        return index == that.index
                && id == that.id
                && Objects.equals(translationKey, that.translationKey)
                && Objects.equals(interior, that.interior)
                && Objects.equals(exterior, that.exterior);
    }

    @Override
    public int hashCode() {
        return Objects.hash(index, id, translationKey, interior, exterior);
    }
}
