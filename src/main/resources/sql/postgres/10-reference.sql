-- Reference data, assets, accounts, portfolios and classifications (PostgreSQL).
-- Applied first, into an empty schema; later scripts may reference these tables.
-- Delete rules: link and detail rows go with the row they belong to (ON DELETE CASCADE);
-- a row that other rows point at as a type, a source or a currency is refused (plain FK).

-- ---------------------------------------------------------------------------------------------
-- Plain reference tables
-- ---------------------------------------------------------------------------------------------

-- Unit types of data columns: the SQL type of a new column comes from here (statement.addColumn).
CREATE TABLE unit_type (
    unit_type_id            SERIAL PRIMARY KEY,
    name                    VARCHAR(255) NOT NULL UNIQUE,
    description             TEXT,
    java_data_type          VARCHAR(255),
    sql_data_type           VARCHAR(255) NOT NULL,
    sql_encrypted_data_type VARCHAR(255)
);

-- The names of model.UnitType. Encrypted doubles are stored as longs and encrypted strings as
-- bytes; currency values are not encrypted.
INSERT INTO unit_type (name, description, java_data_type, sql_data_type, sql_encrypted_data_type) VALUES
    ('NUMBER',   'Number',   'java.lang.Double',                         'DOUBLE PRECISION', 'BIGINT'),
    ('SHARES',   'Shares',   'java.lang.Double',                         'DOUBLE PRECISION', 'BIGINT'),
    ('PRICE',    'Price',    'com.teltavo.model.currency.CurrencyValue', 'DOUBLE PRECISION', NULL),
    ('CURRENCY', 'Currency', 'com.teltavo.model.currency.CurrencyValue', 'DOUBLE PRECISION', NULL),
    ('TEXT',     'Text',     'java.lang.String',                         'TEXT',             'BYTEA');

CREATE TABLE currency (
    currency_id SERIAL PRIMARY KEY,
    iso_code    VARCHAR(255) NOT NULL UNIQUE,
    description TEXT,
    start_date  DATE,
    end_date    DATE
);

CREATE TABLE country (
    country_id        SERIAL PRIMARY KEY,
    iso_country_code2 VARCHAR(255) NOT NULL UNIQUE,
    iso_country_code3 VARCHAR(255) UNIQUE,
    description       TEXT,
    gmt_offset        DOUBLE PRECISION
);

-- Tag names match without regard to case, as model.Tag compares them.
CREATE TABLE tag (
    tag_id      SERIAL PRIMARY KEY,
    name        VARCHAR(255) NOT NULL,
    description TEXT
);

CREATE UNIQUE INDEX tag_name_key ON tag (lower(name));

CREATE TABLE entity (
    entity_id   SERIAL PRIMARY KEY,
    entity_name VARCHAR(255) NOT NULL UNIQUE,
    description TEXT
);

-- Users whose name prefixes user-defined attributes ("user.attribute").
CREATE TABLE app_user (
    app_user_id SERIAL PRIMARY KEY,
    username    VARCHAR(255) NOT NULL UNIQUE
);

-- A single row: the name and description of the primary symbol that identifies assets.
CREATE TABLE primary_symbol (
    name        VARCHAR(255),
    description TEXT
);

-- ---------------------------------------------------------------------------------------------
-- Assets
-- ---------------------------------------------------------------------------------------------

CREATE TABLE asset_type (
    asset_type_id SERIAL PRIMARY KEY,
    name          VARCHAR(255) NOT NULL UNIQUE,
    description   TEXT
);

-- The names of datacontroller.enums.AssetType, as AssetUtil.getAssetType spells them.
INSERT INTO asset_type (name, description) VALUES
    ('CASH',      'Cash asset'),
    ('SIMPLE',    'Simple asset'),
    ('COMPOSITE', 'Composite asset, made of the constituents held in an attribute');

CREATE TABLE asset (
    asset_id       SERIAL PRIMARY KEY,
    primary_symbol VARCHAR(255) NOT NULL UNIQUE,
    asset_type_id  INTEGER NOT NULL REFERENCES asset_type (asset_type_id),
    start_date     DATE,
    end_date       DATE
);

CREATE INDEX asset_asset_type_id_idx ON asset (asset_type_id);

-- The attribute holding the constituents of a composite asset, by its display name.
CREATE TABLE composite_asset (
    asset_id                         INTEGER PRIMARY KEY REFERENCES asset (asset_id) ON DELETE CASCADE,
    constituents_column_display_name VARCHAR(255) NOT NULL
);

-- Type, subtype and data are scrambled text when encrypted is true.
CREATE TABLE corporate_action (
    asset_id                 INTEGER NOT NULL REFERENCES asset (asset_id) ON DELETE CASCADE,
    dt                       DATE NOT NULL,
    sequence_number          INTEGER NOT NULL,
    corporate_action_type    TEXT NOT NULL,
    corporate_action_subtype TEXT,
    corporate_action_data    TEXT,
    encrypted                BOOLEAN NOT NULL DEFAULT FALSE,
    PRIMARY KEY (asset_id, dt, sequence_number)
);

CREATE INDEX corporate_action_dt_idx ON corporate_action (dt);

-- ---------------------------------------------------------------------------------------------
-- Accounts and portfolios
-- ---------------------------------------------------------------------------------------------

CREATE TABLE account (
    account_id  SERIAL PRIMARY KEY,
    name        VARCHAR(255) NOT NULL UNIQUE,
    description TEXT
);

-- A portfolio's type is the name of the unit type of its holdings (model.UnitType): weight-based
-- portfolios hold NUMBER, share-based SHARES, currency-based CURRENCY.
CREATE TABLE portfolio_type (
    portfolio_type_id SERIAL PRIMARY KEY,
    name              VARCHAR(255) NOT NULL UNIQUE,
    description       TEXT
);

INSERT INTO portfolio_type (name, description) VALUES
    ('NUMBER',   'Weight-based portfolio'),
    ('SHARES',   'Share-based portfolio'),
    ('CURRENCY', 'Currency-based portfolio');

-- The names of model.account.ReferenceValueType.
CREATE TABLE portfolio_ref_value_type (
    portfolio_ref_value_type_id SERIAL PRIMARY KEY,
    name                        VARCHAR(255) NOT NULL UNIQUE,
    description                 TEXT
);

INSERT INTO portfolio_ref_value_type (name, description) VALUES
    ('Net Value',      'Net Value of the Portfolio Holdings'),
    ('Absolute Value', 'Absolute Value of the Portfolio Holdings'),
    ('Long Value',     'Long Value of the Portfolio Holdings'),
    ('Short Value',    'Short Value of the Portfolio Holdings');

-- The holdings themselves are an attribute, named by holdings_column_display_name.
CREATE TABLE portfolio (
    portfolio_id                 SERIAL PRIMARY KEY,
    name                         VARCHAR(255) NOT NULL UNIQUE,
    description                  TEXT,
    portfolio_type_id            INTEGER NOT NULL REFERENCES portfolio_type (portfolio_type_id),
    portfolio_ref_value_type_id  INTEGER REFERENCES portfolio_ref_value_type (portfolio_ref_value_type_id),
    holdings_column_display_name VARCHAR(255)
);

-- One row per date a portfolio is held on, with its specific reference value if any.
CREATE TABLE portfolio_data (
    portfolio_id                   INTEGER NOT NULL REFERENCES portfolio (portfolio_id) ON DELETE CASCADE,
    portfolio_date                 DATE NOT NULL,
    portfolio_ref_size_value       DOUBLE PRECISION,
    portfolio_ref_size_currency_id INTEGER REFERENCES currency (currency_id),
    PRIMARY KEY (portfolio_id, portfolio_date)
);

CREATE INDEX portfolio_data_portfolio_date_idx ON portfolio_data (portfolio_date);

-- Name/value pairs; a name may repeat.
CREATE TABLE portfolio_defaults (
    portfolio_id INTEGER NOT NULL REFERENCES portfolio (portfolio_id) ON DELETE CASCADE,
    param_name   VARCHAR(255) NOT NULL,
    param_value  TEXT
);

CREATE INDEX portfolio_defaults_portfolio_id_idx ON portfolio_defaults (portfolio_id);

CREATE TABLE portfolio_tag (
    portfolio_id INTEGER NOT NULL REFERENCES portfolio (portfolio_id) ON DELETE CASCADE,
    tag_id       INTEGER NOT NULL REFERENCES tag (tag_id) ON DELETE CASCADE,
    PRIMARY KEY (portfolio_id, tag_id)
);

CREATE TABLE account_portfolio (
    account_id   INTEGER NOT NULL REFERENCES account (account_id) ON DELETE CASCADE,
    portfolio_id INTEGER NOT NULL REFERENCES portfolio (portfolio_id) ON DELETE CASCADE,
    PRIMARY KEY (account_id, portfolio_id)
);

CREATE TABLE account_tag (
    account_id INTEGER NOT NULL REFERENCES account (account_id) ON DELETE CASCADE,
    tag_id     INTEGER NOT NULL REFERENCES tag (tag_id) ON DELETE CASCADE,
    PRIMARY KEY (account_id, tag_id)
);

-- ---------------------------------------------------------------------------------------------
-- Classification schemes
-- ---------------------------------------------------------------------------------------------

CREATE TABLE classification_scheme (
    classification_scheme_id SERIAL PRIMARY KEY,
    name                     VARCHAR(255) NOT NULL UNIQUE,
    description              TEXT
);

-- A scheme as of a date; its nodes, hierarchy and levels hang off it.
CREATE TABLE classification_scheme_occurrence (
    classification_scheme_id   INTEGER NOT NULL REFERENCES classification_scheme (classification_scheme_id) ON DELETE CASCADE,
    classification_scheme_date DATE NOT NULL,
    PRIMARY KEY (classification_scheme_id, classification_scheme_date)
);

CREATE TABLE classification_node (
    node_id                    SERIAL PRIMARY KEY,
    classification_scheme_id   INTEGER NOT NULL,
    classification_scheme_date DATE NOT NULL,
    name                       VARCHAR(255) NOT NULL,
    description                TEXT,
    code                       VARCHAR(255),
    is_leaf                    CHAR(1) NOT NULL,
    FOREIGN KEY (classification_scheme_id, classification_scheme_date)
        REFERENCES classification_scheme_occurrence (classification_scheme_id, classification_scheme_date) ON DELETE CASCADE
);

CREATE INDEX classification_node_occurrence_idx ON classification_node (classification_scheme_id, classification_scheme_date);

-- Parent to child links with the child's weight.
CREATE TABLE classification_hierarchy (
    classification_scheme_id   INTEGER NOT NULL,
    classification_scheme_date DATE NOT NULL,
    parent_id                  INTEGER NOT NULL REFERENCES classification_node (node_id) ON DELETE CASCADE,
    child_id                   INTEGER NOT NULL REFERENCES classification_node (node_id) ON DELETE CASCADE,
    weight                     DOUBLE PRECISION,
    PRIMARY KEY (parent_id, child_id),
    FOREIGN KEY (classification_scheme_id, classification_scheme_date)
        REFERENCES classification_scheme_occurrence (classification_scheme_id, classification_scheme_date) ON DELETE CASCADE
);

CREATE INDEX classification_hierarchy_occurrence_idx ON classification_hierarchy (classification_scheme_id, classification_scheme_date);

-- Level 0 is the root level ("All").
CREATE TABLE classification_scheme_level (
    classification_scheme_id   INTEGER NOT NULL,
    classification_scheme_date DATE NOT NULL,
    level                      INTEGER NOT NULL,
    level_name                 VARCHAR(255) NOT NULL,
    PRIMARY KEY (classification_scheme_id, classification_scheme_date, level),
    FOREIGN KEY (classification_scheme_id, classification_scheme_date)
        REFERENCES classification_scheme_occurrence (classification_scheme_id, classification_scheme_date) ON DELETE CASCADE
);

CREATE TABLE classification_scheme_tag (
    classification_scheme_id INTEGER NOT NULL REFERENCES classification_scheme (classification_scheme_id) ON DELETE CASCADE,
    tag_id                   INTEGER NOT NULL REFERENCES tag (tag_id) ON DELETE CASCADE,
    PRIMARY KEY (classification_scheme_id, tag_id)
);

-- ---------------------------------------------------------------------------------------------
-- Classifications
-- ---------------------------------------------------------------------------------------------

-- The names of dataaccess.enums.ClassificationType.
CREATE TABLE classification_type (
    classification_type_id SERIAL PRIMARY KEY,
    name                   VARCHAR(255) NOT NULL UNIQUE,
    description            TEXT
);

INSERT INTO classification_type (name, description) VALUES
    ('SIMPLE',     'Classification stored per date, with a scheme and constituent attributes'),
    ('BUCKETIZED', 'Classification built on read by bucketing the values of a source attribute'),
    ('COMBINED',   'Classification built on read by combining levels of source classifications');

CREATE TABLE classification (
    classification_id      SERIAL PRIMARY KEY,
    name                   VARCHAR(255) NOT NULL UNIQUE,
    description            TEXT,
    classification_type_id INTEGER NOT NULL REFERENCES classification_type (classification_type_id)
);

-- A simple classification as of a date and the scheme occurrence it uses. The scheme link is
-- checked at commit, since a delete in one transaction removes the scheme before the occurrence;
-- a scheme occurrence still used at commit is refused.
CREATE TABLE classification_occurrence (
    classification_id          INTEGER NOT NULL REFERENCES classification (classification_id) ON DELETE CASCADE,
    classification_date        DATE NOT NULL,
    classification_scheme_id   INTEGER NOT NULL,
    classification_scheme_date DATE NOT NULL,
    PRIMARY KEY (classification_id, classification_date),
    FOREIGN KEY (classification_scheme_id, classification_scheme_date)
        REFERENCES classification_scheme_occurrence (classification_scheme_id, classification_scheme_date)
        DEFERRABLE INITIALLY DEFERRED
);

CREATE INDEX classification_occurrence_scheme_idx ON classification_occurrence (classification_scheme_id, classification_scheme_date);

-- The attribute (by display name) that holds the members of a leaf node on a date.
CREATE TABLE classification_constituent (
    classification_id INTEGER NOT NULL,
    dt                DATE NOT NULL,
    node_name         VARCHAR(255) NOT NULL,
    attribute_name    VARCHAR(255) NOT NULL,
    PRIMARY KEY (classification_id, dt, node_name),
    FOREIGN KEY (classification_id, dt)
        REFERENCES classification_occurrence (classification_id, classification_date) ON DELETE CASCADE
);

CREATE TABLE classification_tag (
    classification_id INTEGER NOT NULL REFERENCES classification (classification_id) ON DELETE CASCADE,
    tag_id            INTEGER NOT NULL REFERENCES tag (tag_id) ON DELETE CASCADE,
    PRIMARY KEY (classification_id, tag_id)
);

-- The source classifications and levels of a combined classification, in position order.
CREATE TABLE combined_classification (
    classification_id                INTEGER NOT NULL REFERENCES classification (classification_id) ON DELETE CASCADE,
    position_id                      INTEGER NOT NULL,
    source_classification_id         INTEGER NOT NULL REFERENCES classification (classification_id),
    source_classification_level_name VARCHAR(255) NOT NULL,
    PRIMARY KEY (classification_id, position_id)
);

-- The names of model.classification.BucketizerRule.
CREATE TABLE bucketizer_rule (
    bucketizer_rule_id SERIAL PRIMARY KEY,
    name               VARCHAR(255) NOT NULL UNIQUE,
    description        TEXT
);

INSERT INTO bucketizer_rule (name, description) VALUES
    ('EQUAL',  'Buckets of equal size'),
    ('CUTOFF', 'Buckets bounded by cut-off values'),
    ('UNIQUE', 'One bucket per distinct value');

-- The base currency is an ISO code: it may be one the currency table does not hold yet.
CREATE TABLE bucketized_classification (
    classification_id                 INTEGER PRIMARY KEY REFERENCES classification (classification_id) ON DELETE CASCADE,
    bucketizer_rule_id                INTEGER NOT NULL REFERENCES bucketizer_rule (bucketizer_rule_id),
    source_column_display_name        VARCHAR(255) NOT NULL,
    name_prefix                       VARCHAR(255),
    base_currency                     VARCHAR(255),
    exchange_rate_column_display_name VARCHAR(255)
);

-- Buckets in position order; the last bucket of a CUTOFF rule has no cut-off value.
CREATE TABLE bucket_details (
    classification_id  INTEGER NOT NULL REFERENCES classification (classification_id) ON DELETE CASCADE,
    bucket_position_id INTEGER NOT NULL,
    bucket_name        VARCHAR(255) NOT NULL,
    cut_off_value      DOUBLE PRECISION,
    PRIMARY KEY (classification_id, bucket_position_id)
);
