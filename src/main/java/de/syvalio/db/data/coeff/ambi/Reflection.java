/*
 * Ground reflection presets, each pairing a translated name with a reflection value stored as an
 * Absorption, exposed through INamedValue so they can be listed by name.
 */
package de.syvalio.db.data.coeff.ambi;

import de.syvalio.db.data.coeff.INamedValue;
import de.syvalio.gui.translation.Translator;
import de.syvalio.unit.Absorption;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;

public enum Reflection implements INamedValue<Absorption> {

    STANDARD(1, "Reflection.1", new Absorption("0.2")),
    WEATHERED_CONCRETE(2, "Reflection.2", new Absorption("0.22")),
    DRY_GRASSLAND(3, "Reflection.3", new Absorption("0.25")),
    GREEN_GRASS(4, "Reflection.4", new Absorption("0.26")),
    DESERT_SAND(5, "Reflection.5", new Absorption("0.4")),
    LIGHT_BUILDING_SURFACES(6, "Reflection.6", new Absorption("0.60"));
    private final String translationKey;
    private final Absorption reflection;
    private int id;

    Reflection(int id, String translationKey, Absorption reflection) {
        this.id = id;
        this.translationKey = translationKey;
        this.reflection = reflection;
    }

    @Override
    public String getName() {
        return Translator.translate(translationKey);
    }

    @Override
    public Absorption getValue() {
        return reflection;
    }

    /**
     * values() returns a new array on each call, so sorting it in place leaves the enum's own
     * order untouched. Names are compared with the default-locale collator at primary strength, so
     * case and accents are ignored.
     */
    public static Reflection[] sortedValues() {
        final Reflection[] values = Reflection.values();
        final Collator collator = Collator.getInstance();
        collator.setStrength(Collator.PRIMARY);
        Arrays.sort(values, Comparator.comparing(INamedValue::getName, collator));
        return values;
    }

    public int getId() {
        return id;
    }
}
