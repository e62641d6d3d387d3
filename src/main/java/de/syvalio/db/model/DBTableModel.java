/*
 * Base for table models filled from a function. Callers may pass an x value alongside the
 * function, and it is stored before the subclass loads the data.
 */
package de.syvalio.db.model;

import de.syvalio.db.data.Function;
import de.syvalio.unit.helper.GuiUnitValue;

import javax.swing.table.DefaultTableModel;

public abstract class DBTableModel extends DefaultTableModel {

    private static final long serialVersionUID = -8028764915087817471L;

    protected GuiUnitValue<?> notAllowedX;

    public abstract void setData(Function<? extends GuiUnitValue<?>, ? extends GuiUnitValue<?>> coord);

    /**
     * Stores the given x value and then delegates to {@link #setData(Function)}.
     */
    public final void setData(Function<? extends GuiUnitValue<?>, ? extends GuiUnitValue<?>> coord, GuiUnitValue<?> notAllowedX) {
        // The value is stored first, so the subclass's setData can already read it through the
        // field or the getter.
        this.notAllowedX = notAllowedX;
        setData(coord);
    }

    public GuiUnitValue<?> getNotAllowedX() {
        return notAllowedX;
    }
}
