-- Schema of a user database, written by de.syvalio.ext.MDB, the replacement of the native database library
-- de.syvalio.ext.MDB that works over SQLite (sqlite-jdbc). MDB creates it in a new or empty user database file.
-- Columns as in system-schema.sql. Ids are negative: objects from -1 down, catalogues from -2 down (-1 is the
-- user root). meta 'min_id.<table>' keeps the lowest id given out, so ids are not reused after a delete.
-- removed = 1: in the recycle bin; the catalogue links and the parent stay.

CREATE TABLE IF NOT EXISTS meta (
    key   TEXT PRIMARY KEY,
    value TEXT
);

CREATE TABLE IF NOT EXISTS mat_catalog (
    id        INTEGER PRIMARY KEY CHECK (id <= -2),
    parent_id INTEGER NOT NULL,
    name      TEXT NOT NULL,
    removed   INTEGER NOT NULL DEFAULT 0,
    UNIQUE (parent_id, name)
);

CREATE TABLE IF NOT EXISTS cons_catalog (
    id        INTEGER PRIMARY KEY CHECK (id <= -2),
    parent_id INTEGER NOT NULL,
    name      TEXT NOT NULL,
    removed   INTEGER NOT NULL DEFAULT 0,
    UNIQUE (parent_id, name)
);

CREATE TABLE IF NOT EXISTS material (
    id          INTEGER PRIMARY KEY CHECK (id < 0),
    removed     INTEGER NOT NULL DEFAULT 0,
    name        TEXT NOT NULL,
    info        TEXT,
    color       INTEGER,
    rho         REAL NOT NULL,
    pi          REAL NOT NULL,
    c           REAL NOT NULL,
    lambda      REAL NOT NULL,
    my          REAL NOT NULL,
    u80         REAL NOT NULL,
    uf          REAL NOT NULL,
    rh_2        REAL NOT NULL,
    u_2         REAL NOT NULL,
    a           REAL NOT NULL,
    df          REAL NOT NULL,
    lambda_w    REAL NOT NULL,
    lambda_t    REAL NOT NULL,
    lambda_0    REAL NOT NULL,
    ut          REAL NOT NULL,
    date_insert INTEGER,
    date_update INTEGER,
    thickness   TEXT NOT NULL DEFAULT ''
);

-- catalog_id: -1 (user root) or a mat_catalog id
CREATE TABLE IF NOT EXISTS material_catalog (
    material_id INTEGER NOT NULL REFERENCES material (id),
    catalog_id  INTEGER NOT NULL,
    pos         INTEGER NOT NULL,
    PRIMARY KEY (material_id, catalog_id)
);

CREATE TABLE IF NOT EXISTS material_function (
    material_id INTEGER NOT NULL REFERENCES material (id),
    type        INTEGER NOT NULL CHECK (type BETWEEN 1 AND 7),
    generated   INTEGER NOT NULL DEFAULT 0,
    mode        INTEGER NOT NULL DEFAULT 0,
    x           TEXT NOT NULL DEFAULT '',
    y           TEXT NOT NULL DEFAULT '',
    PRIMARY KEY (material_id, type)
);

CREATE TABLE IF NOT EXISTS construction (
    id          INTEGER PRIMARY KEY CHECK (id < 0),
    removed     INTEGER NOT NULL DEFAULT 0,
    name        TEXT NOT NULL,
    info        TEXT,
    rt_value    REAL NOT NULL DEFAULT 0,
    date_insert INTEGER,
    date_update INTEGER
);

-- catalog_id: -1 (user root) or a cons_catalog id
CREATE TABLE IF NOT EXISTS construction_catalog (
    construction_id INTEGER NOT NULL REFERENCES construction (id),
    catalog_id      INTEGER NOT NULL,
    pos             INTEGER NOT NULL,
    PRIMARY KEY (construction_id, catalog_id)
);

-- material_id > 0: a system material, <= 0: a material of this user database
CREATE TABLE IF NOT EXISTS construction_layer (
    construction_id INTEGER NOT NULL REFERENCES construction (id),
    pos             INTEGER NOT NULL,
    material_id     INTEGER NOT NULL,
    width           REAL NOT NULL,
    cons_id         INTEGER NOT NULL DEFAULT 0,
    PRIMARY KEY (construction_id, pos)
);

INSERT OR IGNORE INTO meta (key, value) VALUES ('db_version', 'user-1');
