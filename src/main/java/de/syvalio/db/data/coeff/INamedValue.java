/*
 * Contract for an item that pairs a display name with a unit-typed value.
 */
package de.syvalio.db.data.coeff;

import de.syvalio.api.unit.interfaces.UnitValue;

public interface INamedValue<U extends UnitValue> {

    String getName();

    U getValue();

}
