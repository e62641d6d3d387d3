/*
 * Opens the system database through MDB, attaches the user database and, when enabled, the global
 * user database, then builds in-memory catalogue trees and observable id maps of the materials and
 * constructions that the UI reads. The constructor reads the catalogues before the materials and
 * constructions because each record resolves its catalogue through the catalogue maps. The public
 * methods write a change to a user database first, through check-wrapped MDB calls, and then
 * mirror it in the observable maps. Changes that the database reports itself arrive through the
 * CBUpdate callback and are applied on the Swing event thread. getInstance serves one lazily
 * created instance.
 */
package de.syvalio.db.global;

import de.syvalio.api.unit.interfaces.UnitValue;
import de.syvalio.db.IConstruction;
import de.syvalio.db.IData;
import de.syvalio.db.ILayer;
import de.syvalio.db.IMaterial;
import de.syvalio.db.actions.DBObjectHelper;
import de.syvalio.db.data.ConstructionData;
import de.syvalio.db.data.Function;
import de.syvalio.db.data.Item;
import de.syvalio.db.data.Layer;
import de.syvalio.db.data.LayerWidths;
import de.syvalio.db.data.MaterialData;
import de.syvalio.db.data.Scalar;
import de.syvalio.db.data.Translatable;
import de.syvalio.db.data.TranslatedName;
import de.syvalio.db.data.coeff.surf.AbsEm;
import de.syvalio.db.data.coeff.surf.HeatTransfer;
import de.syvalio.db.data.coeff.surf.HeatTransferLocation;
import de.syvalio.db.data.coeff.surf.NamedPermeance;
import de.syvalio.db.gui.StringVersion;
import de.syvalio.db.model.Catalogue;
import de.syvalio.db.model.ConstructionModelData;
import de.syvalio.db.model.MaterialModelData;
import de.syvalio.db.model.ModelData;
import de.syvalio.db.util.EmptyIcon;
import de.syvalio.ext.MDB;
import de.syvalio.ext.cb.CBUpdate;
import de.syvalio.ext.cb.OnUserCatalog;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.translation.format.DecimalScientificFormat;
import de.syvalio.unit.Absorption;
import de.syvalio.unit.Conductivity;
import de.syvalio.unit.Density;
import de.syvalio.unit.Dimension;
import de.syvalio.unit.Heat;
import de.syvalio.unit.Humidity;
import de.syvalio.unit.LiquidTransportCoefficient;
import de.syvalio.unit.Permeability;
import de.syvalio.unit.Permeance;
import de.syvalio.unit.Porosity;
import de.syvalio.unit.SpecificEnthalpy;
import de.syvalio.unit.Temperature;
import de.syvalio.unit.Transfer;
import de.syvalio.unit.Water;
import de.syvalio.util.FindPath;
import de.syvalio.util.WufiIni;
import de.syvalio.util.WufiLanguage;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.nio.DoubleBuffer;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.time.Clock;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableMap;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static de.syvalio.api.unit.SystemUnits.SI;
import static de.syvalio.db.global.DBObject.CONSTRUCTION;
import static de.syvalio.db.global.DBObject.MATERIAL;
import static de.syvalio.db.global.Datasource.ALL_SOURCES;
import static de.syvalio.db.global.Datasource.DENA;
import static de.syvalio.db.global.Datasource.GLOBAL_USER_DEFINED;
import static de.syvalio.db.global.Datasource.IBP;
import static de.syvalio.db.global.Datasource.IBP_SOURCES;
import static de.syvalio.db.global.Datasource.NORDAMERICAN;
import static de.syvalio.db.global.Datasource.NTNU;
import static de.syvalio.db.global.Datasource.RECYCLE_BIN;
import static de.syvalio.db.global.Datasource.THERM_CALC;
import static de.syvalio.db.global.Datasource.USER_DEFINED;
import static de.syvalio.db.global.Global.GLOBAL_USERDB_EXISTS;
import static de.syvalio.db.global.Global.getGlobalUserDefinedName;
import static de.syvalio.db.global.Global.getUserDefinedName;
import static de.syvalio.db.global.WufiVersion.ORNL;
import static de.syvalio.db.global.WufiVersion.WUFI2D;
import static java.util.Arrays.asList;

/**
 * all database access is done via this class
 */
public class DBConnection {

	/**
	 * Name of the subfolder of the private user path that holds user.db for the default
	 * constructor.
	 */
	static final String DEFAULT_DATABASE_USER_FOLDER = "Database";
	/**
	 * Used only as the initial capacity of the three manufacturer caches; it does not limit how
	 * many entries they can hold.
	 */
	private static final int MAX_NUMBER_OF_MANUFACTURERS = 128;
	/**
	 * Matches a single apostrophe literally, so escapePath can double each one before a path is
	 * handed to attach.
	 */
	private static final Pattern APOSTROPH_PATTERN = Pattern.compile("'", Pattern.LITERAL);


	/**
	 * Path of the global user database, taken from a system property by the default constructor.
	 * It is null when none is configured, in which case globalDBIsAvailable returns false and
	 * attachGlobalDB only logs.
	 */
	@Nullable
	private final Path globalUserDB;
	/**
	 * Decides whether user databases and the recycle bin exist, which node getDefaultDBNode
	 * prefers and which heat transfer entries are built.
	 */
	private final WufiVersion version;
	private static final Logger logger = LoggerFactory.getLogger(DBConnection.class);

	private static final String DB_EXTENSION = ".db";
	private static final String USER_DB_NAME = "user" + DB_EXTENSION;
	/**
	 * Native database handle; every read and write below goes through it, and calls that return a
	 * status are passed to check.
	 */
	private final MDB mdb;
	/**
	 * Root of the material tree built by readMaterialCatalogues; getRootCatalogue hands it out.
	 */
	private final Catalogue materialRootCatalogue;
	private final Catalogue constructionRootCatalogue;

	/**
	 * Filled while the catalogue trees are read: each datasource maps to its node, such as all
	 * sources, IBP sources, each system source, user, global user and recycle bin.
	 */
	private final EnumMap<Datasource, Catalogue> datasource2CatalogueMat = new EnumMap<>(Datasource.class);
	/**
	 * Inverse of datasource2CatalogueMat, built once after the trees are read; getRootDatasource
	 * walks the tree with it.
	 */
	private final Map<Catalogue, Datasource> catalogue2DatasourceMat;

	private final EnumMap<Datasource, Catalogue> datasource2CatalogueCons = new EnumMap<>(Datasource.class);
	private final Map<Catalogue, Datasource> catalogue2DatasourceCons;

	/**
	 * alias name of the user defined database
	 */
	private final String userAlias;

	// keys combine the datasource and the catalogue id
	private final ObservableMap<DbId, Catalogue> idToCatalogueMaterials = FXCollections.observableHashMap();
	/**
	 * Both catalogue maps are observable so that their listeners keep userIdToCatalogueMaterials
	 * and userIdToCatalogueConstructions in step; every put and remove is mirrored there.
	 */
	private final ObservableMap<DbId, Catalogue> idToCatalogueConstructions = FXCollections.observableHashMap();

	/**
	 * maps the user or global user database and the catalogue id to catalogues
	 * <p/>
	 * for internal use only
	 */
	private final Map<Global.Database, Map<Integer, Catalogue>> userIdToCatalogueMaterials;
	/**
	 * Lookups by database and negative catalogue id, used by getCatalogue. Entries are never put
	 * here directly; only the listener from userIdToCatalogue fills them.
	 */
	private final Map<Global.Database, Map<Integer, Catalogue>> userIdToCatalogueConstructions;

	/** for internal use only */
	private final Map<Integer, Catalogue> idToWufiCatalogMaterials = new HashMap<>();
	/**
	 * System catalogues by their plain id, filled only while the system trees are read and used by
	 * getCatalogue for ids above -1.
	 */
	private final Map<Integer, Catalogue> idToWufiCatalogConstructions = new HashMap<>();


	/**
	 * Keyed by datasource plus record id, so the same numeric id in the user and the global user
	 * database stays apart.
	 */
	private final ObservableMap<DbId, ModelData<IMaterial>> idToMaterial = FXCollections.observableHashMap();
	private final ObservableMap<DbId, ModelData<IConstruction>> idToConstruction = FXCollections.observableHashMap();

	/**
	 * Raw logo bytes per manufacturer. The constructor clears them at its end, while the two icon
	 * maps below keep the scaled icons made during startup.
	 */
	private final Map<Integer, byte[]> manufacturerCache = new HashMap<>(MAX_NUMBER_OF_MANUFACTURERS);
	/**
	 * List-sized icons are kept apart from manufacturerIcons because getImage scales them
	 * differently.
	 */
	private final Map<Integer, ImageIcon> manufacturerListIcons = new HashMap<>(MAX_NUMBER_OF_MANUFACTURERS);
	private final Map<Integer, ImageIcon> manufacturerIcons = new HashMap<>(MAX_NUMBER_OF_MANUFACTURERS);

	/**
	 * Default wiring: the system path from the ini file, user.db inside the private user folder,
	 * the global database path from the system property or null, plus the global version and
	 * language.
	 */
	private DBConnection() {
		this(WufiIni.databasePath(Global.DB_VERSION), FindPath.getPrivateWufiUserPath().resolve(DEFAULT_DATABASE_USER_FOLDER).resolve(USER_DB_NAME),
				Optional.ofNullable(System.getProperty("de.syvalio.database.user.path")).map(path -> Paths.get(path)).orElse(null), Global.VERSION,
				Global.LANGUAGE);
	}

	/**
	 * @param systemDB     the full file qualified name of the system database
	 * @param userDB       the full file qualified name of the user defined database
	 * @param globalUserDB global user database path
	 * @param version      wufi version
	 * @param language     wufi language
	 */
	DBConnection(Path systemDB, Path userDB, @Nullable Path globalUserDB, WufiVersion version, WufiLanguage language) {
		// These fields are set before the database is opened because the MDB constructor already
		// receives a callback that uses them.
		this.globalUserDB = globalUserDB;
		this.version = version;
		this.userIdToCatalogueConstructions = initUserIdCatalogue();
		this.userIdToCatalogueMaterials = initUserIdCatalogue();
		// The listeners are registered before any catalogue is read, so every user catalogue that
		// onUserCatalog puts into the observable maps is also indexed by database and id for
		// getCatalogue.
		idToCatalogueMaterials.addListener(userIdToCatalogue(userIdToCatalogueMaterials));
		idToCatalogueConstructions.addListener(userIdToCatalogue(userIdToCatalogueConstructions));

		try {
			logger.debug("opening database {} for language {}", systemDB, language);
			// The callback passed at open time is bound to USER_DEFINED, so changes reported for
			// the default user database update the USER_DEFINED entries.
			CBUpdate cb = getCBUpdate(Datasource.USER_DEFINED);
			mdb = new MDB(systemDB, version.dbId(), language.id(), cb);
			// An error string left over from opening is only logged; a failure to open surfaces as
			// an exception from the MDB constructor.
			String lastError = mdb.getLastError();
			if (!lastError.isEmpty()) {
				logger.warn("last error was {}", lastError);
			}
			logger.debug("opened database {} successfully", systemDB);
			mdb.getVersion((libVersion, sqliteVersion, dbPath, userDbPath, dbVersion) -> logger.info("lib {}, sqlite {}, systemDb {}, userDb {}, dbVersion {}",
					libVersion, sqliteVersion, dbPath, userDbPath, dbVersion));

			// Starts as the library's default alias and is replaced below only when the user
			// database has to be attached explicitly.
			String userAlias = mdb.getDefaultUserAlias();

			// check if version is commercial
			if (version.isCommercial()) {
				if (Files.exists(userDB)) {
					// A path containing an apostrophe is attached under the default alias plus the
					// suffix, with each apostrophe doubled by escapePath. For example,
					// /data/it's/user.db becomes /data/it''s/user.db.
					if (userDB.toString().contains("'")) {
						userAlias += "_ESCAPED";
						String escapedUserPath = escapePath(userDB);
						logger.info("path contains ': attaching userDb ({}->{}) as alias {}", userDB, escapedUserPath, userAlias);
						check(mdb.attach(escapedUserPath, userAlias, cb));
					} else {
						// A user database inside the private user path is not attached here and
						// keeps the default alias. Any other path gets an alias made from its file
						// name with dots turned into underscores, so proj.v2.db becomes
						// proj_v2_db.
						if (!userDB.startsWith(FindPath.getPrivateWufiUserPath())) {
							userAlias = userDB.getFileName().toString().replace(".", "_");
							logger.debug("attaching userDb {} as alias {}", userDB, userAlias);
							check(mdb.attach(userDB.toAbsolutePath().toString(), userAlias, cb));
						}
					}
				} else {
					logger.warn("userDb {} does not exist", userDB);
				}

				// Boolean.getBoolean is true only when the system property holds "true". Otherwise
				// the global database is neither attached nor flagged, and GLOBAL_USERDB_EXISTS
				// keeps its previous value.
				if (Boolean.getBoolean("de.syvalio.database.user.enabled")) {
					boolean available = globalDBIsAvailable();
					if (available) {
						attachGlobalDB();
					}
					// Takes the result of globalDBIsAvailable; the catalogue reads and the
					// user-record reads below consult this flag before touching the global
					// database.
					GLOBAL_USERDB_EXISTS.set(available);
				}
			}
			// Must be set before the catalogues are read, since getDbAlias(USER_DEFINED) returns
			// this field.
			this.userAlias = userAlias;
			this.materialRootCatalogue = readMaterialCatalogues();
			this.constructionRootCatalogue = readConstructionCatalogues();
			// Collectors.toMap throws on duplicate keys, so at this point each catalogue node must
			// belong to exactly one datasource.
			catalogue2DatasourceMat = datasource2CatalogueMat.entrySet().stream().collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey));
			catalogue2DatasourceCons = datasource2CatalogueCons.entrySet().stream().collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey));
			// Materials are read after both trees exist because toMaterial resolves each record's
			// first catalogue id through getCatalogue, which throws when the catalogue is unknown.
			List<ModelData<IMaterial>> materials = readAllMaterials();
			if (version.isCommercial()) {
				materials.addAll(readUserMaterials());
			}
			// The observable map is hash based and keeps no order; sorting by name, ignoring case,
			// only fixes the order in which put events fire.
			materials.stream().sorted(Comparator.comparing(data -> data.getData().getName(), String.CASE_INSENSITIVE_ORDER))
					.forEach(mat -> idToMaterial.put(mat.getData().getDbId(), mat));

			List<ModelData<IConstruction>> constructions = readAllConstructions();
			if (version.isCommercial()) {
				constructions.addAll(readUserConstructions());
			}
			constructions.stream().sorted(Comparator.comparing(data -> data.getData().getName(), String.CASE_INSENSITIVE_ORDER))
					.forEach(cons -> idToConstruction.put(cons.getData().getDbId(), cons));
		} catch (Exception e) {
			// Any failure, including an exception from check, aborts construction as a
			// RuntimeException; through the holder class it surfaces from getInstance.
			logger.error(e.getMessage(), e);
			throw new RuntimeException(e);
		}
		// The logo bytes were needed only to build the icons cached during readAllMaterials.
		// Dropping them here frees that memory, and getManufacturerLogo reloads them on demand.
		manufacturerCache.clear();
	}

	/**
	 * Failures are logged and the records read before them are returned, so a broken user database
	 * does not stop startup. The global database is read only when GLOBAL_USERDB_EXISTS is set.
	 */
	private Collection<ModelData<IMaterial>> readUserMaterials() {
		List<ModelData<IMaterial>> materials = new ArrayList<>();
		try {
			materials.addAll(readUserMaterials(Datasource.USER_DEFINED));
			if (Global.GLOBAL_USERDB_EXISTS.get()) {
				materials.addAll(readUserMaterials(Datasource.GLOBAL_USER_DEFINED));
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return materials;
	}

	/**
	 * Same scheme as readUserMaterials, applied to constructions.
	 */
	private Collection<ModelData<IConstruction>> readUserConstructions() {
		Collection<ModelData<IConstruction>> constructions = new ArrayList<>();
		try {
			constructions.addAll(readUserConstructions(Datasource.USER_DEFINED));
			if (Global.GLOBAL_USERDB_EXISTS.get()) {
				constructions.addAll(readUserConstructions(Datasource.GLOBAL_USER_DEFINED));
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return constructions;
	}

	/**
	 * callback of the database for changes in a user database; the flag bits tell the kind of change
	 * (1 insert, 2 update, 4 delete, 4|5 remove, 4|6 restore) and the object (32 material, 64 construction)
	 */
	private CBUpdate getCBUpdate(Datasource datasource) {
		// Runs as an MDB callback; the int it returns goes back to the library at once, while the
		// model changes run later. For flag 8 it returns 5000 and changes nothing.
		return (alias, dataId, catalogId, flag) -> {
			if (flag == 8) {
				return 5000;
			}

			// apply the changes on the Swing event dispatch thread
			SwingUtilities.invokeLater(() -> {

				// flag 32 marks a material, flag 64 a construction
				final boolean isMaterial = isBitSet(flag, 32);
				final boolean isConstruction = isBitSet(flag, 64);

				// isBitSet needs every bit of its mask, so 5 means bits 4 and 1, and 6 means bits
				// 4 and 2. Example: flag 37 (32+4+1) is a material removal, flag 70 (64+4+2) is a
				// construction restore, and flag 36 (32+4) is a material delete.
				if (isBitSet(flag, 4)) {
					if (isBitSet(flag, 5)) {
						logger.debug("onUpdate: REMOVE");
						// A record change arrives with only dataId set and a catalogue change with
						// only catalogId set; any other combination is ignored.
						if ((dataId != null) && (catalogId == null)) {
							// mark the database object as deleted
							onUpdateSetDeleted(datasource, dataId, isMaterial, true);
						} else if ((dataId == null) && (catalogId != null)) {
							// a user database catalogue was removed
							if (isMaterial) {
								removeUserCatalogue(datasource, catalogId, MATERIAL);
							} else if (isConstruction) {
								removeUserCatalogue(datasource, catalogId, DBObject.CONSTRUCTION);
							}
						}
					} else if (isBitSet(flag, 6)) {
						logger.debug("onUpdate: RESTORE");
						if ((dataId != null) && (catalogId == null)) {
							// reset the deleted flag of the database object
							onUpdateSetDeleted(datasource, dataId, isMaterial, false);
						} else if ((dataId == null) && (catalogId != null)) {
							// a user database catalogue was restored
							if (isMaterial) {
								restoreUserCatalogue(datasource, catalogId, MATERIAL);
							} else if (isConstruction) {
								restoreUserCatalogue(datasource, catalogId, DBObject.CONSTRUCTION);
							}
						}
					} else { // DEL
						logger.debug("onUpdate: DELETE");
						if ((dataId != null) && (catalogId == null)) {
							// a material or construction was deleted
							if (isMaterial) {
								// Only the map entry is removed; observers of idToMaterial and
								// idToConstruction see the removal.
								this.idToMaterial.remove(new DbId(datasource, dataId));
							} else if (isConstruction) {
								this.idToConstruction.remove(new DbId(datasource, dataId));
							}
						} else if ((dataId == null) && (catalogId != null)) {
							// a user database catalogue was deleted
							if (isMaterial) {
								this.idToCatalogueMaterials.remove(new DbId(datasource, catalogId));
							} else if (isConstruction) {
								this.idToCatalogueConstructions.remove(new DbId(datasource, catalogId));
							}
						}
					}
				} else if (isBitSet(flag, 1)) {
					logger.debug("onUpdate: INSERT");
					// either a material or a construction was inserted in a user catalogue
					if (catalogId != null) {
						// With both ids, the record is read back from its database and stored
						// under its key. With only the catalogue id, the catalogue is rebuilt by
						// insertUserCatalogue.
						if (dataId != null) {
							if (isMaterial) {
								MaterialModelData modelData = getUserMaterialModelData(Global.Database.of(datasource), dataId);
								idToMaterial.put(new DbId(datasource, dataId), modelData);
							} else if (isConstruction) {
								ConstructionModelData modelData = getUserConstructionModelData(datasource, dataId);
								idToConstruction.put(new DbId(datasource, dataId), modelData);
							}
						} else {
							if (isMaterial) {
								insertUserCatalogue(datasource, catalogId, MATERIAL);
							} else if (isConstruction) {
								insertUserCatalogue(datasource, catalogId, DBObject.CONSTRUCTION);
							}
						}
					}
				} else if (isBitSet(flag, 2)) {
					logger.debug("onUpdate: UPDATE");
					// a material, construction or catalogue was updated in a user database
					if (catalogId != null) {
						// A record not flagged as a material is read as a construction in this
						// branch, while the catalogue branch still requires one of the two object
						// bits.
						if (dataId != null) {

							if (isMaterial) {
								MaterialModelData modelData = getUserMaterialModelData(Global.Database.of(datasource), dataId);
								idToMaterial.put(new DbId(datasource, dataId), modelData);
							} else {
								ConstructionModelData modelData = getUserConstructionModelData(datasource, dataId);
								idToConstruction.put(new DbId(datasource, dataId), modelData);
							}
						} else {
							if (isMaterial) {
								updateUserCatalogue(datasource, catalogId, MATERIAL);
							} else if (isConstruction) {
								updateUserCatalogue(datasource, catalogId, DBObject.CONSTRUCTION);
							}
						}
					}
				}
			});
			return 0;
		};
	}

	/**
	 * True only if all bits of flagToCheck are set in flag. isBitSet(37, 5) is true because 37 & 5
	 * = 5, while isBitSet(33, 5) is false because 33 & 5 = 1.
	 */
	private static boolean isBitSet(int flag, int flagToCheck) {
		return (flag & flagToCheck) == flagToCheck;
	}

	/**
	 * creates a map of empty maps (one for userDb one for globalUserDb)
	 */
	private static Map<Global.Database, Map<Integer, Catalogue>> initUserIdCatalogue() {
		// Both user databases get an empty map up front, so the removal branch of the listener can
		// call get for these two keys without a null check.
		Map<Global.Database, Map<Integer, Catalogue>> map = new EnumMap<>(Global.Database.class);
		for (Global.Database value : asList(Global.Database.USER, Global.Database.GLOBAL_USER)) {
			map.put(value, new HashMap<>());
		}
		return map;
	}

	@NotNull
	private static MapChangeListener<? super DbId, ? super Catalogue> userIdToCatalogue(
			Map<Global.Database, Map<Integer, Catalogue>> map) {
		// Mirrors adds and removals in an observable catalogue map into the per-database map,
		// keyed by the catalogue's own id; Global.Database.of maps the key's datasource to the
		// database.
		return change -> {
			final DbId key = change.getKey();
			Global.Database db = Global.Database.of(key.datasource());
			if (change.wasAdded()) {
				Catalogue catalogue = change.getValueAdded();
				map.computeIfAbsent(db, (database) -> new HashMap<>()).put(catalogue.getId(), catalogue);
			}
			if (change.wasRemoved()) {
				Catalogue catalogue = change.getValueRemoved();
				map.get(db).remove(catalogue.getId());
			}
		};
	}

	/**
	 * Follows the SQL rule of writing an apostrophe inside a quoted literal as two apostrophes.
	 */
	@NotNull
	private static String escapePath(Path path) {
		// ' escapes by double '
		return APOSTROPH_PATTERN.matcher(path.toString()).replaceAll("''");
	}

	/**
	 * get the list of all possible absorption emissions values
	 *
	 * @return the list of absorption emissions
	 */
	@NotNull
	public List<AbsEm> getAbsEms() {
		// Each callback row becomes an AbsEm. The doubles pass through Double.toString because the
		// unit types are built from strings.
		List<AbsEm> list = new ArrayList<>();
		// check throws if the query reports a failure, so the caller never receives the list in
		// that case.
		check(mdb.getAbsorptionEmission(
				(id, sortId, name, absorption, emission) -> list.add(new AbsEm(id, name, sortId, new Absorption(Double.toString(absorption)),
						new Absorption(Double.toString(emission))))));
		// The result is ordered by AbsEm's own comparison, not by the order of the rows.
		Collections.sort(list);
		return list;
	}

	/**
	 * ids 24, 25, 26, 27 and 50 are always available, ids 60 to 63 are not available for WUFI 2D;
	 * id 50 uses the coefficients of id 25
	 *
	 * @return list of all heat transfer coefficients
	 */
	public List<HeatTransfer> getHeatTransfer() {
		// The list is built in code, not read from the database. Each entry pairs an interior and
		// an exterior HeatTransferLocation that share one translation key, and the temporary
		// variables are reused for every entry.
		List<HeatTransfer> list = new ArrayList<>();
		int id, index;
		String translationKey;
		HeatTransferLocation exterior, interior;
		Transfer.Heat.Coefficient alfaA, alfaI, alfaRadA, alfaRadI;
		HeatTransfer hT;
		Transfer.Heat.Resistance ra, ri;


		id = 24;
		index = 240;
		translationKey = "KindConstruction.24";
		alfaA = new Transfer.Heat.Coefficient("8");
		alfaI = new Transfer.Heat.Coefficient("8");
		alfaRadA = new Transfer.Heat.Coefficient("4.5");
		alfaRadI = new Transfer.Heat.Coefficient("0");
		ra = new Transfer.Heat.Resistance("0.125");
		ri = new Transfer.Heat.Resistance("0.125");
		exterior = new HeatTransferLocation(translationKey, alfaA, alfaRadA, ra, false);
		interior = new HeatTransferLocation(translationKey, alfaI, alfaRadI, ri, false);
		hT = new HeatTransfer(id, index, translationKey, interior, exterior);
		list.add(hT);

		id = 25;
		index = 1;
		translationKey = "KindConstruction.25";
		alfaA = new Transfer.Heat.Coefficient("17");
		alfaI = new Transfer.Heat.Coefficient("8");
		alfaRadA = new Transfer.Heat.Coefficient("6.5");
		alfaRadI = new Transfer.Heat.Coefficient("0");
		ra = new Transfer.Heat.Resistance("0.0588");
		ri = new Transfer.Heat.Resistance("0.125");
		exterior = new HeatTransferLocation(translationKey, alfaA, alfaRadA, ra, true);
		interior = new HeatTransferLocation(translationKey, alfaI, alfaRadI, ri, true);
		hT = new HeatTransfer(id, index, translationKey, interior, exterior);
		list.add(hT);
		// Kept so that entry 50 can reuse the very same location objects.
		HeatTransfer externalWall = hT;

		id = 26;
		index = 86;
		translationKey = "KindConstruction.26";
		alfaA = new Transfer.Heat.Coefficient("19");
		alfaI = new Transfer.Heat.Coefficient("8");
		alfaRadA = new Transfer.Heat.Coefficient("6.5");
		alfaRadI = new Transfer.Heat.Coefficient("0");
		ra = new Transfer.Heat.Resistance("0.0526");
		ri = new Transfer.Heat.Resistance("0.125");
		exterior = new HeatTransferLocation(translationKey, alfaA, alfaRadA, ra, true);
		interior = new HeatTransferLocation(translationKey, alfaI, alfaRadI, ri, true);
		hT = new HeatTransfer(id, index, translationKey, interior, exterior);
		list.add(hT);

		id = 27;
		index = 176;
		translationKey = "KindConstruction.27";
		alfaA = new Transfer.Heat.Coefficient("10000000000");
		alfaI = new Transfer.Heat.Coefficient("8");
		alfaRadA = new Transfer.Heat.Coefficient("0");
		alfaRadI = new Transfer.Heat.Coefficient("0");
		ra = new Transfer.Heat.Resistance("0");
		ri = new Transfer.Heat.Resistance("0.125");
		exterior = new HeatTransferLocation(translationKey, alfaA, alfaRadA, ra, false);
		interior = new HeatTransferLocation(translationKey, alfaI, alfaRadI, ri, false);
		hT = new HeatTransfer(id, index, translationKey, interior, exterior);
		list.add(hT);

		list.add(new HeatTransfer(50, 2, "KindConstruction.50", externalWall.getInterior(), externalWall.getExterior()));

		if (version != WUFI2D) {
			id = 60;
			index = 300;
			translationKey = "KindConstruction.60";
			alfaA = new Transfer.Heat.Coefficient("25");
			alfaI = new Transfer.Heat.Coefficient("4");
			alfaRadA = new Transfer.Heat.Coefficient("6.5");
			alfaRadI = new Transfer.Heat.Coefficient("0");
			ra = new Transfer.Heat.Resistance("0.04");
			ri = new Transfer.Heat.Resistance("0.25");
			exterior = new HeatTransferLocation(translationKey, alfaA, alfaRadA, ra, false);
			interior = new HeatTransferLocation(translationKey, alfaI, alfaRadI, ri, false);
			hT = new HeatTransfer(id, index, translationKey, interior, exterior);
			list.add(hT);

			id = 61;
			index = 310;
			translationKey = "KindConstruction.61";
			alfaA = new Transfer.Heat.Coefficient("25");
			alfaI = new Transfer.Heat.Coefficient("2");
			alfaRadA = new Transfer.Heat.Coefficient("6.5");
			alfaRadI = new Transfer.Heat.Coefficient("0");
			ra = new Transfer.Heat.Resistance("0.04");
			ri = new Transfer.Heat.Resistance("0.5");
			exterior = new HeatTransferLocation(translationKey, alfaA, alfaRadA, ra, false);
			interior = new HeatTransferLocation(translationKey, alfaI, alfaRadI, ri, false);
			hT = new HeatTransfer(id, index, translationKey, interior, exterior);
			list.add(hT);

			id = 62;
			index = 320;
			translationKey = "KindConstruction.62";
			alfaA = new Transfer.Heat.Coefficient("25");
			alfaI = new Transfer.Heat.Coefficient("1");
			alfaRadA = new Transfer.Heat.Coefficient("6.5");
			alfaRadI = new Transfer.Heat.Coefficient("0");
			ra = new Transfer.Heat.Resistance("0.04");
			ri = new Transfer.Heat.Resistance("1");
			exterior = new HeatTransferLocation(translationKey, alfaA, alfaRadA, ra, false);
			interior = new HeatTransferLocation(translationKey, alfaI, alfaRadI, ri, false);
			hT = new HeatTransfer(id, index, translationKey, interior, exterior);
			list.add(hT);

			id = 63;
			index = 330;
			translationKey = "KindConstruction.63";
			alfaA = new Transfer.Heat.Coefficient("25");
			alfaI = new Transfer.Heat.Coefficient("4");
			alfaRadA = new Transfer.Heat.Coefficient("6.5");
			alfaRadI = new Transfer.Heat.Coefficient("0");
			ra = new Transfer.Heat.Resistance("0.04");
			ri = new Transfer.Heat.Resistance("0.25");
			exterior = new HeatTransferLocation(translationKey, alfaA, alfaRadA, ra, false);
			interior = new HeatTransferLocation(translationKey, alfaI, alfaRadI, ri, false);
			hT = new HeatTransfer(id, index, translationKey, interior, exterior);
			list.add(hT);
		}

		// The final order comes from HeatTransfer's natural ordering, not from the insertion order
		// above.
		Collections.sort(list);
		return list;
	}

	/**
	 * @return list of interior sd 's
	 */
	public List<NamedPermeance> getInterior() {
		// Side code 2 selects the interior values; getExterior passes 1.
		return getSdForSide(2);
	}

	/**
	 * @return list of exterior sd 's
	 */
	public List<NamedPermeance> getExterior() {
		return getSdForSide(1);
	}

	@NotNull
	private List<NamedPermeance> getSdForSide(int side) {
		List<NamedPermeance> list = new ArrayList<>();
		// Only id, name and sd of each row are kept; sd becomes a Permeance through its string
		// form.
		mdb.getSurfaceSd(side,
				(id, sortId, side1, name, sd, perm) -> list.add(new NamedPermeance(id, name, new Permeance(Double.toString(sd)))));
		list.sort(NamedPermeance::compareTo);
		return list;
	}

	/**
	 * Status zero means success. Any other value reads and then clears the library's last error,
	 * so a later failure does not report a stale message, and throws an IllegalStateException
	 * carrying it.
	 */
	private void check(final int status) {
		if (status != 0) {
			final String errorMessage = mdb.getLastError();
			mdb.clearError();
			logger.error("DB Error: {}", errorMessage);
			throw new IllegalStateException("DB Error: " + errorMessage);
		}
	}

	public WufiVersion wufiVersion() {
		return version;
	}

	/**
	 * False when no path is configured, the file is missing, the file is empty, or its size cannot
	 * be read.
	 */
	private boolean globalDBIsAvailable() {
		try {
			return (globalUserDB != null) && Files.exists(globalUserDB) && (Files.size(globalUserDB) > 0);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			return false;
		}
	}

	private void attachGlobalDB() {
		if (globalUserDB != null) {
			CBUpdate cbGlobal = getCBUpdate(Datasource.GLOBAL_USER_DEFINED);
			// Attached with its own callback bound to GLOBAL_USER_DEFINED, so its change events
			// update the global entries; apostrophes in the path are doubled.
			int res = mdb.attach(escapePath(globalUserDB), Global.Database.GLOBAL_USER.aliasName(), cbGlobal);
			if (res == 0) {
				logger.debug("global user database was successfully attached");
			} else {
				logger.error("global database could not be attached: {}", mdb.getLastError());
			}
		} else {
			logger.info("can not attach non configured globalUserDB");
		}
	}

	/**
	 * Exceptions are logged and swallowed; the in-memory maps keep their global entries.
	 */
	void detachGlobalDB() {
		try {
			logger.info("detaching globalUserDB");
			detachDatabase(Global.Database.GLOBAL_USER);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * @return the datasource of the topmost parent catalogue below the ALL_SOURCES catalogue
	 */
	public Datasource getRootDatasource(DBObject dbObject, Catalogue node) {
		// Walks up from node until its parent maps to ALL_SOURCES, then returns the datasource of
		// that node. Example: catalogue C under user node U under root R stops at U, whose entry
		// is USER_DEFINED. A node missing from the inverse map yields ALL_SOURCES.
		Map<Catalogue, Datasource> catalogue2Datasource = getCatalogues2Datasource(dbObject);
		while ((node.getParent() != null) && (catalogue2Datasource.get(node.getParent()) != Datasource.ALL_SOURCES)) {
			node = node.getParent();
		}
		return catalogue2Datasource.getOrDefault(node, ALL_SOURCES);
	}

	/**
	 * Reads only the direct children of one system catalogue and registers each by id. It does not
	 * recurse, so the system tree is two levels deep below the IBP sources node.
	 */
	private Catalogue readMaterialCatalogues(@NotNull Catalogue parent) {
		check(mdb.findMaterialCatalogsByCatalog(parent.getId(), (catalogId, parent_id, name, info) -> {
			Catalogue catalogue = new Catalogue(catalogId, name, parent.getDatasource());
			parent.addChild(catalogue);
			idToWufiCatalogMaterials.put(catalogId, catalogue);
		}));
		return parent;
	}

	private Catalogue readConstructionCatalogues(@NotNull Catalogue parent) {
		check(mdb.findConstructionCatalogsByCatalog(parent.getId(), (catalogId, parent_id, name, info) -> {
			Catalogue catalogue = new Catalogue(catalogId, name, parent.getDatasource());
			parent.addChild(catalogue);
			idToWufiCatalogConstructions.put(catalogId, catalogue);
		}));
		return parent;
	}

	/**
	 * Builds the material tree: the root, the IBP sources node with each system source, then, for
	 * commercial versions, the user node, the optional global user node and the recycle bin. Each
	 * node is registered in datasource2CatalogueMat.
	 */
	private Catalogue readMaterialCatalogues() {
		// Counter for synthetic ids: the root takes ALL_SOURCES.id(), the IBP sources node takes
		// the next value and the recycle bin the one after that.
		int allSources = ALL_SOURCES.id();
		Catalogue root = new Catalogue(allSources++, Translator.translate("sources.all"), ALL_SOURCES);
		datasource2CatalogueMat.put(ALL_SOURCES, root);
		Catalogue ibpSources = new Catalogue(allSources++, Translator.translate("sources.ibp"), IBP_SOURCES);
		datasource2CatalogueMat.put(IBP_SOURCES, ibpSources);
		root.addChild(ibpSources);

		// Parent id -1 lists the top-level system catalogues. Each catalogue's id is also read as
		// a Datasource by Datasource.of, and that datasource's name is overwritten with the
		// catalogue name, which changes shared enum state.
		check(mdb.findMaterialCatalogsByCatalog(-1, (catalogId, parentId, name, info) -> {
			Catalogue catalogue = readMaterialCatalogues(new Catalogue(catalogId, name, Datasource.of(parentId)));
			catalogue.getDatasource().setName(name);
			ibpSources.addChild(catalogue);
			idToWufiCatalogMaterials.put(catalogId, catalogue);
			datasource2CatalogueMat.put(Datasource.of(catalogue.getId()), catalogue);
		}));

		if (wufiVersion().isCommercial()) {
			try {
				// The user node uses -1 as its id, matching the parent id -1 that the user
				// database reports for top-level catalogues, so onUserCatalog attaches those
				// directly.
				Catalogue user = new Catalogue(-1, getUserDefinedName(), USER_DEFINED);
				root.addChild(user);
				USER_DEFINED.setName(getUserDefinedName());
				datasource2CatalogueMat.put(USER_DEFINED, user);

				addUserCatalogues(USER_DEFINED, user, MATERIAL);

				if (Boolean.getBoolean("de.syvalio.database.user.enabled")) {
					Catalogue globalUser = new Catalogue(-1, getGlobalUserDefinedName(), GLOBAL_USER_DEFINED);
					root.addChild(globalUser);
					GLOBAL_USER_DEFINED.setName(getGlobalUserDefinedName());
					datasource2CatalogueMat.put(GLOBAL_USER_DEFINED, globalUser);
					if (GLOBAL_USERDB_EXISTS.get()) {
						addUserCatalogues(GLOBAL_USER_DEFINED, globalUser, MATERIAL);
					}
				}

				Catalogue recycle = new Catalogue(allSources, Translator.translate("recycleBin"), RECYCLE_BIN);
				root.addChild(recycle);
				RECYCLE_BIN.setName(Translator.translate("recycleBin"));
				datasource2CatalogueMat.put(RECYCLE_BIN, recycle);

				// The recycle-bin pass reads the removed catalogues of both user databases into
				// one node.
				addUserCatalogues(USER_DEFINED, recycle, MATERIAL, true);
				if (GLOBAL_USERDB_EXISTS.get()) {
					addUserCatalogues(GLOBAL_USER_DEFINED, recycle, MATERIAL, true);
				}

			} catch (Exception e) {
				// Errors while reading user catalogues are logged, leaving a partial user tree
				// rather than failing startup.
				logger.error(e.getMessage(), e);
			}
		}

		return root;
	}

	/**
	 * Same structure as the material tree; only the choice of top-level sources differs.
	 */
	private Catalogue readConstructionCatalogues() {
		int allSources = ALL_SOURCES.id();
		Catalogue root = new Catalogue(allSources++, Translator.translate("sources.all"), ALL_SOURCES);
		datasource2CatalogueCons.put(ALL_SOURCES, root);
		Catalogue ibpSources = new Catalogue(allSources++, Translator.translate("sources.ibp"), IBP_SOURCES);
		datasource2CatalogueCons.put(IBP_SOURCES, ibpSources);
		root.addChild(ibpSources);

		// Top-level sources are listed through the material catalogue query and filtered to five
		// ids. JAPAN and KOREAN are read and registered in the maps but not attached under the IBP
		// sources node, so they can only be reached by lookup.
		check(mdb.findMaterialCatalogsByCatalog(-1, (catalogId, parentId, name, info) -> {
			if ((catalogId == IBP.id()) || (catalogId == NORDAMERICAN.id()) || (catalogId == NTNU.id()) ||
					(catalogId == Datasource.JAPAN.id()) || (catalogId == Datasource.KOREAN.id())) {
				Catalogue catalogue = readConstructionCatalogues(new Catalogue(catalogId, name, Datasource.of(parentId)));
				catalogue.getDatasource().setName(name);
				if ((catalogId != Datasource.JAPAN.id()) && (catalogId != Datasource.KOREAN.id())) {
					ibpSources.addChild(catalogue);
				}
				idToWufiCatalogConstructions.put(catalogId, catalogue);
				datasource2CatalogueCons.put(Datasource.of(catalogue.getId()), catalogue);
			}
		}));

		if (wufiVersion().isCommercial()) {
			try {
				Catalogue user = new Catalogue(-1, getUserDefinedName(), USER_DEFINED);
				root.addChild(user);
				USER_DEFINED.setName(getUserDefinedName());
				datasource2CatalogueCons.put(USER_DEFINED, user);
				addUserCatalogues(USER_DEFINED, user, DBObject.CONSTRUCTION);
				if (Boolean.getBoolean("de.syvalio.database.user.enabled")) {
					Catalogue globalUser = new Catalogue(-1, getGlobalUserDefinedName(), GLOBAL_USER_DEFINED);
					root.addChild(globalUser);
					GLOBAL_USER_DEFINED.setName(getGlobalUserDefinedName());
					datasource2CatalogueCons.put(GLOBAL_USER_DEFINED, globalUser);
					if (GLOBAL_USERDB_EXISTS.get()) {
						addUserCatalogues(GLOBAL_USER_DEFINED, globalUser, DBObject.CONSTRUCTION);
					}
				}

				Catalogue recycle = new Catalogue(allSources, Translator.translate("recycleBin"), RECYCLE_BIN);
				root.addChild(recycle);
				RECYCLE_BIN.setName(Translator.translate("recycleBin"));
				datasource2CatalogueCons.put(RECYCLE_BIN, recycle);

				addUserCatalogues(USER_DEFINED, recycle, DBObject.CONSTRUCTION, true);
				if (GLOBAL_USERDB_EXISTS.get()) {
					addUserCatalogues(GLOBAL_USER_DEFINED, recycle, DBObject.CONSTRUCTION, true);
				}

			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		return root;
	}


	/**
	 * @return the parentId for the removed catalogue
	 */
	public int getParentCatId(DBObject dbObject, Catalogue catalogue) {
		// Scans all removed catalogues of the catalogue's database and keeps the parent id of the
		// matching one; -1 is returned when none matches. The array is a mutable holder that the
		// lambda can write to.
		String alias = getDbAlias(catalogue.getDatasource());
		int[] parentId = {-1};
		if (dbObject == MATERIAL) {
			check(mdb.userFindAllRemovedMaterialCatalogs(alias, (al, catalogId, parentCatalogId, catalogName) -> {
				if (catalogId == catalogue.getId()) {
					parentId[0] = parentCatalogId;
				}
			}));
		} else {
			check(mdb.userFindAllRemovedConstructionCatalogs(alias, (al, catalogId, parentCatalogId, catalogName) -> {
				if (catalogId == catalogue.getId()) {
					parentId[0] = parentCatalogId;
				}
			}));
		}
		return parentId[0];
	}

	/**
	 * read the catalogue tree from the root element
	 *
	 * @param parentCatalogue the root element
	 */
	private void addUserCatalogues(Datasource datasource, Catalogue parentCatalogue, DBObject dbObject) {
		addUserCatalogues(datasource, parentCatalogue, dbObject, false);
	}

	/**
	 * Reads one database's catalogues in two phases. The callback attaches catalogues whose parent
	 * is already known and parks the rest in catalogueToParent; buildCatalogues then links the
	 * parked ones once all catalogues are registered.
	 */
	private void addUserCatalogues(Datasource datasource, Catalogue parentCatalogue, DBObject dbObject, boolean isRecycleBin) {
		Map<Catalogue, DbId> catalogueToParent = new HashMap<>();
		OnUserCatalog onUserCatalog = onUserCatalog(datasource, parentCatalogue, isRecycleBin, catalogueToParent, dbObject);

		String dbAlias = getDbAlias(datasource);
		if (dbObject == MATERIAL) {
			findUserMaterialCatalogues(isRecycleBin, onUserCatalog, dbAlias);
		} else {
			findUserConstructionCatalogues(isRecycleBin, onUserCatalog, dbAlias);
		}
		buildCatalogues(parentCatalogue, isRecycleBin, catalogueToParent, dbObject);
	}


	/**
	 * isRecycleBin chooses between removed and live catalogues; the same callback serves both.
	 */
	private void findUserMaterialCatalogues(boolean isRecycleBin, OnUserCatalog onUserCatalog, String userAlias) {
		if (isRecycleBin) {
			check(mdb.userFindAllRemovedMaterialCatalogs(userAlias, onUserCatalog));
		} else {
			check(mdb.userFindAllMaterialCatalogs(userAlias, onUserCatalog));
		}
	}

	private void findUserConstructionCatalogues(boolean isRecycleBin, OnUserCatalog onUserCatalog, String userAlias) {
		if (isRecycleBin) {
			check(mdb.userFindAllRemovedConstructionCatalogs(userAlias, onUserCatalog));
		} else {
			check(mdb.userFindAllConstructionCatalogs(userAlias, onUserCatalog));
		}
	}

	/**
	 * insert database catalogue
	 *
	 * @param datasource source name
	 * @param catId      catalogue id
	 * @param dbObject   material or construction
	 */
	private void insertUserCatalogue(Datasource datasource, int catId, DBObject dbObject) {
		// Re-reads every live catalogue and lets the callback act only on catId.
		String dbAlias = getDbAlias(datasource);

		OnUserCatalog onInsertCatalog = onInsertCatalog(datasource, catId, dbObject);

		if (dbObject == MATERIAL) {
			check(mdb.userFindAllMaterialCatalogs(dbAlias, onInsertCatalog));
		} else {
			check(mdb.userFindAllConstructionCatalogs(dbAlias, onInsertCatalog));
		}
	}

	/**
	 * update database catalogue
	 */
	private void updateUserCatalogue(Datasource datasource, int catId, DBObject dbObject) {
		String dbAlias = getDbAlias(datasource);
		OnUserCatalog onUpdateCatalog = onUpdateCatalog(datasource, catId, dbObject);
		if (dbObject == MATERIAL) {
			check(mdb.userFindAllMaterialCatalogs(dbAlias, onUpdateCatalog));
		} else {
			check(mdb.userFindAllConstructionCatalogs(dbAlias, onUpdateCatalog));
		}
	}

	/**
	 * remove database catalogue
	 */
	private void removeUserCatalogue(Datasource datasource, int catId, DBObject dbObject) {
		// Reads from the removed catalogues, because a removal callback arrives after the
		// catalogue has moved there.
		String dbAlias = getDbAlias(datasource);
		OnUserCatalog onRemoveCatalog = onRemoveCatalog(datasource, catId, dbObject);
		if (dbObject == MATERIAL) {
			check(mdb.userFindAllRemovedMaterialCatalogs(dbAlias, onRemoveCatalog));
		} else {
			check(mdb.userFindAllRemovedConstructionCatalogs(dbAlias, onRemoveCatalog));
		}
	}

	/**
	 * restore database catalogue
	 */
	private void restoreUserCatalogue(Datasource datasource, int catId, DBObject dbObject) {
		String dbAlias = getDbAlias(datasource);
		OnUserCatalog onRestoreCatalog = onRestoreCatalog(datasource, catId, dbObject);

		if (dbObject == MATERIAL) {
			check(mdb.userFindAllMaterialCatalogs(dbAlias, onRestoreCatalog));
		} else {
			check(mdb.userFindAllConstructionCatalogs(dbAlias, onRestoreCatalog));
		}
	}

	/**
	 * mark a database object as deleted or not deleted
	 *
	 * @param dataId     id of the database object
	 * @param isMaterial material or construction
	 * @param deleted    deleted
	 */
	private void onUpdateSetDeleted(Datasource datasource, Integer dataId, boolean isMaterial, boolean deleted) {
		// Reads the record back from its user database and replaces the map entry, so observers
		// see the new deleted flag; anything that is not a material takes the construction branch.
		if (isMaterial) {
			MaterialModelData modelData = getUserMaterialModelData(Global.Database.of(datasource), dataId);
			modelData.setDeleted(deleted);
			idToMaterial.put(new DbId(datasource, dataId), modelData);
		} else {
			ConstructionModelData modelData = getUserConstructionModelData(datasource, dataId);
			modelData.setDeleted(deleted);
			idToConstruction.put(new DbId(datasource, dataId), modelData);
		}
	}

	/**
	 * catches all user catalogues
	 *
	 * @return the {@link OnUserCatalog} for catching user catalogues
	 */
	@NotNull
	private OnUserCatalog onUserCatalog(Datasource datasource, Catalogue parentCatalogue, boolean isRecycleBin, Map<Catalogue,
			DbId> catalogueToParent, DBObject dbObject) {
		// Captures the observable map once. Each row with an id other than -1 creates a Catalogue,
		// which is marked deleted when the recycle bin is being read.
		ObservableMap<DbId, Catalogue> idToCatalogue = getIdToCatalogue(dbObject);
		return (alias, catalogId, parentCatalogId, name) -> {
			logger.debug("name of {}user {} catalog {}:", isRecycleBin ? "removed " : "", dbObject.name().toLowerCase(), name);

			if (catalogId != -1) {
				DbId dbId = new DbId(datasource, catalogId);
				// Looks up an existing entry under the new catalogue's own key and falls back to
				// the given parent node. The catalogue is attached directly only when the reported
				// parent id equals that node's id. Example: a top-level user catalogue with parent
				// -1 attaches to the user node, whose id is -1.
				Catalogue parentCat = idToCatalogue.getOrDefault(dbId, parentCatalogue);
				Catalogue catalogue = new Catalogue(catalogId, name, datasource);
				catalogue.setDeleted(isRecycleBin);
				if (parentCatalogId == parentCat.getId()) {
					parentCat.addChild(catalogue);
				} else {
					catalogueToParent.put(catalogue, new DbId(datasource, parentCatalogId));
				}
				// The put triggers the listener that fills the per-database id map.
				idToCatalogue.put(dbId, catalogue);
			}
		};
	}

	/**
	 * logic to insert a catalogue
	 *
	 * @return the callback inserting the catalogue
	 */
	@NotNull
	private OnUserCatalog onInsertCatalog(Datasource datasource, int catId, DBObject dbObject) {
		// For a top-level insert, the parent is the datasource node of the user database.
		ObservableMap<DbId, Catalogue> idToCatalogue = getIdToCatalogue(dbObject);
		Catalogue parentCatalogue = getDatasource2Catalogue(dbObject).get(datasource);
		return (al, catalogId, parentCatalogId, name) -> {
			// Only the inserted id is acted on; a parent that is not yet known falls back to the
			// datasource node.
			if (catalogId == catId) {
				Catalogue parent = idToCatalogue.getOrDefault(new DbId(datasource, parentCatalogId), parentCatalogue);
				Catalogue catalogue = new Catalogue(catalogId, name, parent.getDatasource());
				catalogue.setParent(parent);
				idToCatalogue.put(new DbId(datasource, catalogId), catalogue);
			}
		};
	}

	/**
	 * logic to update a catalogue
	 *
	 * @return the callback updating the catalogue
	 */
	@NotNull
	private OnUserCatalog onUpdateCatalog(Datasource datasource, int catId, DBObject dbObject) {
		ObservableMap<DbId, Catalogue> idToCatalogue = getIdToCatalogue(dbObject);
		Catalogue parentCatalogue = getDatasource2Catalogue(dbObject).get(datasource);
		return (al, catalogId, parentCatalogId, name) -> {
			if (catalogId == catId) {
				Catalogue parent = idToCatalogue.getOrDefault(new DbId(datasource, parentCatalogId), parentCatalogue);
				removeAndPut(datasource, idToCatalogue, catalogId, parent, false, name);
			}
		};
	}

	/**
	 * logic to remove a catalogue
	 */
	@NotNull
	private OnUserCatalog onRemoveCatalog(Datasource datasource, int catId, DBObject dbObject) {
		// A removed catalogue is re-parented to the recycle bin and marked deleted.
		ObservableMap<DbId, Catalogue> idToCatalogue = getIdToCatalogue(dbObject);
		return (al, catalogId, parentCatalogId, name) -> {
			if (catalogId == catId) {
				Catalogue parent = getRecycleDBNode(dbObject);
				removeAndPut(datasource, idToCatalogue, catalogId, parent, true, name);
			}
		};
	}

	/**
	 * logic to restore a catalogue
	 */
	@NotNull
	private OnUserCatalog onRestoreCatalog(Datasource datasource, int catId, DBObject dbObject) {
		// A restored catalogue goes under its reported parent when that parent is known, otherwise
		// under the datasource node, and its deleted flag is cleared.
		ObservableMap<DbId, Catalogue> idToCatalogue = getIdToCatalogue(dbObject);
		Catalogue parentCatalogue = getDatasource2Catalogue(dbObject).get(datasource);
		return (al, catalogId, parentCatalogId, name) -> {
			if (catalogId == catId) {
				Catalogue parent = idToCatalogue.getOrDefault(new DbId(datasource, parentCatalogId), parentCatalogue);
				removeAndPut(datasource, idToCatalogue, catalogId, parent, false, name);
			}
		};
	}

	/**
	 * remove a database catalogue and set new parent
	 */
	private static void removeAndPut(Datasource datasource, ObservableMap<DbId, Catalogue> idToCatalogue, int catalogId, Catalogue parent,
			boolean deleted,
			String name) {
		// Requires the key to be present, since the removed value is used at once. Removing before
		// putting back makes the map fire a separate removal and addition, so listeners refresh
		// with the changed parent, flag and name.
		DbId dbId = new DbId(datasource, catalogId);
		Catalogue catalogue = idToCatalogue.remove(dbId);
		catalogue.setParent(parent);
		catalogue.setDeleted(deleted);
		catalogue.setName(name);
		idToCatalogue.put(dbId, catalogue);
	}

	/**
	 * Links the catalogues whose parent was not known during the scan. Parent id -1 means the
	 * USER_DEFINED node from getUserDBNode(dbObject); other ids are looked up in the observable
	 * catalogue map.
	 */
	private void buildCatalogues(Catalogue parentCatalogue, boolean isRecycleBin, Map<Catalogue, DbId> catalogueToParent, DBObject dbObject) {
		catalogueToParent.forEach((catalogue, parentCatNr) -> {
			Catalogue parent;
			if (parentCatNr.id() == -1) {
				parent = getUserDBNode(dbObject);
			} else {
				parent = getIdToCatalogue(dbObject).get(parentCatNr);
			}
			if (parent != null) {
				if (isRecycleBin) {
					// In the recycle-bin pass, a removed catalogue whose parent is still live is
					// placed at the top of the bin, while one whose parent was removed too stays
					// nested under that parent.
					if (!parent.isDeleted() && catalogue.isDeleted()) {
						parentCatalogue.addChild(catalogue);
					} else {
						parent.addChild(catalogue);
					}
				} else {
					parent.addChild(catalogue);
				}
			} else {
				// The orphan stays registered in the id map but is not part of the tree.
				logger.warn("Database userDB corrupted: no parent with id {} found for id {}", parentCatNr, catalogue.getId());
			}
		});
	}

	/**
	 * Reads every system material once at startup and builds its model data and logo icon. A
	 * record that throws is logged and skipped.
	 */
	private List<ModelData<IMaterial>> readAllMaterials() {
		List<ModelData<IMaterial>> mats = new ArrayList<>();
		check(mdb.findAllMaterials(
				(dataId, name, info, catalogs, color, rho, pi, c, lambda, my, u80, uf, rh_2, u_2, a, df, lambda_w, lambda_t, lambda_0, ut, isProduct, productInfo, manufacturer_Nr, date,
					 update, thickness, sor_gen, sor_mod, sor_x, sor_y, dws_gen, dws_mod, dws_x, dws_y, dwr_gen, dwr_mod, dwr_x, dwr_y, lamw_gen, lamw_mod, lamw_x,
					 lamw_y, lamt_gen, lamt_mod, lamt_x, lamt_y, mu_gen, mu_mod, mu_x, mu_y, ent_gen, ent_mod, ent_x,
					 ent_y) -> {

					MaterialData material = toMaterial(dataId, name, info, catalogs, color, isProduct, productInfo, manufacturer_Nr, date, update, rho, pi, c,
							lambda, my, u80, uf, a, lambda_w, ut, rh_2, u_2, df, lambda_t, lambda_0, thickness, sor_gen, sor_mod, sor_x, sor_y, dws_gen, dws_mod,
							dws_x, dws_y, dwr_gen, dwr_mod, dwr_x, dwr_y, mu_gen, mu_mod, mu_x, mu_y, lamw_gen, lamw_mod, lamw_x, lamw_y, lamt_gen, lamt_mod, lamt_x,
							lamt_y, ent_gen, ent_mod, ent_x, ent_y, null);
					try {
						// getLogoIcon caches the list icon per manufacturer, so repeated
						// manufacturers hit the cache; manufacturer numbers of 0 or below give an
						// EmptyIcon.
						Icon matIcon = getLogoIcon(material.getManufacturerNr(), true);
						Set<Datasource> matDataSources = EnumSet.noneOf(Datasource.class);
						List<Catalogue> matCatalogues = new ArrayList<>();
						// Catalogue ids up to DENA.id() are read as datasource ids; larger ones
						// are real catalogues, whose datasource is added too. Example: catalogs
						// {x, c} with x <= DENA.id() and c above it yields datasource x, catalogue
						// c and c's datasource.
						Arrays.stream(catalogs).forEach(id -> {
							if (id <= DENA.id()) {
								matDataSources.add(Datasource.of(id));
							} else {
								Catalogue catalogue = getCatalogue(MATERIAL, id);
								matCatalogues.add(catalogue);
								Datasource ds = catalogue.getDatasource();
								matDataSources.add(ds);
							}
						});
						// When the first id is a datasource and no real catalogue was found, the
						// datasource nodes stand in as the record's catalogues.
						if (catalogs[0] <= DENA.id()) {
							addDatasourcesAsCatalogues(datasource2CatalogueMat, matDataSources, matCatalogues);
						}
						ModelData<IMaterial> matModelData = new MaterialModelData(material, matDataSources, matCatalogues, matIcon);
						mats.add(matModelData);
					} catch (Exception e) {
						logger.error("exception {} while retrieving material (id={}, name={})", e.getMessage(), dataId, name, e);
					}
				}));
		return mats;
	}

	/**
	 * Same scheme as readAllMaterials, without icons.
	 */
	private List<ModelData<IConstruction>> readAllConstructions() {
		List<ModelData<IConstruction>> cons = new ArrayList<>();
		check(mdb.findAllConstructions((dataId, name, info, catalogs, rt_value, material_id, pos, width, consId, date, update) -> {
			try {
				ConstructionData construction = toConstruction(dataId, name, info, catalogs, material_id, width, consId, date, update);
				Set<Datasource> consDataSources = EnumSet.noneOf(Datasource.class);
				List<Catalogue> consCatalogues = new ArrayList<>();
				Arrays.stream(catalogs).forEach(id -> {
					if (id <= DENA.id()) {
						consDataSources.add(Datasource.of(id));
					} else {
						Catalogue catalogue;
						// Records with a dataId above 10000 resolve their catalogue ids among the
						// material catalogues; all others resolve them among the construction
						// catalogues.
						if (dataId > 10000) {
							catalogue = getCatalogue(MATERIAL, id);
						} else {
							catalogue = getCatalogue(DBObject.CONSTRUCTION, id);
						}

						consCatalogues.add(catalogue);
						Datasource ds = catalogue.getDatasource();
						consDataSources.add(ds);
					}
				});
				if (catalogs[0] <= DENA.id()) {
					addDatasourcesAsCatalogues(datasource2CatalogueCons, consDataSources, consCatalogues);
				}
				ModelData<IConstruction> consModelData = new ConstructionModelData(construction, consDataSources, consCatalogues);
				cons.add(consModelData);
			} catch (Exception e) {
				logger.error("exception {} while retrieving construction (id={}, name={})", e.getMessage(), dataId, name, e);
			}
		}));
		return cons;
	}

	/**
	 * Fills catalogues only when it is empty and datasources is not; datasources without a node
	 * are skipped. Example: datasources {IBP} with an IBP node gives catalogues [IBP node].
	 */
	private static void addDatasourcesAsCatalogues(Map<Datasource, Catalogue> datasource2Catalogue, Collection<Datasource> datasources,
			Collection<Catalogue> catalogues) {
		if (!datasources.isEmpty() && catalogues.isEmpty()) {
			for (Datasource ds : datasources) {
				Catalogue catalogue = datasource2Catalogue.get(ds);
				if (catalogue != null) {
					catalogues.add(catalogue);
				}
			}
		}
	}

	/**
	 * Reads the live and the removed records of one user database. Live records are placed by
	 * searching the datasource node for their first catalogue id; removed records are resolved
	 * through the id maps and marked deleted.
	 */
	private Collection<ModelData<IMaterial>> readUserMaterials(Datasource datasource) {
		String dbAlias = getDbAlias(datasource);
		Collection<ModelData<IMaterial>> materials = new ArrayList<>();
		Catalogue userDefined = datasource2CatalogueMat.get(datasource);
		check(mdb.userFindAllMaterials(dbAlias,
				(alias, id, name, info, catalogs, color, rho, pi, c, lambda, my, u80, uf, rh_2, u_2, a, df, lambda_w, lambda_t, lambda_0, ut, date, update,
					 thickness, sor_gen, sor_mod, sor_x, sor_y, dws_gen, dws_mod, dws_x, dws_y, dwr_gen, dwr_mod, dwr_x, dwr_y, lamw_gen, lamw_mod, lamw_x, lamw_y,
					 lamt_gen, lamt_mod, lamt_x, lamt_y, mu_gen, mu_mod, mu_x, mu_y, ent_gen, ent_mod, ent_x, ent_y) -> {
					MaterialData material = toMaterial(id, name, info, catalogs, color, false, null, -1, date, update, rho, pi, c, lambda, my, u80, uf, a, lambda_w, ut,
							rh_2, u_2, df, lambda_t, lambda_0, thickness, sor_gen, sor_mod, sor_x, sor_y, dws_gen, dws_mod, dws_x, dws_y, dwr_gen, dwr_mod,
							dwr_x, dwr_y, mu_gen, mu_mod, mu_x, mu_y, lamw_gen, lamw_mod, lamw_x, lamw_y, lamt_gen, lamt_mod, lamt_x, lamt_y, ent_gen,
							ent_mod, ent_x, ent_y, datasource);
					// searchById runs on the datasource's subtree with the first catalogue id, and
					// the model keeps whatever that search returns.
					ModelData<IMaterial> matModelData = new MaterialModelData(material, datasource, userDefined.searchById(catalogs[0]), null);
					materials.add(matModelData);
				}));

		check(mdb.userFindAllRemovedMaterials(dbAlias,
				(alias, id, name, info, catalogs, color, rho, pi, c, lambda, my, u80, uf, rh_2, u_2, a, df, lambda_w, lambda_t, lambda_0, ut, date, update,
					 thickness, sor_gen, sor_mod, sor_x, sor_y, dws_gen, dws_mod, dws_x, dws_y, dwr_gen, dwr_mod, dwr_x, dwr_y, lamw_gen, lamw_mod, lamw_x, lamw_y,
					 lamt_gen, lamt_mod, lamt_x, lamt_y, mu_gen, mu_mod, mu_x, mu_y, ent_gen, ent_mod, ent_x, ent_y) -> {
					MaterialData material = toMaterial(id, name, info, catalogs, color, false, null, -1, date, update, rho, pi, c, lambda, my, u80, uf, a, lambda_w, ut,
							rh_2, u_2, df, lambda_t, lambda_0, thickness, sor_gen, sor_mod, sor_x, sor_y, dws_gen, dws_mod, dws_x, dws_y, dwr_gen, dwr_mod,
							dwr_x, dwr_y, mu_gen, mu_mod, mu_x, mu_y, lamw_gen, lamw_mod, lamw_x, lamw_y, lamt_gen, lamt_mod, lamt_x, lamt_y, ent_gen,
							ent_mod, ent_x, ent_y, datasource);
					// Catalogue id -1 means the record sits directly in the datasource node. A
					// removed record whose catalogue cannot be found is dropped with a warning.
					DbId catNr = new DbId(datasource, catalogs[0]);
					Catalogue catalogue;
					if (catNr.id() == -1) {
						catalogue = getUserDBNode(MATERIAL, datasource);
					} else {
						catalogue = getIdToCatalogue(MATERIAL).get(catNr);
					}
					if (catalogue != null) {
						ModelData<IMaterial> matModelData = new MaterialModelData(material, datasource, catalogue);
						matModelData.setDeleted(true);
						materials.add(matModelData);
					} else {
						logger.warn("no catalogue found for id {}", catNr.id());
					}
				}));

		return materials;
	}

	/**
	 * Construction counterpart of readUserMaterials, with the same split between live and removed
	 * records.
	 */
	private Collection<ModelData<IConstruction>> readUserConstructions(Datasource datasource) {
		String dbAlias = getDbAlias(datasource);
		Collection<ModelData<IConstruction>> constructions = new ArrayList<>();
		Catalogue userDefined = datasource2CatalogueCons.get(datasource);
		check(mdb.userFindAllConstructions(dbAlias, (alias, dataId, name, info, catalogs, rt_value, material_id, pos, width, consId, date, update) -> {
			ConstructionData construction = toConstruction(dataId, name, info, catalogs, material_id, width, consId, date, update, datasource);
			ModelData<IConstruction> consModelData = new ConstructionModelData(construction, datasource, userDefined.searchById(catalogs[0]));
			constructions.add(consModelData);
		}));

		check(mdb.userFindAllRemovedConstructions(dbAlias,
				(alias, dataId, name, info, catalogs, rt_value, material_id, pos, width, consId, date, update) -> {
					ConstructionData construction = toConstruction(dataId, name, info, catalogs, material_id, width, consId, date, update, datasource);
					DbId catNr = new DbId(datasource, catalogs[0]);
					Catalogue catalogue;
					if (catNr.id() == -1) {
						catalogue = getUserDBNode(DBObject.CONSTRUCTION, datasource);
					} else {
						catalogue = getIdToCatalogue(DBObject.CONSTRUCTION).get(catNr);
					}
					if (catalogue != null) {
						ModelData<IConstruction> consModelData = new ConstructionModelData(construction, datasource, catalogue);
						consModelData.setDeleted(true);
						constructions.add(consModelData);
					} else {
						logger.warn("no catalogue found for id {}", catNr.id());
					}
				}));
		return constructions;
	}

	/**
	 * @return the root catalogue node of the object
	 */
	public Catalogue getRootCatalogue(DBObject dbObject) {
		if (dbObject == MATERIAL) {
			return materialRootCatalogue;
		} else {
			return constructionRootCatalogue;
		}
	}

	/**
	 * @return a map to get the catalogs for the datasource
	 */
	public Map<Datasource, Catalogue> getDatasource2Catalogue(DBObject dbObject) {
		// The returned maps are the live fields, so callers that write to them change this
		// connection's state.
		return dbObject == MATERIAL ? datasource2CatalogueMat : datasource2CatalogueCons;
	}

	/**
	 * @return a map to get the datasource for a catalogue
	 */
	public Map<Catalogue, Datasource> getCatalogues2Datasource(DBObject dbObject) {
		// Built once in the constructor by inverting the datasource-to-catalogue maps.
		return dbObject == MATERIAL ? catalogue2DatasourceMat : catalogue2DatasourceCons;
	}

	/**
	 * shut down database
	 */
	public void closeConnection() {
		mdb.close();
	}

	/**
	 * lazy loaded main database connection
	 *
	 * @return single instance of the database connection
	 */
	public synchronized static DBConnection getInstance() {
		// The holder class is initialised on the first call, which opens the databases once. A
		// constructor failure then surfaces as ExceptionInInitializerError, and later calls get
		// NoClassDefFoundError.
		return DbConnectionHolder.INSTANCE;
	}

	/**
	 * Holder-class idiom: the JVM runs the static initialiser lazily and only once.
	 */
	private static class DbConnectionHolder {
		private static final DBConnection INSTANCE;

		static {
			// Logs the product, version, runtime and VM details before the connection is opened.
			logger.info("Starting {} {}:\nJRE: {} {}\nJVM: {} by {}", StringVersion.getInternalProjectName(), StringVersion.getVersionString(),
					System.getProperty("java.runtime.version"), System.getProperty("os.arch"), ManagementFactory.getRuntimeMXBean().getVmName(),
					ManagementFactory.getRuntimeMXBean().getVmVendor());
			INSTANCE = new DBConnection();
		}
	}

	/**
	 * Only GLOBAL_USER can be detached; for any other database an error is logged. Exceptions are
	 * logged as well.
	 */
	private void detachDatabase(Global.Database database) {
		// only the global user database is detached
		try {
			if (database == Global.Database.GLOBAL_USER) {
				mdb.detach(database.aliasName());
			} else {
				logger.error("Only the global user database has to be detached");
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * creates a material with the passed data
	 *
	 * @param id                     database id
	 * @param name                   name
	 * @param info                   info
	 * @param catalogs               catalogue
	 * @param color                  color
	 * @param isProduct              is product
	 * @param productInfo            product manufacturer info
	 * @param manu_id                manufacturer id
	 * @param date                   date of insertion
	 * @param update                 date of update
	 * @param rho                    density
	 * @param pi                     porosity
	 * @param c                      heat capacity
	 * @param lambda                 heat conductivity
	 * @param my                     diffusion resistance
	 * @param w80                    reference water content
	 * @param wf                     free water saturation
	 * @param a                      water absorption coefficient
	 * @param lambda_w               supplement moisture
	 * @param wt                     typical water content
	 * @param rh2                    relative humidity 2 (not used)
	 * @param w2                     content 2 (not used)
	 * @param df                     not used
	 * @param lambda_t               supplement temperature
	 * @param lambda_0               design value of the heat conductivity
	 * @param thickness              thicknesses
	 * @param fsor_gen               sorption generated
	 * @param fsor_mode              sorption mode
	 * @param fsor_x                 sorption x
	 * @param fsor_y                 sorption y
	 * @param fdws_gen               liquid transport suction generated
	 * @param fdws_mode              liquid transport suction mode
	 * @param fdws_x                 liquid transport suction x
	 * @param fdws_y                 liquid transport suction y
	 * @param fdwr_gen               liquid transport red generated
	 * @param fdwr_mode              liquid transport red mode
	 * @param fdwr_x                 liquid transport red x
	 * @param fdwr_y                 liquid transport red y
	 * @param fmy_gen                permeability generated
	 * @param fmy_mode               permeability mode
	 * @param fmy_x                  permeability x
	 * @param fmy_y                  permeability y
	 * @param flamw_gen              heat cond generated
	 * @param flamw_mode             heat cond mode
	 * @param flamw_x                heat cond x
	 * @param flamw_y                heat cond y
	 * @param flamt_gen              heat cond temp generated
	 * @param flamt_mode             heat cond temp mode
	 * @param flamt_x                heat cond temp x
	 * @param flamt_y                heat cond temp y
	 * @param fent_gen               enthalpy temp generated
	 * @param fent_mode              enthalpy temp mode
	 * @param fent_x                 enthalpy temp x
	 * @param fent_y                 enthalpy temp y
	 * @param datasource             datasource for user defined databases or null for the system database
	 * @return the material created from the passed parameters
	 */
	MaterialData toMaterial(int id, String name, String info, int[] catalogs, Color color, boolean isProduct, String productInfo, int manu_id,
			Instant date, Instant update,
			double rho, double pi, double c, double lambda, double my, double w80, double wf, double a, double lambda_w, double wt, double rh2,
			double w2, double df, double lambda_t,
			double lambda_0, double[] thickness, boolean fsor_gen, int fsor_mode, double[] fsor_x, double[] fsor_y, boolean fdws_gen, int fdws_mode,
			double[] fdws_x, double[] fdws_y, boolean fdwr_gen, int fdwr_mode, double[] fdwr_x, double[] fdwr_y, boolean fmy_gen, int fmy_mode, double[] fmy_x,
			double[] fmy_y, boolean flamw_gen, int flamw_mode, double[] flamw_x, double[] flamw_y, boolean flamt_gen, int flamt_mode, double[] flamt_x,
			double[] flamt_y, boolean fent_gen, int fent_mode, double[] fent_x, double[] fent_y, @Nullable Datasource datasource) {
		// Two formatters: the default one for scalar properties and one built with 4 for layer
		// widths; readFunction uses its own, built with 10.
		NumberFormat dsf = new DecimalScientificFormat();
		NumberFormat dsf1 = new DecimalScientificFormat(4);
		final MaterialData data = new MaterialData();
		final DbId dbId;
		// Records whose first catalogue is DENA get a DENA key directly. All others take the
		// datasource of the catalogue returned by getCatalogue, which throws for an unknown id and
		// requires datasource for ids of -1 or below.
		if (catalogs[0] == DENA.id()) {
			dbId = new DbId(DENA, id);
		} else {
			Catalogue catalogue = getCatalogue(MATERIAL, datasource, catalogs[0]);
			dbId = new DbId(catalogue.getDatasource(), id);
		}
		data.setDbId(dbId);
		data.setName(Objects.requireNonNull(name, "name must not be null"));
		// Positive ids, which getMaterial treats as system records, are marked locked; user
		// records have ids of 0 or less.
		data.setIsLocked(id > 0);
		data.setInfoText(info);
		data.setColor(color);
		data.setIsProduct(isProduct);
		// A null or empty product info becomes a single space.
		data.setProductInfo(productInfo != null && !productInfo.isEmpty() ? productInfo : " ");
		data.setManufacturerNr(manu_id);
		data.setInsertionDate(date);
		data.setDateOfChange(update);


		// Each SI value is wrapped in its unit type via Double.toString and returned as text for
		// the unit system from Translator.unit(). The parameters rh2, w2 and df are accepted but
		// not stored.
		data.setPorosity(new Porosity(Double.toString(pi)).getValue(Translator.unit(), dsf));
		data.setDensity(new Density(Double.toString(rho)).getValue(Translator.unit(), dsf));
		data.setHeatCapacity(new Heat.Capacity(Double.toString(c)).getValue(Translator.unit(), dsf));
		data.setHeatConductivity(new Conductivity(Double.toString(lambda)).getValue(Translator.unit(), dsf));
		data.setDiffusionResistance(new Permeability(Double.toString(my)).getValue(Translator.unit(), dsf));
		data.setReferenceWaterContent(new Water.Content(Double.toString(w80)).getValue(Translator.unit(), dsf));
		data.setFreeWaterSaturation(new Water.Content(Double.toString(wf)).getValue(Translator.unit(), dsf));
		data.setWaterAbsorptionCoefficient(new Water.AbsorptionCoefficient(Double.toString(a)).getValue(Translator.unit(), dsf));
		data.setThermalConductivitySupplementMoisture(new Conductivity.Supplement(Double.toString(lambda_w)).getValue(Translator.unit(), dsf));
		data.setThermalConductivitySupplementTemperature(new Conductivity.Supplement.Thermal(Double.toString(lambda_t)).getValue(Translator.unit(), dsf));
		// A typical water content or a design conductivity of zero is read as absent, and the
		// field is left unset.
		if (wt != 0) {
			data.setTypicalWaterContent(new Water.Content(Double.toString(wt)).getValue(Translator.unit(), dsf));
		}
		if (lambda_0 != 0) {
			data.setThermalConductivityDesignValue(new Conductivity(Double.toString(lambda_0)).getValue(Translator.unit(), dsf));
		}

		// the thicknesses are stored as layer widths, the first one also as thickness
		data.setThickness("-1");
		// Every entry becomes a layer width; an empty array leaves the thickness at "-1". Example:
		// {0.02, 0.05} gives two widths and the thickness "0.02", which is the SI string and is
		// not converted.
		LayerWidths widths = new LayerWidths();
		for (int i = 0; i < thickness.length; i++) {
			widths.add(new Dimension(Double.toString(thickness[i])).getValue(Translator.unit(), dsf1));
			if (i == 0) {
				data.setThickness(Double.toString(thickness[0]));
			}
		}
		data.setWidths(widths);
		// Each of the seven curves gets its flag, its mode and its points from the matching
		// parameters.
		readFunction(data.getMoistureStorageFunction(), fsor_gen, fsor_mode, fsor_x, fsor_y);
		readFunction(data.getLiquidTransportSuction(), fdws_gen, fdws_mode, fdws_x, fdws_y);
		readFunction(data.getLiquidTransportRedistribution(), fdwr_gen, fdwr_mode, fdwr_x, fdwr_y);
		readFunction(data.getDiffusionResistanceMoistureDependent(), fmy_gen, fmy_mode, fmy_x, fmy_y);
		readFunction(data.getHeatConductivityMoistureDependent(), flamw_gen, flamw_mode, flamw_x, flamw_y);
		readFunction(data.getHeatConductivityTemperatureDependent(), flamt_gen, flamt_mode, flamt_x, flamt_y);
		readFunction(data.getEnthalpyTemperatureDependent(), fent_gen, fent_mode, fent_x, fent_y);
		return data;
	}

	/**
	 * Fills a curve from SI arrays. x and y must have the same length; otherwise
	 * IllegalArgumentException is thrown, after the flag and the mode have already been set.
	 */
	private static <X extends UnitValue, Y extends UnitValue> void readFunction(Function<X, Y> function, boolean generated, int generationMode, double[] x,
			double[] y) {
		NumberFormat dsf1 = new DecimalScientificFormat(10);
		function.setGenerated(generated);
		function.setGenerationMode(generationMode);
		if (x.length != y.length) {
			throw new IllegalArgumentException("function length differ");
		}
		for (int i = 0; i < x.length; i++) {
			Item<X, Y> item = function.createItem();
			X xUnit = function.getXUnit();
			Y yUnit = function.getYUnit();
			// The curve's unit objects convert each SI value into the current unit system,
			// formatted with 10 digits, before it is stored as text.
			String xValue = xUnit.setAndGet(Double.toString(x[i]), SI, Translator.unit(), dsf1);
			String yValue = yUnit.setAndGet(Double.toString(y[i]), SI, Translator.unit(), dsf1);
			item.setX(xValue);
			item.setY(yValue);
			function.add(i, item);
		}
	}

	/**
	 * Variant for system records: passing null makes every layer material come from the system
	 * database.
	 */
	private ConstructionData toConstruction(int id, String name, String info, int[] catalogs, int[] material_id, double[] width, int[] consId,
			Instant date, Instant update) {
		return toConstruction(id, name, info, catalogs, material_id, width, consId, date, update, null);
	}

	@SuppressWarnings("ConstantConditions")
	private ConstructionData toConstruction(int id, String name, String info, int[] catalogs, int[] material_id, double[] width, int[] consId,
			Instant date, Instant update, @Nullable Datasource datasource) {
		// Builds the layers in order. A non-zero consId entry makes the layer part of that
		// construction system, which is fetched once per call through idToSystem.
		ConstructionData data = new ConstructionData();
		// constructions used as layer systems
		HashMap<Integer, IConstruction> idToSystem = new HashMap<>();
		List<ILayer> layer = new ArrayList<>(material_id.length);
		for (int i = 0; i < material_id.length; i++) {
			// consId 0 means a plain layer, which is the same value saveConstruction writes for
			// layers without a system.
			final IConstruction construction = (consId[i] == 0) ? null : idToSystem.computeIfAbsent(consId[i], (systemId) -> getWUFIConstruction(systemId));
			ILayer aLayer = (construction == null) ? new Layer() : new Layer(construction);
			// if MAIN datasource then read material else read from user data
			int matId = material_id[i];
			IMaterial material;
			// System constructions read all their materials from the system database. User
			// constructions read positive ids from there and ids of 0 or below from their own user
			// database.
			if (datasource == null) {
				material = getWUFIMaterial(matId);
			} else {
				if (matId > 0) {
					material = getWUFIMaterial(matId);
				} else {
					material = getUserMaterial(Global.Database.of(datasource), matId);
				}
			}
			aLayer.setMatDbId(material.getDbId());
			aLayer.setMatName(material.getName());
			aLayer.setColor(material.getColor());
			aLayer.setThickness(new Dimension(String.valueOf(width[i])));
			layer.add(aLayer);
		}
		// The construction's datasource comes from its first catalogue, resolved the same way as
		// for materials.
		Catalogue catalogue = getCatalogue(DBObject.CONSTRUCTION, datasource, catalogs[0]);

		data.setDbId(new DbId(catalogue.getDatasource(), id));
		data.setName(name);
		data.setInfoText(info);
		data.setInsertionDate(date);
		data.setDateOfChange(update);
		data.setLayer(layer);
		return data;
	}


	@NotNull
	private Catalogue getCatalogue(DBObject dbObject, int catalogueId) {
		return getCatalogue(dbObject, null, catalogueId);
	}

	/**
	 * Three id ranges: -1 is a datasource node and needs the datasource; ids below -1 are user
	 * catalogues looked up per database; any other id is a system catalogue. Example: id -5 for
	 * USER_DEFINED materials reads userIdToCatalogueMaterials[USER][-5]. A miss logs and throws
	 * IllegalStateException.
	 */
	@NotNull
	private Catalogue getCatalogue(DBObject dbObject, @Nullable Datasource datasource, int catalogueID) {
		Catalogue catalogue;
		if (catalogueID == -1) {
			catalogue = getDatasource2Catalogue(dbObject).get(Objects.requireNonNull(datasource,
					"datasource must not be null for a user catalogue"));
		} else if (catalogueID < -1) {
			catalogue = getUserIdToCatalogue(dbObject).get(Global.Database.of(Objects.requireNonNull(datasource,
					"datasource must not be null for a user catalogue"))).get(catalogueID);
		} else {
			catalogue = getIdToWufiCatalogue(dbObject).get(catalogueID);
		}
		if (catalogue == null) {
			logger.error("no visible catalogue found for {} for {} in datasource {} with id {}", version, dbObject, datasource, catalogueID);
			throw new IllegalStateException("no catalogue found with id " + catalogueID);
		}
		return catalogue;
	}

	private Map<Global.Database, Map<Integer, Catalogue>> getUserIdToCatalogue(DBObject dbObject) {
		return (dbObject == MATERIAL) ? userIdToCatalogueMaterials : userIdToCatalogueConstructions;
	}

	/**
	 * gets a material data from the database
	 *
	 * @param datasource the datasource for user defined databases
	 * @param id         database id
	 * @return from database read data
	 */
	public IMaterial getMaterial(Datasource datasource, int id) {
		// Positive ids are read from the system database; other ids come from the datasource's
		// user database.
		IMaterial data;
		if (id > 0) {
			data = getWUFIMaterial(id);
		} else {
			data = getUserMaterial(Global.Database.of(datasource), id);
			// If the user lookup left no name, for example because the callback delivered no row,
			// the cached model data is used instead, and a missing entry throws.
			if (data.getName() == null) {
				ModelData<IMaterial> matModel = idToMaterial.get(new DbId(datasource, id));
				if (matModel == null) {
					throw new RuntimeException("no material found with id " + id);
				}
				data = matModel.getData();
			}
		}
		return data;
	}

	/**
	 * Fills a fresh MaterialData from the single callback row; with no row, the empty object is
	 * returned.
	 */
	private IMaterial getUserMaterial(Global.Database database, int nr) {
		IMaterial data = new MaterialData();
		// The callback's alias parameter is not used; the datasource handed to toMaterial is
		// derived from database.
		check(mdb.userGetMaterial(getDbAlias(database), nr,
				(aliasName, id, name, info, catalogs, color, rho, pi, c, lambda, my, u80, uf, rh_2, u_2, a, df, lambda_w, lambda_t, lambda_0, ut, date, update,
					 thickness, sor_gen, sor_mod, sor_x, sor_y, dws_gen, dws_mod, dws_x, dws_y, dwr_gen, dwr_mod, dwr_x, dwr_y, lamw_gen, lamw_mod, lamw_x, lamw_y,
					 lamt_gen, lamt_mod, lamt_x, lamt_y, mu_gen, mu_mod, mu_x, mu_y, ent_gen, ent_mod, ent_x, ent_y) -> {
					MaterialData material = toMaterial(id, name, info, catalogs, color, false, null, -1, date, update, rho, pi, c, lambda, my, u80, uf, a, lambda_w, ut,
							rh_2, u_2, df, lambda_t, lambda_0, thickness, sor_gen, sor_mod, sor_x, sor_y, dws_gen, dws_mod, dws_x, dws_y, dwr_gen, dwr_mod, dwr_x, dwr_y,
							mu_gen, mu_mod, mu_x, mu_y, lamw_gen, lamw_mod, lamw_x, lamw_y, lamt_gen, lamt_mod, lamt_x, lamt_y, ent_gen, ent_mod, ent_x,
							ent_y, asDatasource(database));
					data.setMaterial(material);
				}));
		return data;
	}

	/**
	 * Like getUserMaterial, but it also resolves the first catalogue, giving model data that the
	 * update callback can put into idToMaterial.
	 */
	private MaterialModelData getUserMaterialModelData(Global.Database database, int nr) {
		IMaterial data = new MaterialData();
		Datasource datasource = asDatasource(database);
		List<Catalogue> catalogues = new ArrayList<>();
		check(mdb.userGetMaterial(getDbAlias(database), nr,
				(aliasName, id, name, info, catalogs, color, rho, pi, c, lambda, my, u80, uf, rh_2, u_2, a, df, lambda_w, lambda_t, lambda_0, ut, date, update,
					 thickness, sor_gen, sor_mod, sor_x, sor_y, dws_gen, dws_mod, dws_x, dws_y, dwr_gen, dwr_mod, dwr_x, dwr_y, lamw_gen, lamw_mod, lamw_x, lamw_y,
					 lamt_gen, lamt_mod, lamt_x, lamt_y, mu_gen, mu_mod, mu_x, mu_y, ent_gen, ent_mod, ent_x, ent_y) -> {
					MaterialData material = toMaterial(id, name, info, catalogs, color, false, null, -1, date, update, rho, pi, c, lambda, my, u80, uf, a, lambda_w, ut,
							rh_2, u_2, df, lambda_t, lambda_0, thickness, sor_gen, sor_mod, sor_x, sor_y, dws_gen, dws_mod, dws_x, dws_y, dwr_gen,
							dwr_mod, dwr_x, dwr_y, mu_gen, mu_mod, mu_x, mu_y, lamw_gen, lamw_mod, lamw_x, lamw_y, lamt_gen, lamt_mod, lamt_x, lamt_y,
							ent_gen, ent_mod, ent_x, ent_y, datasource);
					data.setMaterial(material);
					Catalogue catalogue = getCatalogue(MATERIAL, datasource, catalogs[0]);
					catalogues.add(catalogue);
				}));
		return new MaterialModelData(data, datasource, catalogues, null);
	}


	/**
	 * System lookup by number; the datasource is null, so catalogues resolve among the system ids.
	 */
	private IMaterial getWUFIMaterial(int nr) {
		IMaterial data = new MaterialData();
		check(mdb.getMaterial(nr,
				// callback for filling the material
				(dataId, name, info, catalogs, color, rho, pi, c, lambda, my, u80, uf, rh_2, u_2, a, df, lambda_w, lambda_t, lambda_0, ut, isProduct,
					 productInfo, manufacturer_Nr, date, update, thickness, sor_gen, sor_mod, sor_x, sor_y, dws_gen, dws_mod, dws_x, dws_y, dwr_gen,
					 dwr_mod, dwr_x, dwr_y, lamw_gen, lamw_mod, lamw_x, lamw_y, lamt_gen, lamt_mod, lamt_x, lamt_y, mu_gen, mu_mod, mu_x, mu_y, ent_gen,
					 ent_mod, ent_x, ent_y) -> {
					MaterialData material = toMaterial(dataId, name, info, catalogs, color, isProduct, productInfo, manufacturer_Nr, date, update, rho, pi, c,
							lambda, my, u80, uf, a, lambda_w, ut, rh_2, u_2, df, lambda_t, lambda_0, thickness, sor_gen, sor_mod, sor_x, sor_y, dws_gen, dws_mod,
							dws_x, dws_y, dwr_gen, dwr_mod, dwr_x, dwr_y, mu_gen, mu_mod, mu_x, mu_y, lamw_gen, lamw_mod, lamw_x, lamw_y, lamt_gen, lamt_mod,
							lamt_x, lamt_y, ent_gen, ent_mod, ent_x, ent_y, null);
					data.setMaterial(material);
				}));
		return data;
	}


	/**
	 * get the construction from the database
	 *
	 * @param datasource user defined databases
	 * @param nr         database id
	 * @return from database read data
	 */
	public IConstruction getConstruction(Datasource datasource, int nr) {
		// Global.Database.of decides between the system database and a user database.
		return getConstruction(Global.Database.of(datasource), nr);
	}

	/**
	 * get the construction from the database
	 *
	 * @param database user defined databases
	 * @param nr       database id
	 * @return from database read data
	 */
	private IConstruction getConstruction(Global.Database database, int nr) {
		IConstruction data;
		if (database == Global.Database.MAIN) {
			data = getWUFIConstruction(nr);
		} else {
			data = getUserConstruction(asDatasource(database), nr);
		}
		return data;
	}

	/**
	 * Only the two user databases map to a datasource; MAIN throws.
	 */
	@NotNull
	private Datasource asDatasource(Global.Database userDatabase) {
		switch (userDatabase) {
			case USER:
				return Datasource.USER_DEFINED;
			case GLOBAL_USER:
				return Datasource.GLOBAL_USER_DEFINED;
			case MAIN:
			default:
				throw new IllegalStateException(userDatabase + " is not a user defined Database");
		}
	}

	/**
	 * returns translated name of object
	 *
	 * @return translated name
	 */
	public Translatable getTranslatedNames(DBObject dbObject, int id) {
		switch (dbObject) {
			case MATERIAL:
				return getTranslatedMaterialNames(id);
			case CONSTRUCTION:
				return getTranslatedConstructionNames(id);
			default:
				throw new IllegalStateException("refactor this class");
		}
	}

	/**
	 * Collects one name per language reported for the material, turning each language id into a
	 * WufiLanguage with WufiLanguage.of.
	 */
	private Translatable getTranslatedMaterialNames(int materialNr) {
		TranslatedName translation = new TranslatedName();
		mdb.findTranslatedMaterialNames(materialNr, (id, languageId, name) -> {
			translation.addTranslation(WufiLanguage.of(languageId), name);
		});
		return translation;
	}

	private Translatable getTranslatedConstructionNames(int constructionNr) {
		TranslatedName translation = new TranslatedName();
		mdb.findTranslatedConstructionNames(constructionNr, (id, languageId, name) -> {
			translation.addTranslation(WufiLanguage.of(languageId), name);
		});
		return translation;
	}

	/**
	 * get id's from materials or constructions that fit in the datasource
	 */
	public List<DbId> getDBObjectIds(DBObject dbObject, Datasource datasource) {
		// Scans the whole current map and keeps the keys whose model lists the datasource.
		return getIdToData(dbObject).entrySet().stream().filter(e -> e.getValue().getDataSources().contains(datasource)).map(Map.Entry::getKey).collect(
				Collectors.toList());
	}

	/**
	 * get id's from catalogue and subcatalogues
	 */
	public List<DbId> getDbCatalogueIds(DBObject dbObject, Datasource datasource) {
		// Every catalogue in the list that getCatAndChildren returns for the datasource node
		// becomes a key with that datasource.
		return DBObjectHelper.getCatAndChildren(getDatasource2Catalogue(dbObject).get(datasource)).stream().map(c -> new DbId(datasource, c.getId())).collect(
				Collectors.toList());
	}

	/**
	 * If no row is delivered, the empty ConstructionData is returned.
	 */
	private IConstruction getWUFIConstruction(int nr) {
		IConstruction data = new ConstructionData();
		mdb.getConstruction(nr,
				// callback for filling the data
				(dataId, name, info, catalogs, rt_value, material_id, pos, width, consId, date, update) -> {
					ConstructionData construction = toConstruction(dataId, name, info, catalogs, material_id, width, consId, date, update);
					data.setConstruction(construction);
				});
		return data;
	}

	private IConstruction getUserConstruction(Datasource datasource, int nr) {
		IConstruction data = new ConstructionData();
		mdb.userGetConstruction(getDbAlias(datasource), nr,
				(alias, dataId, name, info, catalogs, rt_value, material_id, pos, width, consId, date, update) -> {
					ConstructionData construction = toConstruction(dataId, name, info, catalogs, material_id, width, consId, date, update, datasource);
					data.setConstruction(construction);
				});
		return data;
	}


	/**
	 * Used by the update callback; it resolves the first catalogue so the model appears under that
	 * catalogue.
	 */
	private ConstructionModelData getUserConstructionModelData(Datasource datasource, int nr) {
		IConstruction data = new ConstructionData();
		List<Catalogue> catalogues = new ArrayList<>();
		mdb.userGetConstruction(getDbAlias(datasource), nr,
				(alias, dataId, name, info, catalogs, rt_value, material_id, pos, width, consId, date, update) -> {
					ConstructionData construction = toConstruction(dataId, name, info, catalogs, material_id, width, consId, date, update, datasource);
					data.setConstruction(construction);
					Catalogue catalogue = getCatalogue(DBObject.CONSTRUCTION, datasource, catalogs[0]);
					catalogues.add(catalogue);
				});
		return new ConstructionModelData(data, datasource, catalogues);
	}

	/**
	 * Only user databases have an alias. USER_DEFINED uses the alias chosen in the constructor,
	 * and any system datasource throws.
	 */
	public String getDbAlias(Datasource datasource) {
		switch (datasource) {
			case USER_DEFINED:
				return userAlias;
			case GLOBAL_USER_DEFINED:
				return Global.Database.GLOBAL_USER.aliasName();
			default:
				throw new IllegalStateException("the datasource is not an expected one: " + datasource);
		}
	}

	private String getDbAlias(Global.Database database) {
		return getDbAlias(asDatasource(database));
	}

	/**
	 * searches for the default node: NORDAMERICAN for ORNL, IBP otherwise
	 *
	 * @param dbObject material or construction
	 * @return the node or the root if no IBP or NordAm node is found
	 */
	public Catalogue getDefaultDBNode(DBObject dbObject) {
		// Falls back to the ALL_SOURCES root when the preferred source node is missing.
		Map<Datasource, Catalogue> datasource2Catalogue = getDatasource2Catalogue(dbObject);
		Catalogue catalogue;
		if (version == ORNL) {
			catalogue = datasource2Catalogue.get(NORDAMERICAN);
		} else {
			catalogue = datasource2Catalogue.get(IBP);
		}
		if (catalogue == null) {
			return datasource2Catalogue.get(ALL_SOURCES);
		} else {
			return catalogue;
		}
	}

	/**
	 * Wildcard view used by the generic delete and lookup paths; it is the same live map that the
	 * typed getters return.
	 */
	private ObservableMap<DbId, ? extends ModelData<? extends IData>> getIdToData(DBObject dbObject) {
		return (dbObject == MATERIAL) ? idToMaterial : idToConstruction;
	}

	public ObservableMap<DbId, ModelData<IMaterial>> getIdToMaterial() {
		return idToMaterial;
	}

	public ObservableMap<DbId, ModelData<IConstruction>> getIdToConstruction() {
		return idToConstruction;
	}

	public ObservableMap<DbId, Catalogue> getIdToCatalogue(DBObject dbObject) {
		return (dbObject == MATERIAL) ? idToCatalogueMaterials : idToCatalogueConstructions;
	}

	private Map<Integer, Catalogue> getIdToWufiCatalogue(DBObject dbObject) {
		return (dbObject == MATERIAL) ? idToWufiCatalogMaterials : idToWufiCatalogConstructions;
	}

	/**
	 * searches for the user defined node
	 *
	 * @param dbObject material or construction
	 * @return the node or null if no user defined exists
	 */
	public Catalogue getUserDBNode(DBObject dbObject) {
		return getUserDBNode(dbObject, USER_DEFINED);
	}

	/**
	 * searches for the node of the datasource
	 *
	 * @param dbObject material or construction
	 * @return the node or null if none exists
	 */
	public Catalogue getUserDBNode(DBObject dbObject, Datasource datasource) {
		if (dbObject == MATERIAL) {
			return datasource2CatalogueMat.get(datasource);
		} else {
			return datasource2CatalogueCons.get(datasource);
		}
	}

	/**
	 * searches for the recycle bin node
	 *
	 * @param dbObject material or construction
	 * @return the node or null if no recycle bin exists
	 */
	public Catalogue getRecycleDBNode(DBObject dbObject) {
		if (dbObject == MATERIAL) {
			return datasource2CatalogueMat.get(RECYCLE_BIN);
		} else {
			return datasource2CatalogueCons.get(RECYCLE_BIN);
		}
	}

	/**
	 * searches for the Thermcalc node
	 *
	 * @return the node or null if none exists
	 */
	public Catalogue getOnlyThermDBNode() {
		// Only the material tree is searched.
		return datasource2CatalogueMat.get(THERM_CALC);
	}


	/**
	 * @param dbId the database object to delete
	 */
	public void delete(DBObject dbObject, DbId dbId) {
		// Any other object kind does nothing.
		switch (dbObject) {
			case MATERIAL:
				deleteMaterial(dbId);
				break;
			case CONSTRUCTION:
				deleteConstruction(dbId);
				break;
			default:
				break;
		}
	}

	/**
	 * deletes a material from the database
	 *
	 * @param dbId the database material to delete
	 */
	public void deleteMaterial(DbId dbId) {
		// The alias is derived from the key's datasource, so only user records can be deleted; a
		// system datasource throws from getDbAlias.
		String alias = getDbAlias(dbId.datasource());
		deleteMaterial(dbId, alias);
	}

	private void deleteMaterial(DbId dbId, String alias) {
		// Deleting from the database first means that a failing call throws before the map
		// changes.
		check(mdb.userDeleteMaterial(alias, dbId.id()));
		idToMaterial.remove(dbId);
	}

	/**
	 * deletes a construction from the database
	 *
	 * @param dbId the database construction to delete
	 */
	public void deleteConstruction(DbId dbId) {
		String alias = getDbAlias(dbId.datasource());
		deleteConstruction(dbId, alias);
	}

	private void deleteConstruction(DbId dbId, String alias) {
		check(mdb.userDeleteConstruction(alias, dbId.id()));
		idToConstruction.remove(dbId);
	}


	/**
	 * delete a single catalogue from the database
	 *
	 * @param dbObject  material or construction
	 * @param catalogue the catalogue to delete
	 */
	public void deleteCatalogue(DBObject dbObject, Catalogue catalogue) {
		// Removes one catalogue from the database, from the id map and from its parent's children.
		// Its child catalogues and records are handled by deleteCatalogueAndChildren.
		final String alias = getDbAlias(catalogue.getDatasource());
		logger.debug("delete catalogue {}", catalogue);
		if (dbObject == MATERIAL) {
			check(mdb.userDeleteMaterialCatalog(alias, catalogue.getId()));
		} else {
			check(mdb.userDeleteConstructionCatalog(alias, catalogue.getId()));
		}
		getIdToCatalogue(dbObject).remove(new DbId(catalogue.getDatasource(), catalogue.getId()));

		Catalogue parent = catalogue.getParent();
		if (parent != null) {
			parent.remove(catalogue);
		}
	}

	/**
	 * Members are collected into a list first because delete removes entries from the same map
	 * that is being streamed.
	 */
	private void eraseDbObjects(DBObject dbObject, Catalogue catalogue) {
		ObservableMap<DbId, ? extends ModelData<? extends IData>> idToData = getIdToData(dbObject);
		List<? extends ModelData<? extends IData>> data = idToData.values().stream().filter(modelData -> modelData.getCatalogues().contains(catalogue)).collect(
				Collectors.toList());
		for (ModelData<? extends IData> modelData : data) {
			delete(dbObject, modelData.getData().getDbId());
		}
	}

	/**
	 * delete catalogue and all children
	 *
	 * @param catalogue the catalogue to delete
	 */
	public void deleteCatalogueAndChildren(DBObject dbObject, Catalogue catalogue) {
		// Works from the end of the list returned by getCatAndChildren, removing each catalogue's
		// records before the catalogue itself.
		List<Catalogue> catalogues = DBObjectHelper.getCatAndChildren(catalogue);
		for (int i = catalogues.size() - 1; i >= 0; i--) {
			// delete all DBObjects
			eraseDbObjects(dbObject, catalogues.get(i));
			deleteCatalogue(dbObject, catalogues.get(i));
		}
	}

	/**
	 * paste material material to the target catalogue
	 *
	 * @param catalogue target catalogue
	 * @param data      material to paste
	 * @return the model data of the pasted material
	 */
	public MaterialModelData pasteMaterial(Catalogue catalogue, IMaterial data, boolean keepName) {
		// Saves a copy as a new record in the target catalogue's user database and registers it
		// under the id that the database assigned.
		String name = getName(data, keepName);
		String alias = getDbAlias(catalogue.getDatasource());

		// update object data
		final int[] dataId = new int[1];
		// Single-element arrays act as in-out parameters for userSaveMaterial. dataId starts at 0
		// here, whereas setMaterial passes the existing id, and the value left in dataId[0]
		// becomes the new key.
		final int[] catalogId = new int[1];
		catalogId[0] = catalogue.getId();
		// The passed object's dates change too: the insertion date is set to now and the change
		// date to the epoch.
		data.setInsertionDate(Instant.now(Clock.systemDefaultZone()));
		data.setDateOfChange(Instant.EPOCH);
		saveMaterial(alias, data, name, dataId, catalogId);
		// create a new instance
		IMaterial newData = new MaterialData(data);


		// set updated values
		newData.setName(name);
		// The copy carries no manufacturer or product info, even when the source record had them.
		newData.setManufacturerNr(0);
		newData.setProductInfo("");

		// update id map
		Datasource datasource = getRootDatasource(MATERIAL, catalogue);
		// The key's datasource is the one above the target catalogue, as found by
		// getRootDatasource.
		DbId newDbId = new DbId(datasource, dataId[0]);
		newData.setDbId(newDbId);
		MaterialModelData newModelData = new MaterialModelData(newData, datasource, catalogue);
		idToMaterial.put(newDbId, newModelData);
		return newModelData;
	}

	/**
	 * Flattens the material's unit objects into SI doubles and arrays and saves them; dataId and
	 * catalogId are passed through to the library.
	 */
	private void saveMaterial(String alias, IMaterial data, String name, int[] dataId, int[] catalogId) {
		// width->thickness
		LayerWidths widths = data.getWidths();
		// Without widths, null is passed instead of an array.
		double[] thickness = widths.getCount() > 0 ? new double[Math.max(widths.getCount(), 1)] : null;
		for (int i = 0; i < widths.getCount(); i++) {
			Dimension width = widths.getWidths().get(i).getWidth();
			thickness[i] = width.getValue(SI).doubleValue();
		}
		Function<Humidity.Relative, Water.Content> sor = data.getMoistureStorageFunction();
		// Generated flags are sent as 1 or 0, and each curve as parallel x and y arrays from
		// DBObjectHelper.
		int sor_gen = sor.isGenerated() ? 1 : 0;
		double[] sor_x = DBObjectHelper.getXValues(sor);
		double[] sor_y = DBObjectHelper.getYValues(sor);

		Function<Water.Content, LiquidTransportCoefficient> dws = data.getLiquidTransportSuction();
		int dws_gen = dws.isGenerated() ? 1 : 0;
		double[] dws_x = DBObjectHelper.getXValues(dws);
		double[] dws_y = DBObjectHelper.getYValues(dws);

		Function<Water.Content, LiquidTransportCoefficient> dww = data.getLiquidTransportRedistribution();
		int dww_gen = dww.isGenerated() ? 1 : 0;
		double[] dww_x = DBObjectHelper.getXValues(dww);
		double[] dww_y = DBObjectHelper.getYValues(dww);

		Function<Water.Content, Conductivity> lamw = data.getHeatConductivityMoistureDependent();
		int lamw_gen = lamw.isGenerated() ? 1 : 0;
		double[] lamw_x = DBObjectHelper.getXValues(lamw);
		double[] lamw_y = DBObjectHelper.getYValues(lamw);

		Function<Temperature, Conductivity> lamt = data.getHeatConductivityTemperatureDependent();
		int lamt_gen = lamt.isGenerated() ? 1 : 0;
		double[] lamt_x = DBObjectHelper.getXValues(lamt);
		double[] lamt_y = DBObjectHelper.getYValues(lamt);

		Function<Humidity.Relative, Permeability> my = data.getDiffusionResistanceMoistureDependent();
		int my_gen = my.isGenerated() ? 1 : 0;
		double[] my_x = DBObjectHelper.getXValues(my);
		double[] my_y = DBObjectHelper.getYValues(my);

		Function<Temperature, SpecificEnthalpy> ent = data.getEnthalpyTemperatureDependent();
		int ent_gen = ent.isGenerated() ? 1 : 0;
		double[] ent_x = DBObjectHelper.getXValues(ent);
		double[] ent_y = DBObjectHelper.getYValues(ent);

		// All values go out in SI; the literals 0.0, 0.0 and 10.0 are sent as they stand and are
		// not taken from the material.
		check(mdb.userSaveMaterial(alias, dataId, catalogId, name, data.getInfoText(), data.getColor(),
				asSiValue(data.getDensity()),
				asSiValue(data.getPorosity()),
				data.getHeatCapacity().getValue(SI).doubleValue(),
				asSiValue(data.getHeatConductivity()),
				asSiValue(data.getDiffusionResistance()),
				asSiValue(data.getReferenceWaterContent()),
				asSiValue(data.getFreeWaterSaturation()),
				0.0,
				0.0,
				asSiValue(data.getWaterAbsorptionCoefficient()),
				10.0,
				asSiValue(data.getThermalConductivitySupplementMoisture()),
				asSiValue(data.getThermalConductivitySupplementTemperature()),
				asSiValue(data.getThermalConductivityDesignValue()),
				asSiValue(data.getTypicalWaterContent()),
				data.getInsertionDate(),
				data.getDateOfChange(),
				thickness,
				sor_gen, sor.getGenerationMode(), sor_x, sor_y,
				dws_gen, dws.getGenerationMode(), dws_x, dws_y,
				dww_gen, dww.getGenerationMode(), dww_x, dww_y,
				lamw_gen, lamw.getGenerationMode(), lamw_x, lamw_y,
				lamt_gen, lamt.getGenerationMode(), lamt_x, lamt_y,
				my_gen, my.getGenerationMode(), my_x, my_y,
				ent_gen, ent.getGenerationMode(), ent_x, ent_y));
	}

	/**
	 * Converts any scalar to its SI double.
	 */
	private double asSiValue(Scalar<?> scalar) {
		return scalar.getValue(SI).doubleValue();
	}


	/**
	 * pastes a copy of the constructions to the target catalogue
	 *
	 * @param catalogue target catalogue
	 * @param data      construction to paste
	 * @return the model data of the pasted construction
	 */
	public ConstructionModelData pasteConstruction(final Catalogue catalogue, IConstruction data, boolean keepName) {
		// Same flow as pasteMaterial; the copy keeps every field except its id and name.
		final String alias = getDbAlias(catalogue.getDatasource());
		final String name = getName(data, keepName);

		// update object data
		final int[] dataId = new int[1];
		// dataId starts at 0 and receives the assigned id through the IntBuffer wrapper in
		// saveConstruction.
		final int[] catalogId = new int[1];
		catalogId[0] = catalogue.getId();
		data.setInsertionDate(Instant.now(Clock.systemDefaultZone()));
		data.setDateOfChange(Instant.EPOCH);
		saveConstruction(alias, data, name, dataId, catalogId);

		// create a new instance
		Datasource datasource = getRootDatasource(CONSTRUCTION, catalogue);
		DbId dbId = new DbId(datasource, dataId[0]);
		IConstruction newData = new ConstructionData(data);
		newData.setDbId(dbId);
		newData.setName(name);

		// update id map
		ConstructionModelData newModelData = new ConstructionModelData(newData, datasource, catalogue);
		idToConstruction.put(dbId, newModelData);
		return newModelData;
	}

	/**
	 * With keepName false, " - " and the translated clone suffix are appended, so "Brick" becomes
	 * "Brick - " followed by that suffix.
	 */
	private static String getName(IData data, boolean keepName) {
		String name;
		if (keepName) {
			name = data.getName();
		} else {
			name = data.getName() + " - " + Translator.translate("name.append.clone");
		}
		return name;
	}

	/**
	 * Turns the layers into parallel arrays for the library: material id, 1-based position, SI
	 * width and system id.
	 */
	private void saveConstruction(String alias, IConstruction data, String name, int[] dataId, int[] catalogId) {
		// layer -> material_id, width, consId
		List<ILayer> layer = data.getLayer();
		// The arrays hold at least one element, so an empty construction still passes non-empty
		// buffers, while the count argument stays at layer.size(), which is 0 in that case.
		int[] matId = new int[Math.max(layer.size(), 1)];
		int[] pos = new int[Math.max(layer.size(), 1)];
		double[] width = new double[Math.max(layer.size(), 1)];
		int[] consId = new int[Math.max(layer.size(), 1)];
		for (int i = 0; i < layer.size(); i++) {
			matId[i] = layer.get(i).getMatDbId().id();
			pos[i] = i + 1;
			width[i] = layer.get(i).getThickness().getValue(SI).doubleValue();
			Optional<IConstruction> construction = layer.get(i).getConstruction();
			// Layers without a construction system store 0, which toConstruction reads back as a
			// plain layer.
			consId[i] = construction.map(c -> c.getDbId().id()).orElse(0);
		}
		// Clears any earlier error first, so that a failure here reports its own message.
		mdb.clearError();
		// The int arrays are wrapped, not copied, so an id the library writes into the dataId
		// buffer lands in the caller's array.
		check(mdb.userSaveConstruction(alias, IntBuffer.wrap(dataId), catalogId.length, IntBuffer.wrap(catalogId), name, data.getInfoText(), 0.0,
				layer.size(), IntBuffer.wrap(matId), IntBuffer.wrap(pos), DoubleBuffer.wrap(width), IntBuffer.wrap(consId), data.getInsertionDate(),
				data.getDateOfChange()));
	}

	/**
	 * move an object to the  recycle bin or move from recycle bin to the user catalogue, updates the database and the UI model
	 *
	 * @param dbObject material or construction
	 * @param dbId     id of the object to mark as deleted
	 * @param deleted  deleted
	 */
	public void setDeleted(final DBObject dbObject, final DbId dbId, boolean deleted) {
		// Reads the current model by key; an unknown key gives null, and a NullPointerException
		// follows inside the private overload.
		setDeleted(dbObject, dbId.datasource(), getIdToData(dbObject).get(dbId), deleted, false);
	}

	/**
	 * move an object to the  recycle bin or move from recycle bin to the user catalogue, updates the database and the UI model
	 *
	 * @param dbObject          material or construction
	 * @param dbId              id of the object to mark as deleted
	 * @param deleted           deleted
	 * @param toUserDefinedNode put the object into the user defined database node
	 */
	public void setDeleted(final DBObject dbObject, final DbId dbId, boolean deleted, boolean toUserDefinedNode) {
		setDeleted(dbObject, dbId.datasource(), getIdToData(dbObject).get(dbId), deleted, toUserDefinedNode);
	}


	private void setDeleted(final DBObject dbObject, Datasource datasource, ModelData<? extends IData> modelData, boolean deleted, boolean toUserDefinedNode) {
		// Evaluated before anything else, so a model with no catalogues fails when
		// toUserDefinedNode is false; the chosen node is used only on restore.
		Catalogue catalogue = toUserDefinedNode ? getUserDBNode(dbObject, datasource) : modelData.getCatalogues().get(0);

		final IData data = modelData.getData();
		// The database changes first, so if check throws, the map is left as it was.
		setDeleted(dbObject, datasource, data.getId(), deleted);

		// Update data model
		final List<Catalogue> catalogues = new ArrayList<>();
		Set<Datasource> datasources = EnumSet.noneOf(Datasource.class);
		// For a material, deletion keeps its current catalogues and datasources, while restore
		// sets exactly one catalogue and one datasource.
		if (deleted) {
			catalogues.addAll(modelData.getCatalogues());
			datasources.addAll(modelData.getDataSources());
		} else {
			catalogues.add(catalogue);
			datasources.add(datasource);
		}
		final DbId dbId = data.getDbId();
		if (dbObject == MATERIAL) {
			IMaterial material = (IMaterial) data;
			@SuppressWarnings("unchecked")
			ModelData<IMaterial> copyModelData = new MaterialModelData(material, datasources, catalogues, null);
			copyModelData.setDeleted(deleted);
			idToMaterial.put(dbId, copyModelData);
		} else { // construction
			IConstruction construction = (IConstruction) data;
			@SuppressWarnings("unchecked")
			ModelData<IConstruction> copyModelData = new ConstructionModelData(construction, modelData.getDataSources(),
					modelData.getCatalogues());
			copyModelData.setDeleted(deleted);
			idToConstruction.put(dbId, copyModelData);
		}
	}

	/**
	 * Remove and restore only flag the record in the user database; deleteMaterial and
	 * deleteConstruction delete it.
	 */
	private void setDeleted(final DBObject dbObject, Datasource datasource, int nr, boolean deleted) {
		final String alias = getDbAlias(datasource);
		if (dbObject == MATERIAL) {
			if (deleted) {
				check(mdb.userRemoveMaterial(alias, nr));
			} else {
				check(mdb.userRestoreMaterial(alias, nr));
			}
		} else {
			if (deleted) {
				check(mdb.userRemoveConstruction(alias, nr));
			} else {
				check(mdb.userRestoreConstruction(alias, nr));
			}
		}
	}

	/**
	 * add an object to the database catalogue
	 *
	 * @param dbObject  material or construction
	 * @param cat       catalogue
	 * @param itemPaste object to paste
	 */
	public void setObjectToCatalogue(DBObject dbObject, Catalogue cat, IData itemPaste) {
		// The map entry is replaced by a model that lists only the given catalogue.
		final String alias = getDbAlias(cat.getDatasource());
		final DbId dbId = new DbId(cat.getDatasource(), itemPaste.getId());
		if (dbObject == MATERIAL) {
			check(mdb.userAddMaterialToCatalog(alias, itemPaste.getId(), cat.getId()));
			IMaterial material = (IMaterial) itemPaste;
			MaterialModelData modelData = new MaterialModelData(material, cat.getDatasource(), cat);
			idToMaterial.put(dbId, modelData);
		} else {
			check(mdb.userAddConstructionToCatalog(alias, itemPaste.getId(), cat.getId()));
			IConstruction construction = (IConstruction) itemPaste;
			ConstructionModelData modelData = new ConstructionModelData(construction, cat.getDatasource(), cat);
			idToConstruction.put(dbId, modelData);
		}
	}

	/**
	 * deletes an object from the database catalogue
	 *
	 * @param dbObject material or construction
	 * @param cat      catalogue
	 * @param id       database id of the object
	 */
	public void deleteObjectFromCatalogue(DBObject dbObject, Catalogue cat, int id) {
		// Only the database call is made here; the maps keep their entries.
		final String alias = getDbAlias(cat.getDatasource());
		if (dbObject == MATERIAL) {
			check(mdb.userDeleteMaterialFromCatalog(alias, id, cat.getId()));
		} else {
			check(mdb.userDeleteConstructionFromCatalog(alias, id, cat.getId()));
		}
	}

	/**
	 * Marks a catalogue as removed; sub catalogues are removed, too.
	 *
	 * @param dbObject   material or construction
	 * @param datasource the datasource the catalogue comes from
	 * @param catalogue  the catalogue to remove
	 */
	public void removeCatalogue(final DBObject dbObject, final Datasource datasource, Catalogue catalogue) {
		// Recurses through the in-memory children, parent before child, with its own check for
		// each.
		final String alias = getDbAlias(datasource);
		if (dbObject == MATERIAL) {
			check(mdb.userRemoveMaterialCatalog(alias, catalogue.getId()));
		} else {
			check(mdb.userRemoveConstructionCatalog(alias, catalogue.getId()));
		}
		catalogue.getChildren().forEach(cat -> removeCatalogue(dbObject, datasource, cat));
	}

	/**
	 * Restore a catalogue and child catalogues to user defined database
	 *
	 * @param dbObject   material or construction
	 * @param datasource the datasource the catalogue belongs to
	 * @param catalogue  the catalogue to restore
	 */
	public void restoreCatalogue(final DBObject dbObject, final Datasource datasource, Catalogue catalogue) {
		final String alias = getDbAlias(datasource);
		if (dbObject == MATERIAL) {
			check(mdb.userRestoreMaterialCatalog(alias, catalogue.getId()));
		} else {
			check(mdb.userRestoreConstructionCatalog(alias, catalogue.getId()));
		}
		catalogue.getChildren().forEach(cat -> restoreCatalogue(dbObject, datasource, cat));
	}

	/**
	 * save catalogue including children's to the database
	 *
	 * @param catalogue catalogue to save
	 */
	public void saveCatalogue(final DBObject dbObject, final Datasource datasource, Catalogue catalogue) {
		// Writes the id, parent id and name of the catalogue and, recursively, of its children; a
		// catalogue without a parent throws before any write. The last argument is the catalogue's
		// own id, where moveCatalogue passes 0.
		final String alias = getDbAlias(datasource);
		int parentCatalogId = Objects.requireNonNull(catalogue.getParent(), "catalogue must have a parent").getId();
		if (dbObject == MATERIAL) {
			check(mdb.userUpdateMaterialCatalog(alias, catalogue.getId(), parentCatalogId, catalogue.getName(), catalogue.getId()));
		} else {
			check(mdb.userUpdateConstructionCatalog(alias, catalogue.getId(), parentCatalogId, catalogue.getName(), catalogue.getId()));
		}
		catalogue.getChildren().forEach(cat -> saveCatalogue(dbObject, datasource, cat));
	}

	/**
	 * moves the catalogue to another parent catalogue
	 *
	 * @param srcCatalogue catalogue to be moved
	 * @param dstCatalogue the target catalogue the catalogue to wil be moved to
	 */
	public void moveCatalogue(final DBObject dbObject, Catalogue srcCatalogue, final Catalogue dstCatalogue) {
		// Changes only the database; the in-memory tree is not rearranged here.
		final String alias = getDbAlias(srcCatalogue.getDatasource());
		logger.debug("moving catalogue {} to {}", srcCatalogue, dstCatalogue);
		if (dbObject == MATERIAL) {
			check(mdb.userUpdateMaterialCatalog(alias, srcCatalogue.getId(), dstCatalogue.getId(), srcCatalogue.getName(), 0));
		} else {
			check(mdb.userUpdateConstructionCatalog(alias, srcCatalogue.getId(), dstCatalogue.getId(), srcCatalogue.getName(), 0));
		}
	}

	/**
	 * copies the catalogue with all children and material to the target catalogue
	 *
	 * @param dbObject     material or construction
	 * @param srcCatalogue catalogue to be copied
	 * @param dstParent    the target catalogue the catalogue will be copied to
	 */
	public Catalogue copyCatalogue(final DBObject dbObject, Catalogue srcCatalogue, Catalogue dstParent) {
		// Copies recursively: a new database catalogue under dstParent, copies of its records with
		// their names kept, then each child catalogue.
		logger.debug("copy catalogue {} to parent {}",
				srcCatalogue, dstParent);
		final String alias = getDbAlias(dstParent.getDatasource());
		IntBuffer catalogId = IntBuffer.allocate(1);
		List<ModelData<IMaterial>> materials = new ArrayList<>();
		List<ModelData<IConstruction>> constructions = new ArrayList<>();
		// Members are selected before anything is created, so records pasted into the new
		// catalogue cannot be picked up.
		if (dbObject == MATERIAL) {
			materials = getIdToMaterial().values().stream().filter(modelData -> modelData.getCatalogues().contains(srcCatalogue)).collect(
					Collectors.toList());
		} else {
			constructions = getIdToConstruction().values().stream().filter(modelData -> modelData.getCatalogues().contains(srcCatalogue)).collect(
					Collectors.toList());
		}
		if (dbObject == MATERIAL) {
			check(mdb.userAddMaterialCatalog(alias, catalogId, dstParent.getId(), srcCatalogue.getName()));
		} else {
			check(mdb.userAddConstructionCatalog(alias, catalogId, dstParent.getId(), srcCatalogue.getName()));
		}
		// The new catalogue takes the id that the add call wrote into the IntBuffer and the
		// target's datasource, and keeps the source's deleted flag.
		Catalogue dstCatalogue = new Catalogue(catalogId.array()[0], srcCatalogue.getName(), srcCatalogue.isDeleted(), dstParent.getDatasource());
		dstCatalogue.setParent(dstParent);
		if (dbObject == MATERIAL) {
			for (final ModelData<IMaterial> materialModelData : materials) {
				pasteMaterial(dstCatalogue, materialModelData.getData(), true);
			}
		} else {
			for (final ModelData<IConstruction> constructionModelData : constructions) {
				pasteConstruction(dstCatalogue, constructionModelData.getData(), true);
			}
		}

		// Each copied child and the copy itself are registered, so later lookups and the
		// per-database id maps find them.
		ObservableMap<DbId, Catalogue> idToCatalogue = getIdToCatalogue(dbObject);

		for (final Catalogue cat : srcCatalogue.getChildren()) {
			Catalogue pastedCat = copyCatalogue(dbObject, cat, dstCatalogue);
			idToCatalogue.put(new DbId(pastedCat.getDatasource(), pastedCat.getId()), pastedCat);
		}
		idToCatalogue.put(new DbId(dstCatalogue.getDatasource(), dstCatalogue.getId()), dstCatalogue);
		return dstCatalogue;
	}

	/**
	 * update an existing material
	 *
	 * @param catalogue target catalogue to update material for
	 * @param data      the new data
	 */
	public MaterialModelData setMaterial(Datasource datasource, final Catalogue catalogue, IMaterial data) {
		// Overwrites an existing record in place: dataId holds its current id, and the change date
		// is set to now on the passed object.
		final String alias = getDbAlias(datasource);
		data.setDateOfChange(Instant.now(Clock.systemDefaultZone()));
		final int[] dataId = new int[1];
		final int[] catalogId = new int[1];
		dataId[0] = data.getId();
		catalogId[0] = catalogue.getId();
		String name = data.getName();
		saveMaterial(alias, data, name, dataId, catalogId);
		IMaterial changedData = new MaterialData(data);
		changedData.setName(name);
		MaterialModelData changedModelData = new MaterialModelData(changedData, datasource, catalogue);
		// The key comes from the data's own DbId, so the entry replaced is the one the record
		// already had.
		idToMaterial.put(changedData.getDbId(), changedModelData);
		return changedModelData;
	}


	/**
	 * update an existing construction
	 *
	 * @param catalogue target catalogue to update construction for
	 * @param data      the new data
	 */
	public ConstructionModelData setConstruction(final Datasource datasource, final Catalogue catalogue, final IConstruction data) {
		// Construction counterpart of setMaterial.
		final String alias = getDbAlias(datasource);
		data.setDateOfChange(Instant.now(Clock.systemDefaultZone()));
		final int[] dataId = new int[1];
		final int[] catalogId = new int[1];
		dataId[0] = data.getId();
		catalogId[0] = catalogue.getId();
		String name = data.getName();
		saveConstruction(alias, data, name, dataId, catalogId);
		IConstruction changedData = new ConstructionData(data);
		changedData.setName(name);
		ConstructionModelData changedModelData = new ConstructionModelData(changedData, datasource, catalogue);
		idToConstruction.put(changedData.getDbId(), changedModelData);
		return changedModelData;
	}

	/**
	 * create a new catalogue
	 *
	 * @param dbObject material or construction
	 * @param parent   parent catalogue to create child
	 * @return the created catalogue
	 */
	public Catalogue createCatalogue(final DBObject dbObject, final Catalogue parent) {
		// Creates the catalogue with the translated default name plus a number, then registers it.
		Catalogue catalogue = createCatalogue(dbObject, Translator.translate("newCatalog"), parent);
		// register catalogue in catalog map is necessary to be able to create items in a new catalog
		Datasource datasource = parent.getDatasource();
		getIdToCatalogue(dbObject).put(new DbId(datasource, catalogue.getId()), catalogue);
		return catalogue;
	}

	private Catalogue createCatalogue(final DBObject dbObject, String name, final Catalogue parent) {
		final String alias = getDbAlias(parent.getDatasource());

		// The IntBuffer receives the id chosen by the database.
		IntBuffer catalogId = IntBuffer.allocate(1);
		int index = 1;
		String appendix = " 1";
		String newName = name + appendix;
		if (dbObject == MATERIAL) {
			int res;
			// Status -8 makes the loop try the next number, so with default name N it tries "N 1",
			// then "N 2", and so on. Any other non-zero status goes to check, which throws.
			while ((res = mdb.userAddMaterialCatalog(alias, catalogId, parent.getId(), newName)) == -8) {
				index++;
				appendix = " " + index;
				newName = name + appendix;
			}
			if (res != 0) {
				check(res);
			} else {
				logger.debug("creating catalogue {} in parent {}", newName, parent);
			}
		} else {
			int res;
			while ((res = mdb.userAddConstructionCatalog(alias, catalogId, parent.getId(), newName)) == -8) {
				index++;
				appendix = " " + index;
				newName = name + appendix;
			}
			if (res != 0) {
				check(res);
			} else {
				logger.debug("creating catalogue {} in parent {}", newName, parent);
			}
		}
		Catalogue catalogue = new Catalogue(catalogId.array()[0], newName, parent.getDatasource());
		catalogue.setParent(parent);
		return catalogue;
	}

	/**
	 * cut catalogue and paste to parent
	 *
	 * @param catalogue catalogue to move
	 * @param parent    parent catalogue to be added
	 */
	public Catalogue cutAndPasteCatalogue(final DBObject dbObject, Catalogue catalogue, Catalogue parent) {
		// The copy is taken before the paste so that the delete works on the original structure;
		// if copyCatalogue throws, nothing has been deleted yet.
		Catalogue copy = new Catalogue(catalogue);
		logger.debug("before copy {}", copy);
		Catalogue pasted = this.copyCatalogue(dbObject, catalogue, parent);
		logger.debug("after copy {}", copy);
		this.deleteCatalogueAndChildren(dbObject, copy);
		return pasted;
	}

	/**
	 * Objects from a system datasource go to the user node; user objects keep their first
	 * catalogue or, when they have none, their datasource node.
	 */
	public Catalogue findCatalogueForNewOrChangedDBObject(DBObject dbObject, ModelData<? extends IData> modelData) {
		Datasource datasource = modelData.getFirstDatasource();
		List<Catalogue> catalogues = modelData.getCatalogues();
		Catalogue catalogue;
		if (!datasource.isUserDefined()) { // an object is NOT created in system database
			catalogue = getUserDBNode(dbObject);
		} else {
			catalogue = catalogues.isEmpty() ? getUserDBNode(dbObject, datasource) : catalogues.get(0);
		}
		return catalogue;
	}

	/**
	 * The holder starts as a one-byte array and is replaced by a copy of the logo bytes if the
	 * library delivers a row; without a row, the one-byte placeholder is returned and cached.
	 */
	private byte[] manufacturerLogoBytes(int manufacturerId) {
		byte[][] res = new byte[1][1];
		mdb.findLogoById(manufacturerId, true, (id, name, data) -> {
			res[0] = data.clone();
		});
		return res[0];
	}

	@Nullable
	public BufferedImage getManufacturerLogo(int manufacturerId) {
		// Bytes are cached per manufacturer. ImageIO.read returns null when no reader accepts the
		// data, which getImage treats as a missing logo.
		byte[] data = manufacturerCache.computeIfAbsent(manufacturerId, this::manufacturerLogoBytes);
		try (InputStream bis = new ByteArrayInputStream(data)) {
			return ImageIO.read(bis);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Only the image names are used, turned into File objects; the image data are not kept.
	 */
	public List<File> getMaterialImages(int materialId) {
		final List<File> result = new ArrayList<>();
		mdb.findImageById(materialId, false, (id, name, data) -> {
			result.add(new File(name));
		});
		return result;
	}

	/**
	 * @param manuNr manufacturer number
	 * @param isList icon for a list
	 * @return the cached logo icon of the manufacturer
	 */
	public ImageIcon getLogoIcon(int manuNr, boolean isList) {
		// computeIfAbsent caches the result of getImage, empty icons included, so each
		// manufacturer is rendered once per size.
		Map<Integer, ImageIcon> iconMap = isList ? manufacturerListIcons : manufacturerIcons;
		return iconMap.computeIfAbsent(manuNr, id -> getImage(id, isList));
	}

	private ImageIcon getImage(int manuNr, boolean isList) {
		ImageIcon icon;
		// Manufacturer numbers of 0 or below, as given to user materials, get an empty icon
		// without a database call.
		if (manuNr <= 0) {
			icon = new EmptyIcon();
		} else {
			BufferedImage bufferedImage = getManufacturerLogo(manuNr);
			if (bufferedImage != null) {
				Image image;
				if (isList) {
					// Uses integer division of width by height. Example: a 200x60 logo gives 3, so
					// in a list it is scaled to width 70, and elsewhere, since 3 < 4, to height
					// 30. A size of -1 keeps the aspect ratio.
					if ((bufferedImage.getWidth() / bufferedImage.getHeight()) < 2) {
						image = bufferedImage.getScaledInstance(-1, 30, Image.SCALE_SMOOTH);
					} else {
						image = bufferedImage.getScaledInstance(70, -1, Image.SCALE_SMOOTH);
					}
				} else {
					if ((bufferedImage.getWidth() / bufferedImage.getHeight()) < 4) {
						image = bufferedImage.getScaledInstance(-1, 30, Image.SCALE_SMOOTH);
					} else {
						image = bufferedImage.getScaledInstance(125, -1, Image.SCALE_SMOOTH);
					}
				}
				icon = new ImageIcon(image);
			} else {
				logger.debug("Icon not found {}", manuNr);
				icon = new EmptyIcon();
			}
		}
		return icon;
	}
}
