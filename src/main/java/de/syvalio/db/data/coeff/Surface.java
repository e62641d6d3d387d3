/*
 * Holds the surface coefficient tables read from the database connection: heat transfer entries,
 * interior and exterior permeances, and absorption/emission pairs. The four lists are fetched
 * once, when the single shared instance is built. Afterwards they are handed out only as read-only
 * views.
 */
package de.syvalio.db.data.coeff;

import de.syvalio.db.data.coeff.surf.AbsEm;
import de.syvalio.db.data.coeff.surf.HeatTransfer;
import de.syvalio.db.data.coeff.surf.NamedPermeance;
import de.syvalio.db.global.DBConnection;

import java.util.Collections;
import java.util.List;

public class Surface {

    protected static Surface instance = null;
    private final List<HeatTransfer> heatTransfer;
    private final List<NamedPermeance> interiorPermeance;
    private final List<NamedPermeance> exteriorPermeance;
    private final List<AbsEm> absEm;


    /**
     * The holder class loads on the first getInstance call, so the database is queried at that
     * moment, and JVM class initialisation ensures the instance is created once even across
     * threads.
     */
    private static final class SurfaceHolder {
        private static final Surface INSTANCE = new Surface();
    }

    public static Surface getInstance() {
        return SurfaceHolder.INSTANCE;
    }

    private Surface() {
        this(DBConnection.getInstance());
    }

    /**
     * Package-private so a specific connection can be passed in; the lists are stored as the
     * connection returns them.
     */
    Surface(final DBConnection dbConnection) {
        heatTransfer = dbConnection.getHeatTransfer();
        interiorPermeance = dbConnection.getInterior();
        exteriorPermeance = dbConnection.getExterior();
        absEm = dbConnection.getAbsEms();
    }

    /**
     * Callers get a view they cannot add to or remove from, but changes to the underlying list
     * would still show through it.
     */
    public List<HeatTransfer> getHeatTransfer() {
        return Collections.unmodifiableList(heatTransfer);
    }

    public List<NamedPermeance> getInteriorPermeance() {
        return Collections.unmodifiableList(interiorPermeance);
    }

    public List<NamedPermeance> getExteriorPermeance() {
        return Collections.unmodifiableList(exteriorPermeance);
    }

    public List<AbsEm> getAbsEm() {
        return Collections.unmodifiableList(absEm);
    }
}
