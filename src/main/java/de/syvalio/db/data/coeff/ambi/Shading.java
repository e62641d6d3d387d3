/*
 * Shading options, each with a stable id, a translated name and tooltip, and two multipliers, one
 * for absorption and one for emission. NO_SHADING and USER_DEFINED carry 1.0 for both.
 * sortedValues builds the display order, and id() supports lookup through Identifiable.
 */
package de.syvalio.db.data.coeff.ambi;

import de.syvalio.db.global.Global;
import de.syvalio.gui.translation.Translator;
import de.syvalio.util.Identifiable;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public enum Shading implements Identifiable {
    /**
     * Reuses the name key as its tooltip key, so the tooltip shows the same text as the name.
     */
    NO_SHADING(0,
            "shading.0",
            "shading.0",
            1.0,
            1.0),
    VERTICAL_SHADING(1,
            "shading.1",
            "shading.1.tooltip",
            0.35,
            1.0),
    RACK_MOUNTED_SHADING(2,
            "shading.2",
            "shading.2.tooltip",
            0.30,
            0.50),
    HORIZONTAL_SHADING(3,
            "shading.3",
            "shading.3.tooltip",
            0.35,
            0.45),

    /**
     * Uses -1 as id, the same value RainLoad gives its user-defined entry.
     */
    USER_DEFINED(-1,
            "UserDefined",
            "UserDefined",
            1.0,
            1.0);

    private final int id;
    private final String translationKey;
    private final String toolTip;
    /**
     * Multiplier for absorption; 1.0 for NO_SHADING and USER_DEFINED, below 1 for the three
     * shading presets.
     */
    private final double facAbs;
    /**
     * Multiplier for emission; VERTICAL_SHADING keeps 1.0 while the rack-mounted and horizontal
     * presets lower it.
     */
    private final double facEmis;

    Shading(int id, String translationKey, String toolTip, double facAbs, double facEmis) {

        this.id = id;
        this.translationKey = translationKey;
        this.toolTip = toolTip;
        this.facAbs = facAbs;
        this.facEmis = facEmis;
    }

    @Override
    public String getName() {
        return Translator.translate(translationKey);
    }

    public String getToolTip() {
        return Translator.translate(toolTip);
    }

    public double getFacAbs() {
        return facAbs;
    }

    public double getFacEmis() {
        return facEmis;
    }


    @Override
    public int id() {
        return id;
    }

    /**
     * Display order is USER_DEFINED first when the version is commercial, then NO_SHADING, then
     * the three remaining presets sorted by translated name ignoring case and accents. The list
     * therefore holds four entries in a non-commercial version and five otherwise.
     */
    public static List<Shading> sortedValues() {
        final List<Shading> sortedList = new ArrayList<>();
        if (Global.VERSION.isCommercial()) {
            sortedList.add(USER_DEFINED);
        }

        sortedList.add(NO_SHADING);

        final Collator collator = Collator.getInstance();
        collator.setStrength(Collator.PRIMARY);

        Arrays.stream(Shading.values())
                .filter(sh -> sh != NO_SHADING && sh != USER_DEFINED)
                .sorted(Comparator.comparing(Shading::getName, collator))
                .forEach(sortedList::add);

        return sortedList;
    }

}
