-- Schema of the system database read by de.syvalio.ext.MDB, the replacement of the native database library
-- de.syvalio.ext.MDB that works over SQLite (sqlite-jdbc). MDB never writes to this database.
-- Units are SI. Dates are epoch milliseconds, colours ARGB integers (without an alpha byte: opaque).
-- "versions" is a bitmask of WufiVersion.dbId() values (-1: every version); a row is visible when
-- (versions & versionMask) <> 0. Function values and thicknesses are numbers separated by blanks.
-- Names are in English; *_name tables hold the names per language (de.syvalio.util.WufiLanguage ids).

CREATE TABLE meta (
    key   TEXT PRIMARY KEY,
    value TEXT
);

-- the sources: id = Datasource id (1..15)
CREATE TABLE source (
    id       INTEGER PRIMARY KEY CHECK (id BETWEEN 1 AND 15),
    name     TEXT NOT NULL,
    info     TEXT,
    versions INTEGER NOT NULL DEFAULT -1
);

-- catalogues of a source; ids >= 16 because ids <= 14 in catalogue lists are read as source ids
CREATE TABLE mat_catalog (
    id        INTEGER PRIMARY KEY CHECK (id >= 16),
    source_id INTEGER NOT NULL REFERENCES source (id),
    name      TEXT NOT NULL,
    info      TEXT,
    sort      INTEGER NOT NULL DEFAULT 0,
    versions  INTEGER NOT NULL DEFAULT -1
);

CREATE TABLE cons_catalog (
    id        INTEGER PRIMARY KEY CHECK (id >= 16),
    source_id INTEGER NOT NULL REFERENCES source (id),
    name      TEXT NOT NULL,
    info      TEXT,
    sort      INTEGER NOT NULL DEFAULT 0,
    versions  INTEGER NOT NULL DEFAULT -1
);

-- kind: 0 source, 1 material catalogue, 2 construction catalogue
CREATE TABLE catalog_name (
    kind        INTEGER NOT NULL CHECK (kind IN (0, 1, 2)),
    id          INTEGER NOT NULL,
    language_id INTEGER NOT NULL,
    name        TEXT NOT NULL,
    PRIMARY KEY (kind, id, language_id)
);

CREATE TABLE manufacturer (
    id   INTEGER PRIMARY KEY CHECK (id > 0),
    name TEXT NOT NULL,
    logo BLOB
);

-- rho kg/m3, pi m3/m3, c J/(kg K), lambda W/(m K), my -, u80/uf/ut kg/m3, a kg/(m2 s^0.5),
-- lambda_w %/M.-%, lambda_t W/(m K2), lambda_0 W/(m K) (0: none); rh_2, u_2, df unused; thickness m
CREATE TABLE material (
    id              INTEGER PRIMARY KEY CHECK (id > 0),
    name            TEXT NOT NULL,
    info            TEXT,
    color           INTEGER,
    rho             REAL NOT NULL,
    pi              REAL NOT NULL,
    c               REAL NOT NULL,
    lambda          REAL NOT NULL,
    my              REAL NOT NULL,
    u80             REAL NOT NULL DEFAULT -1,
    uf              REAL NOT NULL DEFAULT -1,
    rh_2            REAL NOT NULL DEFAULT 0,
    u_2             REAL NOT NULL DEFAULT 0,
    a               REAL NOT NULL DEFAULT -1,
    df              REAL NOT NULL DEFAULT 10,
    lambda_w        REAL NOT NULL DEFAULT -1,
    lambda_t        REAL NOT NULL DEFAULT -1,
    lambda_0        REAL NOT NULL DEFAULT 0,
    ut              REAL NOT NULL DEFAULT 0,
    is_product      INTEGER NOT NULL DEFAULT 0,
    product_info    TEXT,
    manufacturer_id INTEGER NOT NULL DEFAULT 0,
    date_insert     INTEGER,
    date_update     INTEGER,
    thickness       TEXT NOT NULL DEFAULT '',
    versions        INTEGER NOT NULL DEFAULT -1
);

-- catalog_id: a source id or a mat_catalog id; pos 1 is the primary catalogue
CREATE TABLE material_catalog (
    material_id INTEGER NOT NULL REFERENCES material (id),
    catalog_id  INTEGER NOT NULL,
    pos         INTEGER NOT NULL,
    PRIMARY KEY (material_id, catalog_id)
);

-- type (HygrothermalFunction ids): 1 w(phi), 2 Dws(w), 3 Dww(w), 4 lambda(w), 5 mu(phi), 6 lambda(T), 7 h(T);
-- mode is opaque to MDB; x and y hold the same number of values
CREATE TABLE material_function (
    material_id INTEGER NOT NULL REFERENCES material (id),
    type        INTEGER NOT NULL CHECK (type BETWEEN 1 AND 7),
    generated   INTEGER NOT NULL DEFAULT 0,
    mode        INTEGER NOT NULL DEFAULT 0,
    x           TEXT NOT NULL DEFAULT '',
    y           TEXT NOT NULL DEFAULT '',
    PRIMARY KEY (material_id, type)
);

CREATE TABLE material_name (
    material_id INTEGER NOT NULL REFERENCES material (id),
    language_id INTEGER NOT NULL,
    name        TEXT NOT NULL,
    PRIMARY KEY (material_id, language_id)
);

CREATE TABLE material_image (
    id          INTEGER PRIMARY KEY,
    material_id INTEGER NOT NULL REFERENCES material (id),
    name        TEXT NOT NULL,
    data        BLOB NOT NULL,
    sort        INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE construction (
    id          INTEGER PRIMARY KEY CHECK (id > 0),
    name        TEXT NOT NULL,
    info        TEXT,
    rt_value    REAL NOT NULL DEFAULT 0,
    date_insert INTEGER,
    date_update INTEGER,
    versions    INTEGER NOT NULL DEFAULT -1
);

-- catalog_id: a source id or a cons_catalog id (a mat_catalog id for construction ids > 10000)
CREATE TABLE construction_catalog (
    construction_id INTEGER NOT NULL REFERENCES construction (id),
    catalog_id      INTEGER NOT NULL,
    pos             INTEGER NOT NULL,
    PRIMARY KEY (construction_id, catalog_id)
);

-- layers from pos 1 on; width m; cons_id: system construction the layer belongs to, 0 for none
CREATE TABLE construction_layer (
    construction_id INTEGER NOT NULL REFERENCES construction (id),
    pos             INTEGER NOT NULL,
    material_id     INTEGER NOT NULL,
    width           REAL NOT NULL,
    cons_id         INTEGER NOT NULL DEFAULT 0,
    PRIMARY KEY (construction_id, pos)
);

CREATE TABLE construction_name (
    construction_id INTEGER NOT NULL REFERENCES construction (id),
    language_id     INTEGER NOT NULL,
    name            TEXT NOT NULL,
    PRIMARY KEY (construction_id, language_id)
);

-- name: a translation key, the text itself when the bundle lacks it
CREATE TABLE absorption_emission (
    id         INTEGER PRIMARY KEY,
    sort_id    INTEGER NOT NULL,
    name       TEXT NOT NULL,
    absorption REAL NOT NULL,
    emission   REAL NOT NULL
);

-- side: 1 exterior, 2 interior; sd m, perm = 3.49567847 / sd
CREATE TABLE surface_sd (
    id      INTEGER PRIMARY KEY,
    sort_id INTEGER NOT NULL,
    side    INTEGER NOT NULL CHECK (side IN (1, 2)),
    name    TEXT NOT NULL,
    sd      REAL NOT NULL,
    perm    REAL
);
