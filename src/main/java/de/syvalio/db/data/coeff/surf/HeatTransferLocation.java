/*
 * Heat transfer figures for one side of a surface. The main coefficient is stored as the
 * NamedValue value and read through getAlfa. Alongside it sit a radiant coefficient, a resistance
 * and a rain-relevance flag. HeatTransfer holds one instance for the interior and one for the
 * exterior.
 */
package de.syvalio.db.data.coeff.surf;

import de.syvalio.db.data.coeff.NamedValue;
import de.syvalio.unit.Transfer;

import org.jetbrains.annotations.NotNull;

public class HeatTransferLocation extends NamedValue<Transfer.Heat.Coefficient> {

    private Transfer.Heat.Coefficient alfaRadiant;
    private Transfer.Heat.Resistance resistance;
    private boolean rainRelevant;

    public HeatTransferLocation(
            @NotNull final String name,
            final Transfer.Heat.Coefficient alfa,
            final Transfer.Heat.Coefficient alfaRadiant,
            final Transfer.Heat.Resistance resistance,
            final boolean rainRelevant
    ) {
        // The name goes straight to NamedValue; this class does no translation.
        super(name, alfa);
        this.alfaRadiant = alfaRadiant;
        this.resistance = resistance;
        this.rainRelevant = rainRelevant;
    }

    public Transfer.Heat.Coefficient getAlfa() {
        return super.getValue();
    }

    public Transfer.Heat.Coefficient getAlfaRadiant() {
        return alfaRadiant;
    }

    public Transfer.Heat.Resistance getResistance() {
        return resistance;
    }

    public boolean isRainRelevant() {
        return rainRelevant;
    }

    /**
     * The radiant coefficient and resistance are dereferenced directly, so both must be non-null
     * for equals and hashCode to complete.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HeatTransferLocation)) return false;

        HeatTransferLocation that = (HeatTransferLocation) o;

        if (!super.equals(o)) return false;
        if (!alfaRadiant.equals(that.alfaRadiant)) return false;
        if (!resistance.equals(that.resistance)) return false;
        if (rainRelevant != that.rainRelevant) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + alfaRadiant.hashCode();
        result = 31 * result + resistance.hashCode();
        result = 31 * result + (rainRelevant ? 1 : 0);
        return result;
    }
}
