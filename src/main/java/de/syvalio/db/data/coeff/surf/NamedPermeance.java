/*
 * Permeance value with a translated name and a database id; Surface keeps lists of these for
 * interior and exterior sides.
 */
package de.syvalio.db.data.coeff.surf;

import de.syvalio.db.data.coeff.NamedValue;
import de.syvalio.gui.translation.Translator;
import de.syvalio.unit.Permeance;

import java.text.Collator;

import org.jetbrains.annotations.NotNull;

public class NamedPermeance extends NamedValue<Permeance> {

    @NotNull
    private final String translationKey;
    private int id;

    public NamedPermeance(int id, @NotNull String translationKey, Permeance permeance) {
        super(translationKey, permeance);
        this.id = id;
        this.translationKey = translationKey;
    }

    @Override
    public String getName() {
        return Translator.translate(translationKey);
    }

    /**
     * Orders by translated name alone, using a collator for the translator's locale; the permeance
     * plays no part, so entries with the same name compare as 0.
     */
    @Override
    public int compareTo(NamedValue o) {
        return Collator.getInstance(Translator.locale()).compare(getName(), o.getName());
    }


    /**
     * Reads the value stored by NamedValue.
     */
    public Permeance getPermeance() {
        return super.getValue();
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("NamedPermeance{");
        sb.append("translationKey='").append(translationKey).append('\'');
        sb.append(", id=").append(id);
        sb.append('}');
        return sb.toString();
    }
}
