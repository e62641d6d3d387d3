/*
 * Rain load choices, each with a stable id, a translated name and a percentage value. sortedValues
 * builds the order for display. Lookup by id goes through the shared Identifiable helper.
 */
package de.syvalio.db.data.coeff.ambi;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.db.global.Global;
import de.syvalio.gui.translation.Translator;
import de.syvalio.util.Identifiable;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public enum RainLoad implements Identifiable {

    DIN(1, "RainLoad.1", 1),
    ASHRAE(2, "RainLoad.2", 1),
    USER_DEFINED(-1, "UserDefined", 1);

    private final int id;
    private final String translationKey;


    /**
     * Every constant currently sets this to 1.
     */
    private final int amountInPercent;

    RainLoad(int id, String translationKey, int amountInPercent) {
        this.id = id;
        this.translationKey = translationKey;
        this.amountInPercent = amountInPercent;
    }

    @Override
    public String getName() {
        return Translator.translate(translationKey);
    }

    public int getValue() {
        return amountInPercent;
    }

    public int id() {
        return id;
    }

    public static List<RainLoad> sortedValues() {
        final List<RainLoad> sortedList = new ArrayList<>();

        // The standard matching the active unit system is placed first: DIN under SI, ASHRAE
        // otherwise.
        RainLoad first = Translator.unit() == SystemUnits.SI ? DIN : ASHRAE;

        sortedList.add(first);

        final Collator collator = Collator.getInstance();
        // Primary strength ignores case and accent differences when ordering the translated names.
        collator.setStrength(Collator.PRIMARY);

        // Leaves out the leading entry and USER_DEFINED so neither appears twice; with the present
        // constants exactly one entry remains to sort.
        final RainLoad[] valuesToSort = Arrays.stream(RainLoad.values())
                .filter(rl -> rl != first && rl != USER_DEFINED)
                .sorted(Comparator.comparing(RainLoad::getName, collator))
                .toArray(RainLoad[]::new);

        sortedList.addAll(Arrays.asList(valuesToSort));

        // USER_DEFINED is appended last, and only in the commercial version.
        if (Global.VERSION.isCommercial()) {
            sortedList.add(USER_DEFINED);
        }

        return sortedList;
    }

    public static RainLoad of(int id) {
        return Identifiable.of(RainLoad.class, id);
    }
}
