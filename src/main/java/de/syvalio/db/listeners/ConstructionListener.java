/*
 * Turns the construction shown in a frame into export text when an action fires. It builds the
 * export object from the frame's data and the database connection held since construction. The
 * superclass fetches the frame, hides it and passes the result on.
 */
package de.syvalio.db.listeners;

import de.syvalio.db.IConstruction;
import de.syvalio.db.data.WufiConstruction;
import de.syvalio.db.global.DBConnection;
import de.syvalio.db.util.WUFIBaseFrame;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

public class ConstructionListener extends ResultListener<IConstruction> {
    private final DBConnection dbConnection;

    public ConstructionListener(Supplier<WUFIBaseFrame<IConstruction>> baseFrameSupplier, DBConnection dbConnection) {
        super(baseFrameSupplier);
        this.dbConnection = dbConnection;
    }

    @Override
    @Nullable
    protected String export(IConstruction data) {
        // A new export object is built for every action, combining the frame's current
        // construction with the stored connection.
        WufiConstruction wufiConstruction = new WufiConstruction(data, dbConnection);
        return wufiConstruction.export();
    }
}
