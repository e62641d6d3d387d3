/*
 * Surface absorption and emission pair loaded from the database. The absorption is held as the
 * NamedValue value and the emission sits beside it. Sorting uses the stored index first, then the
 * translated name, then the NamedValue comparison.
 */
package de.syvalio.db.data.coeff.surf;

import de.syvalio.db.data.coeff.NamedValue;
import de.syvalio.gui.translation.TranslationKey;
import de.syvalio.gui.translation.Translator;
import de.syvalio.unit.Absorption;

import java.text.Collator;
import java.util.StringJoiner;

public class AbsEm extends NamedValue<Absorption> {

    private final Absorption emission;

    private final int index;

    private final int id;

    /**
     * Kept apart from the raw key given to NamedValue so getName returns text in the current
     * language.
     */
    private final TranslationKey translationKey;

    public AbsEm(int id, String translationKey, int index, Absorption absorption, Absorption emission) {
        super(translationKey, absorption);
        this.id = id;
        this.index = index;
        this.emission = emission;
        this.translationKey = new TranslationKey(translationKey);
    }

    @Override
    public String getName() {
        return translationKey.translate();
    }

    /**
     * Equality uses NamedValue's fields plus emission; id and index are not compared, so rows that
     * differ only in those count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AbsEm)) return false;
        if (!super.equals(o)) return false;

        AbsEm absEm = (AbsEm) o;

        if (!emission.equals(absEm.emission)) return false;

        return true;
    }

    /**
     * Mixes emission into the parent hash, matching the fields equals checks.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + emission.hashCode();
        return result;
    }

    /**
     * The index decides only when both sides are AbsEm; for any other NamedValue that step leaves
     * 0 and the name decides. Example: indexes 2 and 5 give a negative result before names are
     * looked at.
     */
    @Override
    public int compareTo(NamedValue o) {
        int result = 0;
        if (o instanceof AbsEm) {
            AbsEm ae = (AbsEm) o;
            result = Integer.compare(index, ae.index);
        }
        if (result == 0) {
            // Translated names are compared with a collator for the translator's locale, created
            // afresh on each call.
            result = Collator.getInstance(Translator.locale()).compare(getName(), o.getName());
            if (result == 0) {
                result = super.compareTo(o);
            }
        }
        return result;
    }

    public int getId() {
        return id;
    }

    /**
     * Reads the value stored by NamedValue under the absorption name.
     */
    public Absorption getAbsorption() {
        return super.getValue();
    }

    public Absorption getEmission() {
        return emission;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", AbsEm.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("index=" + index)
                .add("emission=" + emission)
                .add("translationKey=" + translationKey)
                .toString();
    }
}
