-- Sample content of the system database (see system-schema.sql) that MDB writes into a new system database file
-- when none lies at the configured path. Just what the material and construction windows need.
-- Language ids: 0 German, 1 English. Catalogue ids: sources = Datasource ids, catalogues >= 16.

INSERT INTO meta (key, value) VALUES ('db_version', 'sample-1');

INSERT INTO source (id, name, info) VALUES
    (1, 'North American Database', 'Materials from North American sources'),
    (2, 'Fraunhofer-IBP', 'Materials measured at the Fraunhofer Institute for Building Physics'),
    (6, 'ThermCalc', 'Materials with thermal properties only');

INSERT INTO mat_catalog (id, source_id, name, sort) VALUES
    (16, 2, 'Bricks', 1),
    (17, 2, 'Insulation materials', 2),
    (18, 2, 'Plasters and renders', 3),
    (19, 1, 'Insulation', 1),
    (20, 6, 'Metals', 1);

INSERT INTO cons_catalog (id, source_id, name, sort) VALUES
    (30, 2, 'External walls', 1);

INSERT INTO catalog_name (kind, id, language_id, name) VALUES
    (0, 1, 0, 'Nordamerikanische Datenbank'),
    (1, 16, 0, 'Ziegel'),
    (1, 17, 0, 'Dämmstoffe'),
    (1, 18, 0, 'Putze'),
    (1, 19, 0, 'Dämmstoffe'),
    (1, 20, 0, 'Metalle'),
    (2, 30, 0, 'Außenwände');

-- a 48x16 and a 24x24 PNG
INSERT INTO manufacturer (id, name, logo) VALUES
    (1, 'Example Boards Ltd.', X'89504E470D0A1A0A0000000D49484452000000300000001001030000006A606EF200000006504C5445FFFFFF0050A039AF2DC20000002049444154785E63604001F67F40241384834AB100650F30FCC52A874F1F2A00002E9A0489DA3CA7EC0000000049454E44AE426082');

-- 1 every function tabulated; 2 moisture storage of a single point; 3 generated functions (u80, uf, A, supplements);
-- 4 a product with manufacturer logo, web link and image; 5 ThermCalc (thermal data only)
INSERT INTO material (id, name, info, color, rho, pi, c, lambda, my, u80, uf, a, lambda_w, lambda_t,
                      is_product, product_info, manufacturer_id, date_insert, date_update, thickness) VALUES
    (1, 'Solid brick', 'Solid clay brick; all seven hygrothermal functions measured and tabulated.', 0xB4502D,
        1900, 0.24, 850, 0.6, 10, 9.5, 190, 0.22, 8, 0.0002, 0, NULL, 0, 1433116800000, 1584230400000,
        '0.115 0.175 0.24 0.365'),
    (2, 'Mineral wool', 'Non-hygroscopic fibrous insulation; the moisture storage function is interpolated.', 0xF0E68C,
        60, 0.95, 850, 0.04, 1.3, -1, -1, -1, -1, -1, 0, NULL, 0, 1433116800000, NULL,
        '0.06 0.1 0.14 0.2'),
    (3, 'Lime plaster (generated)', 'Lime plaster; functions generated from u80, uf, A and the supplements.', 0xE6E1D2,
        1600, 0.3, 850, 0.7, 7, 30, 250, 0.05, 8, 0.0002, 0, NULL, 0, 1433116800000, NULL,
        '0.01 0.015 0.02'),
    (4, 'Calcium silicate board', 'Capillary active interior insulation board.', 0xF5F5F0,
        250, 0.9, 1000, 0.06, 6, 8, 830, 1.0, -1, -1, 1, 'https://www.example.com/products/calcium-silicate-board', 1,
        1433116800000, 1584230400000, '0.03 0.05 0.08'),
    (5, 'Steel', 'Structural steel; thermal properties only.', 0x7F7F7F,
        7800, 0.001, 460, 50, 1000000, -1, -1, -1, -1, -1, 0, NULL, 0, 1433116800000, NULL,
        '0.002 0.005');

INSERT INTO material_catalog (material_id, catalog_id, pos) VALUES
    (1, 16, 1),
    (2, 17, 1),
    (2, 19, 2),
    (3, 18, 1),
    (4, 17, 1),
    (5, 20, 1);

INSERT INTO material_function (material_id, type, generated, mode, x, y) VALUES
    (1, 1, 0, 0, '0 0.5 0.8 0.93 0.98 1', '0 3 9.5 14 25 190'),
    (1, 2, 0, 0, '9.5 100 190', '7.2E-9 1.9E-7 5.1E-6'),
    (1, 3, 0, 0, '9.5 190', '7.2E-10 5.1E-7'),
    (1, 4, 0, 0, '0 95 190', '0.6 0.84 1.08'),
    (1, 5, 0, 0, '0 0.5 1', '10 9.5 8'),
    (1, 6, 0, 0, '-20 10 50', '0.594 0.6 0.608'),
    (1, 7, 0, 0, '-20 0 20 60', '0 17000 34000 68000'),
    (2, 1, 0, 0, '0', '0'),
    (3, 1, 1, 0, '0 0.5 0.8 0.9 0.95 1', '0 8.242 30 58.7 98.28 250'),
    (3, 2, 1, 0, '0 30 250', '1.52E-10 3.48E-10 1.52E-7'),
    (3, 3, 1, 0, '0 30 250', '1.52E-11 3.48E-11 1.52E-8'),
    (3, 4, 1, 0, '0 300', '0.7 1.75'),
    (3, 6, 1, 0, '-20 10 80', '0.694 0.7 0.714'),
    (4, 1, 0, 0, '0 0.5 0.8 1', '0 3 8 830');

INSERT INTO material_name (material_id, language_id, name) VALUES
    (1, 0, 'Vollziegel'),
    (1, 1, 'Solid brick'),
    (2, 0, 'Mineralwolle'),
    (2, 1, 'Mineral wool'),
    (3, 0, 'Kalkputz (generiert)'),
    (3, 1, 'Lime plaster (generated)'),
    (4, 0, 'Calciumsilikat-Platte'),
    (4, 1, 'Calcium silicate board'),
    (5, 0, 'Stahl'),
    (5, 1, 'Steel');

INSERT INTO material_image (id, material_id, name, data, sort) VALUES
    (1, 4, 'calcium-silicate-board.png', X'89504E470D0A1A0A0000000D4948445200000018000000180103000000DAB9AFBB00000006504C5445E6E1D2968C78CCE534260000001349444154785E63604000C6FF481C2440893800BC640401773AAD510000000049454E44AE426082', 1);

-- layers from outside to inside
INSERT INTO construction (id, name, info, date_insert) VALUES
    (1, 'Solid brick wall with exterior insulation', 'Rendered mineral wool on solid brick.', 1433116800000);

INSERT INTO construction_catalog (construction_id, catalog_id, pos) VALUES
    (1, 30, 1);

INSERT INTO construction_layer (construction_id, pos, material_id, width) VALUES
    (1, 1, 3, 0.015),
    (1, 2, 2, 0.12),
    (1, 3, 1, 0.24);

INSERT INTO construction_name (construction_id, language_id, name) VALUES
    (1, 0, 'Vollziegelwand mit Außendämmung'),
    (1, 1, 'Solid brick wall with exterior insulation');

INSERT INTO absorption_emission (id, sort_id, name, absorption, emission) VALUES
    (1, 1, 'Red brick', 0.68, 0.93),
    (2, 2, 'Light plaster', 0.4, 0.9),
    (3, 3, 'Dark paint', 0.85, 0.9);

INSERT INTO surface_sd (id, sort_id, side, name, sd, perm) VALUES
    (1, 1, 1, 'Silicate paint', 0.1, 34.9567847),
    (2, 2, 1, 'Acrylic paint', 0.5, 6.99135694),
    (3, 1, 2, 'Emulsion paint', 0.1, 34.9567847),
    (4, 2, 2, 'Vinyl wallpaper', 2.0, 1.74783924);
