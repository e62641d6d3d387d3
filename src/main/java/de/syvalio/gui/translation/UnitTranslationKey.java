package de.syvalio.gui.translation;

import de.syvalio.api.unit.SystemUnits;

/**
 * A text that has one key for SI units and another for IP units, chosen by the current unit system.
 */
public class UnitTranslationKey implements Translatable {

    private final Translatable si;
    private final Translatable ip;

    public UnitTranslationKey(final Translatable si, final Translatable ip) {
        this.si = si;
        this.ip = ip;
    }

    @Override
    public String translate() {
        return (Translator.unit() == SystemUnits.IP ? ip : si).translate();
    }
}
