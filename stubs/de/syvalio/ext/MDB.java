/*
 * Replaces the native database library de.syvalio.ext.MDB, which cannot be had here. This replacement works over
 * SQLite through org.xerial:sqlite-jdbc. Its schema and sample data lie beside it as the SQL resources
 * system-schema.sql, system-sample.sql and user-schema.sql.
 */
package de.syvalio.ext;

import de.syvalio.ext.cb.CBUpdate;
import de.syvalio.ext.cb.OnAbsEm;
import de.syvalio.ext.cb.OnBlob;
import de.syvalio.ext.cb.OnCatalog;
import de.syvalio.ext.cb.OnConstruction;
import de.syvalio.ext.cb.OnMaterial;
import de.syvalio.ext.cb.OnSurfaceSd;
import de.syvalio.ext.cb.OnTranslatedName;
import de.syvalio.ext.cb.OnUserCatalog;
import de.syvalio.ext.cb.OnUserConstruction;
import de.syvalio.ext.cb.OnUserMaterial;
import de.syvalio.ext.cb.OnVersion;
import de.syvalio.util.FileUtils;
import de.syvalio.util.FindPath;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.nio.DoubleBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The material and construction database: the system database (opened as {@code main}, never written) and the user
 * databases attached under an alias. All methods are synchronized on the one connection.
 * <p>
 * Status codes: 0 success, -8 a catalogue of that name exists under that parent, other negative values a failure
 * whose message {@link #getLastError()} keeps until {@link #clearError()}. Changes made through this instance are not
 * reported to the {@link CBUpdate} callbacks: the caller updates its model itself. A {@link CBUpdate} is only asked
 * once, with flag 8, for the busy timeout of its database.
 */
public class MDB {

    private static final Logger logger = LoggerFactory.getLogger(MDB.class);

    private static final String LIB_VERSION = "MDB over sqlite-jdbc 1.0";
    private static final String DEFAULT_USER_ALIAS = "userDB";
    private static final String RESOURCES = "/de/syvalio/ext/";
    private static final int OK = 0;
    private static final int ERROR = -1;
    private static final int NOT_FOUND = -2;
    private static final int DUPLICATE_NAME = -8;
    private static final int BUSY_QUESTION = 8;
    private static final int DENA = 14;
    private static final int ROOT = -1;
    /** Function type ids (HygrothermalFunction) in the order of the callbacks and of {@link #userSaveMaterial}. */
    private static final int[] FUNCTION_TYPES = {1, 2, 3, 4, 6, 5, 7};
    private static final String SCALARS = "rho, pi, c, lambda, my, u80, uf, rh_2, u_2, a, df, lambda_w, lambda_t, lambda_0, ut";
    private static final int SCALAR_COUNT = 15;
    private static final List<String> MATERIAL_COLUMNS =
            List.of(("name, info, color, " + SCALARS + ", date_insert, date_update, thickness").split(", "));
    private static final List<String> CONSTRUCTION_COLUMNS = List.of("name", "info", "rt_value", "date_insert", "date_update");
    /** The colour of a material without one, as MaterialData has it. */
    private static final Color DEFAULT_COLOR = new Color(192, 192, 192);

    /** The two kinds of objects, their tables and the kind number of their catalogues in catalog_name. */
    private enum Kind {
        MATERIAL("material", "material_id", "mat_catalog", 1),
        CONSTRUCTION("construction", "construction_id", "cons_catalog", 2);

        private final String table;
        private final String idColumn;
        private final String catalogTable;
        private final int catalogKind;

        Kind(final String table, final String idColumn, final String catalogTable, final int catalogKind) {
            this.table = table;
            this.idColumn = idColumn;
            this.catalogTable = catalogTable;
            this.catalogKind = catalogKind;
        }

        String links() {
            return table + "_catalog";
        }
    }

    private record Fn(boolean generated, int mode, double[] x, double[] y) {
    }

    private record Mat(int id, String name, String info, int[] catalogs, Color color, double[] scalars, boolean product,
            String productInfo, int manufacturer, Instant date, Instant update, double[] thickness, Fn[] functions) {
    }

    private record Cons(int id, String name, String info, int[] catalogs, double rt, int[] material, int[] pos,
            double[] width, int[] consId, Instant date, Instant update) {
    }

    private record Layer(int pos, int material, double width, int consId) {
    }

    private record Cat(int id, int parent, String name, String info) {
    }

    private record Blob(int id, String name, byte[] data) {
    }

    @FunctionalInterface
    private interface Work {
        void run() throws Exception;
    }

    @FunctionalInterface
    private interface Row<T> {
        T map(ResultSet rs) throws SQLException;
    }

    /** A failure with its status code. */
    private static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        private final int code;

        Failure(final int code, final String message) {
            super(message);
            this.code = code;
        }
    }

    private final Connection connection;
    private final Path systemDb;
    private final int versionMask;
    private final int languageId;
    private final Map<String, CBUpdate> attached = new HashMap<>();
    private final Map<String, Path> attachedPaths = new HashMap<>();
    /** Visible source ids, material catalogue ids and DENA: what a system material's catalogue list may hold. */
    private final Set<Integer> materialCatalogs = new HashSet<>();
    /** Visible source ids and construction catalogue ids. */
    private final Set<Integer> constructionCatalogs = new HashSet<>();
    private final Map<String, Path> imageFiles = new HashMap<>();
    private Path imageFolder;
    private String lastError = "";

    /**
     * Opens the system database, creating it from the sample when no file lies at {@code systemDb}, and attaches the
     * default user database {@code <private user folder>/Database/user.db} as {@code userDB}, creating it when absent.
     * A user database that cannot be attached is left out and noted in {@link #getLastError()}.
     *
     * @param systemDb    the system database file
     * @param versionMask bitmask of the WUFI versions whose rows are visible
     * @param languageId  id of the language of the names
     * @param userCb      callback of the default user database
     * @throws SQLException when the system database cannot be opened or read
     * @throws IOException  when the system database cannot be created
     */
    public MDB(final Path systemDb, final int versionMask, final int languageId, final CBUpdate userCb) throws SQLException, IOException {
        this.systemDb = systemDb.toAbsolutePath();
        this.versionMask = versionMask;
        this.languageId = languageId;
        if (Files.notExists(this.systemDb)) {
            createSystemDb(this.systemDb);
        }
        connection = DriverManager.getConnection(url(this.systemDb));
        final List<Integer> sources = query("SELECT id FROM main.source WHERE " + visible("versions"), rs -> rs.getInt(1));
        materialCatalogs.addAll(sources);
        materialCatalogs.add(DENA);
        materialCatalogs.addAll(visibleCatalogs(Kind.MATERIAL));
        constructionCatalogs.addAll(sources);
        constructionCatalogs.addAll(visibleCatalogs(Kind.CONSTRUCTION));
        final Path userDb = FindPath.getPrivateWufiUserPath().resolve("Database").resolve("user.db");
        if (attachFile(userDb, DEFAULT_USER_ALIAS, userCb) != OK) {
            logger.warn("default user database {} not attached: {}", userDb, lastError);
        }
    }

    /** @return the message of the last failure, "" when there is none */
    public synchronized String getLastError() {
        return lastError;
    }

    /** Forgets the last failure. */
    public synchronized void clearError() {
        lastError = "";
    }

    /** Gives the versions of this library, of SQLite and of the system database, and the database paths. */
    public synchronized int getVersion(final OnVersion cb) {
        return status(() -> {
            final String sqlite = query("SELECT sqlite_version()", rs -> rs.getString(1)).get(0);
            final List<String> db = query("SELECT value FROM main.meta WHERE key = 'db_version'", rs -> rs.getString(1));
            final Path userDb = attachedPaths.get(DEFAULT_USER_ALIAS);
            cb.onVersion(LIB_VERSION, sqlite, systemDb.toString(), userDb == null ? "" : userDb.toString(), db.isEmpty() ? "" : db.get(0));
        });
    }

    /** @return the alias of the default user database */
    public synchronized String getDefaultUserAlias() {
        return DEFAULT_USER_ALIAS;
    }

    /**
     * Attaches a user database, creating its tables when the file lacks them.
     *
     * @param path  the file, possibly SQL-escaped ({@code '} doubled)
     * @param alias the alias to attach it under
     * @param cb    the callback of that database
     */
    public synchronized int attach(final String path, final String alias, final CBUpdate cb) {
        return attachFile(Path.of(path.replace("''", "'")).toAbsolutePath(), alias, cb);
    }

    /** Detaches the user database of the alias. */
    public synchronized int detach(final String alias) {
        return status(() -> {
            execute("DETACH DATABASE " + schema(alias));
            attached.remove(alias);
            attachedPaths.remove(alias);
        });
    }

    /** Closes the connection. */
    public synchronized void close() {
        try {
            connection.close();
        } catch (final SQLException e) {
            logger.warn("closing the database failed", e);
        }
    }

    // ---------------------------------------------------------------- system database

    /** Gives every absorption/emission entry. */
    public synchronized int getAbsorptionEmission(final OnAbsEm cb) {
        return status(() -> {
            record AbsEm(int id, int sort, String name, double absorption, double emission) {
            }
            query("SELECT id, sort_id, name, absorption, emission FROM main.absorption_emission ORDER BY sort_id, id",
                    rs -> new AbsEm(rs.getInt(1), rs.getInt(2), rs.getString(3), rs.getDouble(4), rs.getDouble(5)))
                    .forEach(a -> cb.onAbsEm(a.id(), a.sort(), a.name(), a.absorption(), a.emission()));
        });
    }

    /** Gives the surface sd values of a side (1 exterior, 2 interior). */
    public synchronized int getSurfaceSd(final int side, final OnSurfaceSd cb) {
        return status(() -> {
            record Sd(int id, int sort, int side, String name, double sd, double perm) {
            }
            query("SELECT id, sort_id, side, name, sd, perm FROM main.surface_sd WHERE side = ? ORDER BY sort_id, id",
                    rs -> new Sd(rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getString(4), rs.getDouble(5), rs.getDouble(6)), side)
                    .forEach(s -> cb.onSurfaceSd(s.id(), s.sort(), s.side(), s.name(), s.sd(), s.perm()));
        });
    }

    /** Gives the sources (parent -1; parent id = own id) or the material catalogues of a source. */
    public synchronized int findMaterialCatalogsByCatalog(final int parentId, final OnCatalog cb) {
        return systemCatalogs(Kind.MATERIAL, parentId, cb);
    }

    /** Gives the sources (parent -1) or the construction catalogues of a source. */
    public synchronized int findConstructionCatalogsByCatalog(final int parentId, final OnCatalog cb) {
        return systemCatalogs(Kind.CONSTRUCTION, parentId, cb);
    }

    /** Gives every system material visible for the version. */
    public synchronized int findAllMaterials(final OnMaterial cb) {
        return status(() -> readMaterials("main", true, visible("o.versions")).forEach(m -> emit(cb, m)));
    }

    /** Gives the system material of the id. */
    public synchronized int getMaterial(final int id, final OnMaterial cb) {
        return status(() -> emit(cb, one(readMaterials("main", true, visible("o.versions") + " AND o.id = ?", id), "material", id)));
    }

    /** Gives every system construction visible for the version. */
    public synchronized int findAllConstructions(final OnConstruction cb) {
        return status(() -> readConstructions("main", true, visible("o.versions")).forEach(c -> emit(cb, c)));
    }

    /** Gives the system construction of the id. */
    public synchronized int getConstruction(final int id, final OnConstruction cb) {
        return status(() -> emit(cb, one(readConstructions("main", true, visible("o.versions") + " AND o.id = ?", id), "construction", id)));
    }

    /** Gives the name of the system material in each language it has one in. */
    public synchronized int findTranslatedMaterialNames(final int id, final OnTranslatedName cb) {
        return translatedNames(Kind.MATERIAL, id, cb);
    }

    /** Gives the name of the system construction in each language it has one in. */
    public synchronized int findTranslatedConstructionNames(final int id, final OnTranslatedName cb) {
        return translatedNames(Kind.CONSTRUCTION, id, cb);
    }

    /**
     * Gives the logo of the manufacturer, if it has one.
     *
     * @param asBytes true: the name is the manufacturer's; false: the name is the path of a temporary file holding the logo
     */
    public synchronized int findLogoById(final int manufacturerId, final boolean asBytes, final OnBlob cb) {
        return blobs("SELECT id, name, logo FROM main.manufacturer WHERE id = ? AND logo IS NOT NULL", manufacturerId, asBytes, "logo-", cb);
    }

    /**
     * Gives the images of the material.
     *
     * @param asBytes true: the name is the stored one; false: the name is the path of a temporary file holding the image
     */
    public synchronized int findImageById(final int materialId, final boolean asBytes, final OnBlob cb) {
        return blobs("SELECT id, name, data FROM main.material_image WHERE material_id = ? ORDER BY sort, id", materialId, asBytes, "image-",
                cb);
    }

    // ---------------------------------------------------------------- user databases: reading

    /** Gives the material catalogues that are not removed. */
    public synchronized int userFindAllMaterialCatalogs(final String alias, final OnUserCatalog cb) {
        return userCatalogs(alias, Kind.MATERIAL, false, cb);
    }

    /** Gives the removed material catalogues with the parent they had. */
    public synchronized int userFindAllRemovedMaterialCatalogs(final String alias, final OnUserCatalog cb) {
        return userCatalogs(alias, Kind.MATERIAL, true, cb);
    }

    /** Gives the construction catalogues that are not removed. */
    public synchronized int userFindAllConstructionCatalogs(final String alias, final OnUserCatalog cb) {
        return userCatalogs(alias, Kind.CONSTRUCTION, false, cb);
    }

    /** Gives the removed construction catalogues with the parent they had. */
    public synchronized int userFindAllRemovedConstructionCatalogs(final String alias, final OnUserCatalog cb) {
        return userCatalogs(alias, Kind.CONSTRUCTION, true, cb);
    }

    /** Gives the user materials that are not removed. */
    public synchronized int userFindAllMaterials(final String alias, final OnUserMaterial cb) {
        return status(() -> readMaterials(schema(alias), false, "o.removed = 0").forEach(m -> emit(cb, alias, m)));
    }

    /** Gives the removed user materials. */
    public synchronized int userFindAllRemovedMaterials(final String alias, final OnUserMaterial cb) {
        return status(() -> readMaterials(schema(alias), false, "o.removed = 1").forEach(m -> emit(cb, alias, m)));
    }

    /** Gives the user material of the id, removed or not; nothing when there is none. */
    public synchronized int userGetMaterial(final String alias, final int id, final OnUserMaterial cb) {
        return status(() -> readMaterials(schema(alias), false, "o.id = ?", id).forEach(m -> emit(cb, alias, m)));
    }

    /** Gives the user constructions that are not removed. */
    public synchronized int userFindAllConstructions(final String alias, final OnUserConstruction cb) {
        return status(() -> readConstructions(schema(alias), false, "o.removed = 0").forEach(c -> emit(cb, alias, c)));
    }

    /** Gives the removed user constructions. */
    public synchronized int userFindAllRemovedConstructions(final String alias, final OnUserConstruction cb) {
        return status(() -> readConstructions(schema(alias), false, "o.removed = 1").forEach(c -> emit(cb, alias, c)));
    }

    /** Gives the user construction of the id, removed or not; nothing when there is none. */
    public synchronized int userGetConstruction(final String alias, final int id, final OnUserConstruction cb) {
        return status(() -> readConstructions(schema(alias), false, "o.id = ?", id).forEach(c -> emit(cb, alias, c)));
    }

    // ---------------------------------------------------------------- user databases: writing

    /**
     * Inserts ({@code dataId[0] == 0}; the new negative id is written to {@code dataId[0]}) or updates a user material,
     * and makes {@code catalogId[0]} (-1: user root) its only catalogue. The values are SI, the functions in the order
     * of {@link OnMaterial}; {@code thickness} and {@code color} may be null.
     */
    public synchronized int userSaveMaterial(final String alias, final int[] dataId, final int[] catalogId, final String name,
            final String info, final Color color, final double rho, final double pi, final double c, final double lambda,
            final double my, final double w80, final double wf, final double rh2, final double w2, final double a, final double df,
            final double lambdaW, final double lambdaT, final double lambda0, final double wt, final Instant date,
            final Instant update, final double[] thickness,
            final int sorGen, final int sorMode, final double[] sorX, final double[] sorY,
            final int dwsGen, final int dwsMode, final double[] dwsX, final double[] dwsY,
            final int dwrGen, final int dwrMode, final double[] dwrX, final double[] dwrY,
            final int lamwGen, final int lamwMode, final double[] lamwX, final double[] lamwY,
            final int lamtGen, final int lamtMode, final double[] lamtX, final double[] lamtY,
            final int muGen, final int muMode, final double[] muX, final double[] muY,
            final int entGen, final int entMode, final double[] entX, final double[] entY) {
        final List<Object> values = new ArrayList<>(List.of(Objects.requireNonNullElse(name, ""), Objects.requireNonNullElse(info, "")));
        values.add(color == null ? null : color.getRGB());
        for (final double v : new double[] {rho, pi, c, lambda, my, w80, wf, rh2, w2, a, df, lambdaW, lambdaT, lambda0, wt}) {
            values.add(v);
        }
        values.addAll(Arrays.asList(millis(date), millis(update), text(thickness == null ? new double[0] : thickness)));
        final Fn[] functions = {fn(sorGen, sorMode, sorX, sorY, false), fn(dwsGen, dwsMode, dwsX, dwsY, true),
                fn(dwrGen, dwrMode, dwrX, dwrY, true), fn(lamwGen, lamwMode, lamwX, lamwY, true), fn(lamtGen, lamtMode, lamtX, lamtY, true),
                fn(muGen, muMode, muX, muY, true), fn(entGen, entMode, entX, entY, true)};
        return status(() -> {
            final String s = schema(alias);
            for (final Fn f : functions) {
                if (f.x().length != f.y().length) {
                    throw new Failure(ERROR, "function x and y differ in length");
                }
            }
            tx(() -> {
                final int id = save(s, Kind.MATERIAL, MATERIAL_COLUMNS, dataId[0], values, new int[] {catalogId[0]});
                update("DELETE FROM " + s + ".material_function WHERE material_id = ?", id);
                for (int i = 0; i < functions.length; i++) {
                    final Fn f = functions[i];
                    update("INSERT INTO " + s + ".material_function (material_id, type, generated, mode, x, y) VALUES (?, ?, ?, ?, ?, ?)",
                            id, FUNCTION_TYPES[i], f.generated() ? 1 : 0, f.mode(), text(f.x()), text(f.y()));
                }
                dataId[0] = id;
            });
        });
    }

    /**
     * Inserts ({@code dataId.get(0) == 0}; the new negative id is put at index 0) or updates a user construction with
     * its {@code layerCount} layers, and makes the {@code catalogCount} catalogues its only ones. Layer material ids
     * &gt; 0 are system materials, others materials of the same user database. The layers are stored in array order
     * (positions 1..n); {@code pos} is not read.
     */
    public synchronized int userSaveConstruction(final String alias, final IntBuffer dataId, final int catalogCount, final IntBuffer catalogIds,
            final String name, final String info, final double rtValue, final int layerCount, final IntBuffer materialIds, final IntBuffer pos,
            final DoubleBuffer width, final IntBuffer consId, final Instant date, final Instant update) {
        return status(() -> {
            final String s = schema(alias);
            final int[] catalogs = new int[catalogCount];
            for (int i = 0; i < catalogCount; i++) {
                catalogs[i] = catalogIds.get(i);
            }
            final List<Object> values = Arrays.asList(Objects.requireNonNullElse(name, ""), Objects.requireNonNullElse(info, ""), rtValue,
                    millis(date), millis(update));
            tx(() -> {
                final int id = save(s, Kind.CONSTRUCTION, CONSTRUCTION_COLUMNS, dataId.get(0), values, catalogs);
                update("DELETE FROM " + s + ".construction_layer WHERE construction_id = ?", id);
                for (int i = 0; i < layerCount; i++) {
                    update("INSERT INTO " + s + ".construction_layer (construction_id, pos, material_id, width, cons_id) VALUES (?, ?, ?, ?, ?)",
                            id, i + 1, materialIds.get(i), width.get(i), consId.get(i));
                }
                dataId.put(0, id);
            });
        });
    }

    /** Adds a material catalogue under {@code parentId} (-1: user root) and puts its id (&le; -2) at index 0; -8 for a taken name. */
    public synchronized int userAddMaterialCatalog(final String alias, final IntBuffer catalogId, final int parentId, final String name) {
        return addCatalog(alias, Kind.MATERIAL, catalogId, parentId, name);
    }

    /** Adds a construction catalogue, see {@link #userAddMaterialCatalog}. */
    public synchronized int userAddConstructionCatalog(final String alias, final IntBuffer catalogId, final int parentId, final String name) {
        return addCatalog(alias, Kind.CONSTRUCTION, catalogId, parentId, name);
    }

    /** Renames and moves a material catalogue; the last argument is not used. -8 for a taken name. */
    public synchronized int userUpdateMaterialCatalog(final String alias, final int catId, final int parentId, final String name, final int unused) {
        return updateCatalog(alias, Kind.MATERIAL, catId, parentId, name);
    }

    /** Renames and moves a construction catalogue; the last argument is not used. -8 for a taken name. */
    public synchronized int userUpdateConstructionCatalog(final String alias, final int catId, final int parentId, final String name,
            final int unused) {
        return updateCatalog(alias, Kind.CONSTRUCTION, catId, parentId, name);
    }

    /** Moves the material catalogue (only this one) to the recycle bin; it keeps its parent. */
    public synchronized int userRemoveMaterialCatalog(final String alias, final int catId) {
        return setRemoved(alias, Kind.MATERIAL.catalogTable, catId, true);
    }

    /** Moves the construction catalogue (only this one) to the recycle bin; it keeps its parent. */
    public synchronized int userRemoveConstructionCatalog(final String alias, final int catId) {
        return setRemoved(alias, Kind.CONSTRUCTION.catalogTable, catId, true);
    }

    /** Takes the material catalogue out of the recycle bin. */
    public synchronized int userRestoreMaterialCatalog(final String alias, final int catId) {
        return setRemoved(alias, Kind.MATERIAL.catalogTable, catId, false);
    }

    /** Takes the construction catalogue out of the recycle bin. */
    public synchronized int userRestoreConstructionCatalog(final String alias, final int catId) {
        return setRemoved(alias, Kind.CONSTRUCTION.catalogTable, catId, false);
    }

    /** Deletes the material catalogue and the links to it for good. */
    public synchronized int userDeleteMaterialCatalog(final String alias, final int catId) {
        return deleteCatalog(alias, Kind.MATERIAL, catId);
    }

    /** Deletes the construction catalogue and the links to it for good. */
    public synchronized int userDeleteConstructionCatalog(final String alias, final int catId) {
        return deleteCatalog(alias, Kind.CONSTRUCTION, catId);
    }

    /** Moves the user material to the recycle bin; it keeps its catalogues. */
    public synchronized int userRemoveMaterial(final String alias, final int id) {
        return setRemoved(alias, Kind.MATERIAL.table, id, true);
    }

    /** Moves the user construction to the recycle bin; it keeps its catalogues. */
    public synchronized int userRemoveConstruction(final String alias, final int id) {
        return setRemoved(alias, Kind.CONSTRUCTION.table, id, true);
    }

    /** Takes the user material out of the recycle bin. */
    public synchronized int userRestoreMaterial(final String alias, final int id) {
        return setRemoved(alias, Kind.MATERIAL.table, id, false);
    }

    /** Takes the user construction out of the recycle bin. */
    public synchronized int userRestoreConstruction(final String alias, final int id) {
        return setRemoved(alias, Kind.CONSTRUCTION.table, id, false);
    }

    /** Deletes the user material with its functions and links for good. */
    public synchronized int userDeleteMaterial(final String alias, final int id) {
        return deleteObject(alias, Kind.MATERIAL, id, "material_function");
    }

    /** Deletes the user construction with its layers and links for good. */
    public synchronized int userDeleteConstruction(final String alias, final int id) {
        return deleteObject(alias, Kind.CONSTRUCTION, id, "construction_layer");
    }

    /** Moves the user material into the catalogue (-1: user root). */
    public synchronized int userAddMaterialToCatalog(final String alias, final int id, final int catId) {
        return link(alias, Kind.MATERIAL, id, catId);
    }

    /** Moves the user construction into the catalogue (-1: user root). */
    public synchronized int userAddConstructionToCatalog(final String alias, final int id, final int catId) {
        return link(alias, Kind.CONSTRUCTION, id, catId);
    }

    /** Removes the link of the user material to the catalogue. */
    public synchronized int userDeleteMaterialFromCatalog(final String alias, final int id, final int catId) {
        return unlink(alias, Kind.MATERIAL, id, catId);
    }

    /** Removes the link of the user construction to the catalogue. */
    public synchronized int userDeleteConstructionFromCatalog(final String alias, final int id, final int catId) {
        return unlink(alias, Kind.CONSTRUCTION, id, catId);
    }

    // ---------------------------------------------------------------- opening and attaching

    private static String url(final Path file) {
        return "jdbc:sqlite:" + file;
    }

    private static String resource(final String name) throws IOException {
        try (InputStream in = MDB.class.getResourceAsStream(RESOURCES + name)) {
            if (in == null) {
                throw new IOException("resource " + RESOURCES + name + " is missing");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Writes schema and sample into a temporary file beside {@code file} and moves it there when done. */
    private static void createSystemDb(final Path file) throws IOException, SQLException {
        final Path folder = Files.createDirectories(file.getParent());
        final Path temp = Files.createTempFile(folder, file.getFileName().toString(), ".tmp");
        try {
            try (Connection c = DriverManager.getConnection(url(temp)); Statement st = c.createStatement()) {
                c.setAutoCommit(false);
                st.executeUpdate(resource("system-schema.sql"));
                st.executeUpdate(resource("system-sample.sql"));
                c.commit();
            }
            Files.move(temp, file);
            logger.info("created the system database {} from the sample", file);
        } catch (final FileAlreadyExistsException e) {
            logger.debug("system database {} was created meanwhile", file);
        } finally {
            Files.deleteIfExists(temp);
        }
    }

    /** Creates the file and the tables of a user database where they lack. */
    private static void ensureUserSchema(final Path file) throws IOException, SQLException {
        Files.createDirectories(file.getParent());
        try (Connection c = DriverManager.getConnection(url(file)); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = 'material'")) {
            if (rs.next() && rs.getInt(1) == 0) {
                st.executeUpdate(resource("user-schema.sql"));
                logger.info("created the user database tables in {}", file);
            }
        }
    }

    private int attachFile(final Path file, final String alias, final CBUpdate cb) {
        return status(() -> {
            if (attached.containsKey(alias) || "main".equalsIgnoreCase(alias) || "temp".equalsIgnoreCase(alias)) {
                throw new Failure(ERROR, "alias " + alias + " is in use");
            }
            ensureUserSchema(file);
            execute("ATTACH DATABASE ? AS " + quote(alias), file.toString());
            attached.put(alias, cb);
            attachedPaths.put(alias, file);
            final int timeout = cb == null ? 0 : cb.onUpdate(alias, null, null, BUSY_QUESTION);
            if (timeout > 0) {
                execute("PRAGMA busy_timeout = " + timeout);
            }
            logger.debug("attached {} as {}", file, alias);
        });
    }

    /** @return the quoted schema name of an attached user database */
    private String schema(final String alias) throws Failure {
        if (alias == null || !attached.containsKey(alias)) {
            throw new Failure(NOT_FOUND, "no user database is attached as " + alias);
        }
        return quote(alias);
    }

    private static String quote(final String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }

    private String visible(final String versionsColumn) {
        return "(" + versionsColumn + " & " + versionMask + ") <> 0";
    }

    private List<Integer> visibleCatalogs(final Kind kind) throws SQLException {
        return query("SELECT c.id FROM main." + kind.catalogTable + " c JOIN main.source s ON s.id = c.source_id WHERE "
                + visible("c.versions") + " AND " + visible("s.versions"), rs -> rs.getInt(1));
    }

    /** @return the SQL expression of the name of row o in the chosen language, else its stored name */
    private String translated(final String nameTable, final String condition) {
        return "COALESCE((SELECT n.name FROM main." + nameTable + " n WHERE " + condition + " AND n.language_id = " + languageId + "), o.name)";
    }

    // ---------------------------------------------------------------- readers

    private int systemCatalogs(final Kind kind, final int parentId, final OnCatalog cb) {
        return status(() -> {
            final List<Cat> cats = parentId == ROOT
                    ? readCatalogs("SELECT o.id, o.id, " + translated("catalog_name", "n.kind = 0 AND n.id = o.id")
                    + ", o.info FROM main.source o WHERE " + visible("o.versions") + " ORDER BY o.id")
                    : readCatalogs("SELECT o.id, o.source_id, " + translated("catalog_name", "n.kind = " + kind.catalogKind + " AND n.id = o.id")
                    + ", o.info FROM main." + kind.catalogTable + " o WHERE o.source_id = ? AND " + visible("o.versions")
                    + " ORDER BY o.sort, o.id", parentId);
            cats.forEach(cat -> cb.onCatalog(cat.id(), cat.parent(), cat.name(), cat.info()));
        });
    }

    private int userCatalogs(final String alias, final Kind kind, final boolean removed, final OnUserCatalog cb) {
        return status(() -> readCatalogs("SELECT id, parent_id, name, NULL FROM " + schema(alias) + "." + kind.catalogTable
                + " WHERE removed = ? ORDER BY id DESC", removed ? 1 : 0)
                .forEach(cat -> cb.onCatalog(alias, cat.id(), cat.parent(), cat.name())));
    }

    private List<Cat> readCatalogs(final String sql, final Object... args) throws SQLException {
        return query(sql, rs -> new Cat(rs.getInt(1), rs.getInt(2), rs.getString(3), rs.getString(4)), args);
    }

    /** Reads the materials of the schema matching {@code where} (on alias o); system ones without visible catalogue are left out. */
    private List<Mat> readMaterials(final String schema, final boolean system, final String where, final Object... args)
            throws SQLException {
        final String name = system ? translated("material_name", "n.material_id = o.id") : "o.name";
        final String product = system ? "o.is_product, o.product_info, o.manufacturer_id" : "0, NULL, 0";
        final List<Mat> materials = query("SELECT o.id, " + name + ", o.info, o.color, o." + SCALARS.replace(", ", ", o.") + ", " + product
                + ", o.date_insert, o.date_update, o.thickness FROM " + schema + ".material o WHERE " + where + " ORDER BY o.id", rs -> {
            final int id = rs.getInt(1);
            final double[] s = new double[SCALAR_COUNT];
            for (int i = 0; i < s.length; i++) {
                s[i] = rs.getDouble(5 + i);
            }
            return new Mat(id, rs.getString(2), rs.getString(3), catalogs(schema, Kind.MATERIAL, id, system), color(rs, 4), s,
                    rs.getBoolean(20), rs.getString(21), rs.getInt(22), instant(rs, 23), instant(rs, 24), doubles(rs.getString(25)),
                    functions(schema, id));
        }, args);
        return materials.stream().filter(m -> m.catalogs().length > 0).collect(Collectors.toList());
    }

    /** @return the seven functions of the material in callback order, empty ones where none is stored */
    private Fn[] functions(final String schema, final int materialId) throws SQLException {
        final Fn[] functions = new Fn[FUNCTION_TYPES.length];
        Arrays.setAll(functions, i -> new Fn(false, 0, new double[0], new double[0]));
        final List<Integer> order = Arrays.stream(FUNCTION_TYPES).boxed().collect(Collectors.toList());
        query("SELECT type, generated, mode, x, y FROM " + schema + ".material_function WHERE material_id = ?", rs -> {
            final int index = order.indexOf(rs.getInt(1));
            if (index >= 0) {
                functions[index] = new Fn(rs.getBoolean(2), rs.getInt(3), doubles(rs.getString(4)), doubles(rs.getString(5)));
            }
            return index;
        }, materialId);
        return functions;
    }

    /**
     * @return the catalogue ids of the object by position; for a system object only the visible ones, for a user object
     * the user root when it has none
     */
    private int[] catalogs(final String schema, final Kind kind, final int id, final boolean system) throws SQLException {
        final List<Integer> ids = query("SELECT catalog_id FROM " + schema + "." + kind.links() + " WHERE " + kind.idColumn
                + " = ? ORDER BY pos", rs -> rs.getInt(1), id);
        if (system) {
            final Set<Integer> allowed = kind == Kind.MATERIAL || id > 10_000 ? materialCatalogs : constructionCatalogs;
            ids.retainAll(allowed);
        } else if (ids.isEmpty()) {
            ids.add(ROOT);
        }
        return ids.stream().mapToInt(Integer::intValue).toArray();
    }

    private List<Cons> readConstructions(final String schema, final boolean system, final String where, final Object... args)
            throws SQLException {
        final String name = system ? translated("construction_name", "n.construction_id = o.id") : "o.name";
        final List<Cons> constructions = query("SELECT o.id, " + name + ", o.info, o.rt_value, o.date_insert, o.date_update FROM " + schema
                + ".construction o WHERE " + where + " ORDER BY o.id", rs -> {
            final int id = rs.getInt(1);
            final List<Layer> layers = query("SELECT pos, material_id, width, cons_id FROM " + schema
                    + ".construction_layer WHERE construction_id = ? ORDER BY pos", r -> new Layer(r.getInt(1), r.getInt(2), r.getDouble(3), r.getInt(4)), id);
            return new Cons(id, rs.getString(2), rs.getString(3), catalogs(schema, Kind.CONSTRUCTION, id, system), rs.getDouble(4),
                    layers.stream().mapToInt(Layer::material).toArray(), layers.stream().mapToInt(Layer::pos).toArray(),
                    layers.stream().mapToDouble(Layer::width).toArray(), layers.stream().mapToInt(Layer::consId).toArray(),
                    instant(rs, 5), instant(rs, 6));
        }, args);
        return constructions.stream().filter(c -> c.catalogs().length > 0).collect(Collectors.toList());
    }

    private int translatedNames(final Kind kind, final int id, final OnTranslatedName cb) {
        return status(() -> {
            record Name(int id, int language, String name) {
            }
            query("SELECT " + kind.idColumn + ", language_id, name FROM main." + kind.table + "_name WHERE " + kind.idColumn
                    + " = ? ORDER BY language_id", rs -> new Name(rs.getInt(1), rs.getInt(2), rs.getString(3)), id)
                    .forEach(n -> cb.onName(n.id(), n.language(), n.name()));
        });
    }

    private int blobs(final String sql, final int id, final boolean asBytes, final String prefix, final OnBlob cb) {
        return status(() -> {
            final List<Blob> blobs = query(sql, rs -> new Blob(rs.getInt(1), rs.getString(2), rs.getBytes(3)), id);
            for (final Blob blob : blobs) {
                cb.onBlob(blob.id(), asBytes ? blob.name() : file(prefix, blob).toString(), blob.data());
            }
        });
    }

    /** @return a temporary file holding the blob, written once per blob and run */
    private Path file(final String prefix, final Blob blob) throws IOException {
        final String key = prefix + blob.id();
        Path file = imageFiles.get(key);
        if (file == null || Files.notExists(file)) {
            if (imageFolder == null || Files.notExists(imageFolder)) {
                imageFolder = Files.createTempDirectory("mdb-images");
                imageFolder.toFile().deleteOnExit();
            }
            file = imageFolder.resolve(key + "-" + FileUtils.sanitizeFileName(blob.name()));
            Files.write(file, blob.data());
            file.toFile().deleteOnExit();
            imageFiles.put(key, file);
        }
        return file.toAbsolutePath();
    }

    private static void emit(final OnMaterial cb, final Mat m) {
        final double[] s = m.scalars();
        final Fn[] f = m.functions();
        cb.onMaterial(m.id(), m.name(), m.info(), m.catalogs(), m.color(), s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9],
                s[10], s[11], s[12], s[13], s[14], m.product(), m.productInfo(), m.manufacturer(), m.date(), m.update(), m.thickness(),
                f[0].generated(), f[0].mode(), f[0].x(), f[0].y(), f[1].generated(), f[1].mode(), f[1].x(), f[1].y(),
                f[2].generated(), f[2].mode(), f[2].x(), f[2].y(), f[3].generated(), f[3].mode(), f[3].x(), f[3].y(),
                f[4].generated(), f[4].mode(), f[4].x(), f[4].y(), f[5].generated(), f[5].mode(), f[5].x(), f[5].y(),
                f[6].generated(), f[6].mode(), f[6].x(), f[6].y());
    }

    private static void emit(final OnUserMaterial cb, final String alias, final Mat m) {
        final double[] s = m.scalars();
        final Fn[] f = m.functions();
        cb.onMaterial(alias, m.id(), m.name(), m.info(), m.catalogs(), m.color(), s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8],
                s[9], s[10], s[11], s[12], s[13], s[14], m.date(), m.update(), m.thickness(),
                f[0].generated(), f[0].mode(), f[0].x(), f[0].y(), f[1].generated(), f[1].mode(), f[1].x(), f[1].y(),
                f[2].generated(), f[2].mode(), f[2].x(), f[2].y(), f[3].generated(), f[3].mode(), f[3].x(), f[3].y(),
                f[4].generated(), f[4].mode(), f[4].x(), f[4].y(), f[5].generated(), f[5].mode(), f[5].x(), f[5].y(),
                f[6].generated(), f[6].mode(), f[6].x(), f[6].y());
    }

    private static void emit(final OnConstruction cb, final Cons c) {
        cb.onConstruction(c.id(), c.name(), c.info(), c.catalogs(), c.rt(), c.material(), c.pos(), c.width(), c.consId(), c.date(),
                c.update());
    }

    private static void emit(final OnUserConstruction cb, final String alias, final Cons c) {
        cb.onConstruction(alias, c.id(), c.name(), c.info(), c.catalogs(), c.rt(), c.material(), c.pos(), c.width(), c.consId(),
                c.date(), c.update());
    }

    private static <T> T one(final List<T> rows, final String what, final int id) throws Failure {
        if (rows.isEmpty()) {
            throw new Failure(NOT_FOUND, "no " + what + " with id " + id);
        }
        return rows.get(0);
    }

    // ---------------------------------------------------------------- writers

    /**
     * Inserts (id 0) or updates the object row and makes {@code catalogs} its only catalogues.
     *
     * @return the id of the object
     */
    private int save(final String s, final Kind kind, final List<String> columns, final int id, final List<Object> values,
            final int[] catalogs) throws Exception {
        final List<Object> args = new ArrayList<>(values);
        final int savedId;
        if (id == 0) {
            savedId = nextId(s, kind.table, 0);
            args.add(0, savedId);
            update("INSERT INTO " + s + "." + kind.table + " (id, " + String.join(", ", columns) + ") VALUES (?"
                    + ", ?".repeat(columns.size()) + ")", args.toArray());
        } else {
            savedId = id;
            args.add(id);
            if (update("UPDATE " + s + "." + kind.table + " SET " + columns.stream().map(col -> col + " = ?").collect(Collectors.joining(", "))
                    + " WHERE id = ?", args.toArray()) == 0) {
                throw new Failure(NOT_FOUND, "no user " + kind.table + " with id " + id);
            }
        }
        setCatalogs(s, kind, savedId, catalogs);
        return savedId;
    }

    /** Makes {@code catalogs} the only catalogues of the object. */
    private void setCatalogs(final String s, final Kind kind, final int id, final int... catalogs) throws Exception {
        update("DELETE FROM " + s + "." + kind.links() + " WHERE " + kind.idColumn + " = ?", id);
        int pos = 1;
        for (final int catalog : new LinkedHashSet<>(Arrays.stream(catalogs).boxed().collect(Collectors.toList()))) {
            requireCatalog(s, kind, catalog);
            update("INSERT INTO " + s + "." + kind.links() + " (" + kind.idColumn + ", catalog_id, pos) VALUES (?, ?, ?)", id, catalog, pos++);
        }
    }

    /** @return a new id below every id of the table given out so far and below {@code ceiling} */
    private int nextId(final String s, final String table, final int ceiling) throws SQLException {
        final String key = "min_id." + table;
        final int id = query("SELECT MIN(COALESCE((SELECT MIN(id) FROM " + s + "." + table + "), 0), COALESCE((SELECT CAST(value AS INTEGER) FROM "
                + s + ".meta WHERE key = ?), 0), ?) - 1", rs -> rs.getInt(1), key, ceiling).get(0);
        update("INSERT OR REPLACE INTO " + s + ".meta (key, value) VALUES (?, ?)", key, Integer.toString(id));
        return id;
    }

    private int addCatalog(final String alias, final Kind kind, final IntBuffer catalogId, final int parentId, final String name) {
        return status(() -> {
            final String s = schema(alias);
            requireCatalog(s, kind, parentId);
            requireFreeName(s, kind, 0, parentId, name);
            tx(() -> {
                final int id = nextId(s, kind.catalogTable, ROOT);
                update("INSERT INTO " + s + "." + kind.catalogTable + " (id, parent_id, name) VALUES (?, ?, ?)", id, parentId, name);
                catalogId.put(0, id);
            });
        });
    }

    private int updateCatalog(final String alias, final Kind kind, final int catId, final int parentId, final String name) {
        return status(() -> {
            final String s = schema(alias);
            requireCatalog(s, kind, parentId);
            final boolean cycle = !query("WITH RECURSIVE up(id) AS (SELECT ? UNION SELECT c.parent_id FROM " + s + "." + kind.catalogTable
                    + " c JOIN up ON c.id = up.id) SELECT id FROM up WHERE id = ?", rs -> rs.getInt(1), parentId, catId).isEmpty();
            if (cycle) {
                throw new Failure(ERROR, "catalogue " + catId + " cannot be moved below itself");
            }
            requireFreeName(s, kind, catId, parentId, name);
            if (update("UPDATE " + s + "." + kind.catalogTable + " SET parent_id = ?, name = ? WHERE id = ?", parentId, name, catId) == 0) {
                throw new Failure(NOT_FOUND, "no " + kind.table + " catalogue with id " + catId);
            }
        });
    }

    private void requireCatalog(final String s, final Kind kind, final int catId) throws Exception {
        if (catId != ROOT && query("SELECT id FROM " + s + "." + kind.catalogTable + " WHERE id = ?", rs -> rs.getInt(1), catId).isEmpty()) {
            throw new Failure(NOT_FOUND, "no " + kind.table + " catalogue with id " + catId);
        }
    }

    private void requireFreeName(final String s, final Kind kind, final int catId, final int parentId, final String name) throws Exception {
        if (!query("SELECT id FROM " + s + "." + kind.catalogTable + " WHERE parent_id = ? AND name = ? AND id <> ?", rs -> rs.getInt(1),
                parentId, name, catId).isEmpty()) {
            throw new Failure(DUPLICATE_NAME, "a " + kind.table + " catalogue named " + name + " exists in catalogue " + parentId);
        }
    }

    /** Sets the removed flag of the row of a user table (object or catalogue). */
    private int setRemoved(final String alias, final String table, final int id, final boolean removed) {
        return status(() -> {
            if (update("UPDATE " + schema(alias) + "." + table + " SET removed = ? WHERE id = ?", removed ? 1 : 0, id) == 0) {
                throw new Failure(NOT_FOUND, "no row with id " + id + " in " + table);
            }
        });
    }

    private int deleteCatalog(final String alias, final Kind kind, final int catId) {
        return status(() -> {
            final String s = schema(alias);
            tx(() -> {
                if (update("DELETE FROM " + s + "." + kind.catalogTable + " WHERE id = ?", catId) == 0) {
                    throw new Failure(NOT_FOUND, "no " + kind.table + " catalogue with id " + catId);
                }
                update("DELETE FROM " + s + "." + kind.links() + " WHERE catalog_id = ?", catId);
            });
        });
    }

    private int deleteObject(final String alias, final Kind kind, final int id, final String detailTable) {
        return status(() -> {
            final String s = schema(alias);
            tx(() -> {
                update("DELETE FROM " + s + "." + detailTable + " WHERE " + kind.idColumn + " = ?", id);
                update("DELETE FROM " + s + "." + kind.links() + " WHERE " + kind.idColumn + " = ?", id);
                if (update("DELETE FROM " + s + "." + kind.table + " WHERE id = ?", id) == 0) {
                    throw new Failure(NOT_FOUND, "no user " + kind.table + " with id " + id);
                }
            });
        });
    }

    private int link(final String alias, final Kind kind, final int id, final int catId) {
        return status(() -> {
            final String s = schema(alias);
            if (query("SELECT id FROM " + s + "." + kind.table + " WHERE id = ?", rs -> rs.getInt(1), id).isEmpty()) {
                throw new Failure(NOT_FOUND, "no user " + kind.table + " with id " + id);
            }
            // the object moves: a user object lies in one catalogue, as save() keeps it and the program reads it
            setCatalogs(s, kind, id, catId);
        });
    }

    private int unlink(final String alias, final Kind kind, final int id, final int catId) {
        return status(() -> update("DELETE FROM " + schema(alias) + "." + kind.links() + " WHERE " + kind.idColumn + " = ? AND catalog_id = ?",
                id, catId));
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Runs the work and turns its failure into a status code and {@link #lastError}. A runtime exception, as thrown by a
     * callback of the caller, is passed on.
     */
    private int status(final Work work) {
        try {
            work.run();
            return OK;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final Failure e) {
            return fail(e.code, e.getMessage());
        } catch (final Exception e) {
            return fail(ERROR, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    private int fail(final int code, final String message) {
        lastError = message;
        logger.debug("status {}: {}", code, message);
        return code;
    }

    /** Runs the work in one transaction. */
    private void tx(final Work work) throws Exception {
        connection.setAutoCommit(false);
        try {
            work.run();
            connection.commit();
        } catch (final Exception e) {
            connection.rollback();
            throw e;
        } finally {
            connection.setAutoCommit(true);
        }
    }

    private PreparedStatement prepare(final String sql, final Object... args) throws SQLException {
        final PreparedStatement ps = connection.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            ps.setObject(i + 1, args[i]);
        }
        return ps;
    }

    private <T> List<T> query(final String sql, final Row<T> row, final Object... args) throws SQLException {
        try (PreparedStatement ps = prepare(sql, args); ResultSet rs = ps.executeQuery()) {
            final List<T> rows = new ArrayList<>();
            while (rs.next()) {
                rows.add(row.map(rs));
            }
            return rows;
        }
    }

    private int update(final String sql, final Object... args) throws SQLException {
        try (PreparedStatement ps = prepare(sql, args)) {
            return ps.executeUpdate();
        }
    }

    private void execute(final String sql, final Object... args) throws SQLException {
        try (PreparedStatement ps = prepare(sql, args)) {
            ps.execute();
        }
    }

    /**
     * @param zeroPointIsEmpty the program hands an empty function over as the one point (0, 0) (DBObjectHelper.getXValues);
     *                         only a moisture storage function of that one point has a meaning: the standard curve
     */
    private static Fn fn(final int generated, final int mode, final double[] x, final double[] y, final boolean zeroPointIsEmpty) {
        final boolean empty = x == null || y == null || zeroPointIsEmpty && x.length == 1 && y.length == 1 && x[0] == 0 && y[0] == 0;
        return new Fn(generated != 0, mode, empty ? new double[0] : x, empty ? new double[0] : y);
    }

    /** @return the numbers of a blank-separated list */
    private static double[] doubles(final String text) {
        if (text == null || text.isBlank()) {
            return new double[0];
        }
        return Arrays.stream(text.trim().split("\\s+")).mapToDouble(Double::parseDouble).toArray();
    }

    /** @return the numbers as a blank-separated list */
    private static String text(final double[] values) {
        final StringJoiner joiner = new StringJoiner(" ");
        for (final double value : values) {
            joiner.add(Double.toString(value));
        }
        return joiner.toString();
    }

    private static Long millis(final Instant instant) {
        return instant == null ? null : instant.toEpochMilli();
    }

    private static Instant instant(final ResultSet rs, final int column) throws SQLException {
        final long millis = rs.getLong(column);
        return rs.wasNull() ? Instant.EPOCH : Instant.ofEpochMilli(millis);
    }

    /** @return the colour of an ARGB value; a value without alpha byte is opaque */
    private static Color color(final ResultSet rs, final int column) throws SQLException {
        final int argb = rs.getInt(column);
        return rs.wasNull() ? DEFAULT_COLOR : new Color(argb, (argb >>> 24) != 0);
    }
}
