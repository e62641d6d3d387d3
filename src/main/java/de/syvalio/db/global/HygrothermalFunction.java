/*
 * Describes each material function a table can edit, holding its stored number, a field count,
 * Swing labels for its two axes and a translatable title. Callers look a function up by list
 * position or by stored number, read its labels or column headers, and listen for changes on the
 * shared labels. The nested XML adapter writes a function as its stored number and reads it back
 * through getByID, so any unknown number becomes EMPTY.
 */
package de.syvalio.db.global;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.db.util.Prop;
import de.syvalio.gui.TranslatedUnitLabelBuilder;
import de.syvalio.gui.translation.Translatable;
import de.syvalio.gui.translation.TranslationKey;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.translation.UnitTranslationKey;

import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.jetbrains.annotations.Nullable;

public enum HygrothermalFunction {

    /**
     * Arguments are the stored number, field count, domain label, range label and title. The
     * labels are built once when the enum loads and are shared by every caller. Stored numbers do
     * not follow declaration order: the vapour factor (5) is declared before moisture-dependent
     * conductivity (4).
     */
    MOISTURE_STORAGE(1, 2,
            new TranslatedUnitLabelBuilder(Prop.RH).createSwing(),
            new TranslatedUnitLabelBuilder(Prop.WC).createSwing(),
            new TranslationKey("moistureStorage")),

    LIQUID_TRANSPORT_COEFFICIENT_SUCTION(2, 3,
            new TranslatedUnitLabelBuilder(Prop.WC).createSwing(),
            new TranslatedUnitLabelBuilder(Prop.LIQUID_TRANS_COEFF).createSwing(),
            new TranslationKey("liquidTransSuction")),

    LIQUID_TRANSPORT_COEFFICIENT_REDISTRIBUTION(3, 3,
            new TranslatedUnitLabelBuilder(Prop.WC).createSwing(),
            new TranslatedUnitLabelBuilder(Prop.LIQUID_TRANS_COEFF).createSwing(),
            new TranslationKey("liquidTransRedistribution")),

    WATER_VAPOUR_DIFFUSION_RESISTANCE_FACTOR(5, 0,
            new TranslatedUnitLabelBuilder(Prop.RH).createSwing(),
            new TranslatedUnitLabelBuilder(Prop.PERM).createSwing(),
            new UnitTranslationKey(
                    new TranslationKey("waterVapourDiffusionResistanceFactor", ", ", "moistureDependent"), //SI
                    new TranslationKey("permeability.ip",", ", "moistureDependent"))), //IP

    THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT(4, 1,
            new TranslatedUnitLabelBuilder(Prop.WC).createSwing(),
            new TranslatedUnitLabelBuilder(Prop.COND).createSwing(),
            new TranslationKey("thermalConductivity", ", ", "moistureDependent")),

    THERMAL_CONDUCTIVITY_TEMPERATURE_DEPENDENT(6, 1,
            new TranslatedUnitLabelBuilder(Prop.TEMP).createSwing(),
            new TranslatedUnitLabelBuilder(Prop.COND).createSwing(),
            new TranslationKey("thermalConductivity", ", ", "temperatureDependent")),

    ENTHALPY(7, 0,
            new TranslatedUnitLabelBuilder(Prop.TEMP).createSwing(),
            new TranslatedUnitLabelBuilder(Prop.ENTHALP).createSwing(),
            new TranslationKey("enthalpy", ", ", "temperatureDependent")),

    /**
     * Has stored number 0 and blank labels. Its null title is why translatable() is marked
     * nullable, and lookups that find nothing return this constant.
     */
    EMPTY(0, 0,
            new JLabel(""),
            new JLabel(""),
            null);

    private final int funcID;
    private final int textFields;
    private final JLabel domainLabel;
    private final JLabel rangeLabel;
    private final Translatable translatable;

    HygrothermalFunction(final int funcID,
                         final int textFields,
                         final JLabel domainLabel,
                         final JLabel rangeLabel,
                         final Translatable translatable) {

        this.funcID = funcID;
        this.textFields = textFields;
        this.domainLabel = domainLabel;
        this.rangeLabel = rangeLabel;
        this.translatable = translatable;
    }

    /**
     * Matches on declaration position, not on stored number, so index 3 gives
     * WATER_VAPOUR_DIFFUSION_RESISTANCE_FACTOR while getByID(3) gives
     * LIQUID_TRANSPORT_COEFFICIENT_REDISTRIBUTION. Negative or too large indexes give EMPTY, as
     * does 7, which is EMPTY's own position.
     */
    public static HygrothermalFunction getByIndex(final int index) {
        for (final HygrothermalFunction function : values()) {
            if (function.ordinal() == index) {
                return function;
            }
        }
        return EMPTY;
    }

    /**
     * Searches the stored numbers in order. A miss returns EMPTY rather than failing, so
     * getByID(8) gives EMPTY, and getByID(0) gives EMPTY through a direct match.
     */
    public static HygrothermalFunction getByID(final int id) throws IllegalArgumentException {
        for (final HygrothermalFunction function : values()) {
            if (function.funcID == id) {
                return function;
            }
        }
        return EMPTY;
    }

    public int textFields() {
        return textFields;
    }

    /**
     * Returns whatever text the shared label holds at the time of the call, so two calls can
     * differ if that label is changed in between.
     */
    public String domainLabel() {
        return domainLabel.getText();
    }

    public String rangeLabel() {
        return rangeLabel.getText();
    }

    @Nullable
    public Translatable translatable() {
        return translatable;
    }

    /**
     * Registers on the label that every user of this constant shares, so the listener sees changes
     * made on behalf of any caller, and this enum offers no way to remove it. Passing true picks
     * the domain label and false picks the range label.
     */
    public void addPropertyChangeListener(final boolean isDomain,
                                          final String propertyName,
                                          final PropertyChangeListener listener) {
        if (isDomain) {
            domainLabel.addPropertyChangeListener(propertyName, listener);
        } else {
            rangeLabel.addPropertyChangeListener(propertyName, listener);
        }
    }

    /**
     * Returns the strings that should be used as the table header fields for
     * the table representing the current material function. If something other
     * than a Function is currently selected, (e.g. the "EMPTY" field) the
     * header fields will be blank instead.
     */
    public String[] getColHeads() {
        // Uses the unit system currently set in Translator.
        return getColHeads(Translator.unit());
    }

    /**
     * Each array has three entries: the translated row-number heading, then the domain and the
     * range, each given as a name, a line break and the unit symbol in brackets. Only the vapour
     * case reads the unit parameter, which picks the SI or IP symbols and, for IP, the
     * permeability long name. Every name part, and every other case, takes its units from
     * Translator.unit().
     */
    public String[] getColHeads(final SystemUnits unit) {
        final String[] colHead;
        switch (this) {
        case ENTHALPY:
            colHead = new String[] {
                    Translator.translate("number.short"),
                    Prop.TEMP.getLongName(Translator.unit()) + "\n[" + Prop.TEMP.getSymbol(Translator.unit()) + "]",
                    Prop.ENTHALP.getShortName(Translator.unit()) + "\n[" + Prop.ENTHALP.getSymbol(Translator.unit())
                            + "]" };
            break;
        case MOISTURE_STORAGE:
            colHead = new String[] {
                    Translator.translate("number.short"),
                    Prop.RH.getShortName(Translator.unit()) + "\n[" + Prop.RH.getSymbol(Translator.unit())
                            + "]",
                    Prop.WC.getLongName(Translator.unit()) + "\n[" + Prop.WC.getSymbol(Translator.unit())
                            + "]" };
            break;
        // Both liquid transport cases use water content as the domain and the same coefficient
        // symbol. Only the translated range name differs: "dws" for suction and "dww" for
        // redistribution.
        case LIQUID_TRANSPORT_COEFFICIENT_SUCTION:
            colHead = new String[] {
                    Translator.translate("number.short"),
                    Prop.WC.getLongName(Translator.unit()) + "\n[" + Prop.WC.getSymbol(Translator.unit())
                            + "]",
                    Translator.translate("dws") + "\n[" + Prop.LIQUID_TRANS_COEFF.getSymbol(Translator.unit())
                            + "]" };
            break;
        case LIQUID_TRANSPORT_COEFFICIENT_REDISTRIBUTION:
            colHead = new String[] {
                    Translator.translate("number.short"),
                    Prop.WC.getLongName(Translator.unit()) + "\n[" + Prop.WC.getSymbol(Translator.unit())
                            + "]",
                    Translator.translate("dww") + "\n[" + Prop.LIQUID_TRANS_COEFF.getSymbol(Translator.unit())
                            + "]" };
            break;
        case THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT:
            colHead = new String[] {
                    Translator.translate("number.short"),
                    Prop.WC.getLongName(Translator.unit()) + "\n[" + Prop.WC.getSymbol(Translator.unit())
                            + "]",
                    Prop.COND.getShortName(Translator.unit()) + "\n[" + Prop.COND.getSymbol(Translator.unit())
                            + "]" };
            break;
        case WATER_VAPOUR_DIFFUSION_RESISTANCE_FACTOR:
            // Any unit other than SI, including null, takes the IP branch.
            if (unit == SystemUnits.SI) {
                colHead = new String[] {
                        Translator.translate("number.short"),
                        Prop.RH.getShortName(Translator.unit()) + "\n[" + Prop.RH.getSymbol(SystemUnits.SI) + "]",
                        Translator.translate("mue") + "\n[" + Prop.PERM.getSymbol(SystemUnits.SI) + "]" };
            } else {
                colHead = new String[] {
                        Translator.translate("number.short"),
                        Prop.RH.getShortName(Translator.unit()) + "\n[" + Prop.RH.getSymbol(SystemUnits.IP) + "]",
                        Prop.PERM.getLongName(Translator.unit()) + "\n[" + Prop.PERM.getSymbol(SystemUnits.IP) + "]" };
            }
            break;
        case THERMAL_CONDUCTIVITY_TEMPERATURE_DEPENDENT:
            colHead = new String[] {
                    Translator.translate("number.short"),
                    Prop.TEMP.getLongName(Translator.unit()) + "\n[" + Prop.TEMP.getSymbol(Translator.unit())
                            + "]",
                    Prop.COND.getShortName(Translator.unit()) + "\n[" + Prop.COND.getSymbol(Translator.unit())
                            + "]" };
            break;
        default:
            // EMPTY lands here. The blanks keep the three-column shape, and the first entry holds
            // a line break like the real headers.
            colHead = new String[] { " \n ", " ", " " };
            break;
        }
        return colHead;
    }

    public static class HygrothermalFunctionAdapter extends XmlAdapter<String, HygrothermalFunction> {

        /**
         * Integer.valueOf throws NumberFormatException for text that is not a whole number. A
         * number that no constant uses, such as "9", becomes EMPTY.
         */
        @Override
        public HygrothermalFunction unmarshal(final String s) {
            return getByID(Integer.valueOf(s));
        }

        @Override
        public String marshal(final HygrothermalFunction value) {
            // Writes the stored number rather than the name or position, for example "5" for the
            // vapour factor and "0" for EMPTY. Both read back to the same constant.
            return Integer.toString(value.funcID);
        }

    }

}
