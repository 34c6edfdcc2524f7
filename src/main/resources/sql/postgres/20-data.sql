-- Data tables, data columns and factor risk models (PostgreSQL).
-- The directories below describe the data tables that the program creates at run time through the
-- statement.* DDL (model_asset_*, model_factor_*, msc_*, market_currency_*, market_country_*,
-- tir_*, user_dc_md_*): one row per table in data_table_directory, one row per value column in
-- data_column_directory. Needs asset, asset_type, currency, country, tag and unit_type of
-- 10-reference.sql.

-- Encryption of a data column or a factor risk model; names as EncryptionType.getName().
CREATE TABLE encryption_type (
    encryption_type_id serial PRIMARY KEY,
    name varchar(64) NOT NULL UNIQUE,
    description varchar(255)
);

INSERT INTO encryption_type (name, description) VALUES
    ('None', 'Not encrypted'),
    ('Hide Value', 'Encrypt value'),
    ('Hide Value and Membership', 'Encrypt value and membership');

-- Kinds of data table; names as DataTableType. A new table of a kind is started when the current
-- one holds max_number_of_columns data columns.
CREATE TABLE data_table_type (
    data_table_type_id serial PRIMARY KEY,
    name varchar(64) NOT NULL UNIQUE,
    description varchar(255),
    max_number_of_columns integer NOT NULL
);

INSERT INTO data_table_type (name, description, max_number_of_columns) VALUES
    ('MODEL_ASSET', 'Asset level data of a risk model', 400),
    ('MODEL_FACTOR', 'Factor level data of a risk model (factor covariances)', 400),
    ('MARKET_ASSET', 'Asset level data of market type', 400),
    ('MARKET_CURRENCY', 'Currency level data', 400),
    ('USER_ASSET', 'Asset level data of user type', 400),
    ('TASK_INSTANCE_RESULT_SUMMARY', 'Task instance result summary level data', 400),
    ('TASK_INSTANCE_RESULT_ENTITY', 'Task instance result entity level data', 400),
    ('TASK_INSTANCE_RESULT_ASSET', 'Task instance result asset level data', 400),
    ('TASK_INSTANCE_RESULT_COMPOSITE_ASSET', 'Task instance result composite asset level data', 400),
    ('MODEL_SPECIFIC_COVARIANCE', 'Specific covariances between assets of a risk model', 400),
    ('MARKET_COUNTRY', 'Country attribute data', 400),
    ('BENCHMARK_ASSET', 'Asset level data of benchmark type', 400),
    ('CLASSIFICATION_ASSET', 'Asset level data of classification type', 400),
    ('COMPOSITE_CONST_ASSET', 'Asset level data of composite constituents type', 400),
    ('IDENTIFIER_ASSET', 'Asset level data of identifier type', 400),
    ('DATA_COLUMN_METADATA', 'Dated metadata of data columns', 400),
    ('FUTURE_ASSET', 'Asset level data of future type', 400);

-- Current table index per table type and suffix (suffix null for the types without one).
CREATE TABLE data_table_indexes (
    data_table_type_id integer NOT NULL REFERENCES data_table_type,
    suffix varchar(255),
    table_index integer NOT NULL DEFAULT 0
);

CREATE UNIQUE INDEX data_table_indexes_type_suffix ON data_table_indexes (data_table_type_id, coalesce(suffix, ''));

CREATE TABLE data_table_directory (
    data_table_id serial PRIMARY KEY,
    table_name varchar(63) NOT NULL UNIQUE,
    table_display_name varchar(255) NOT NULL UNIQUE,
    data_table_type_id integer NOT NULL REFERENCES data_table_type,
    last_updated timestamp NOT NULL DEFAULT clock_timestamp(),
    last_modified_by varchar(128)
);

-- A value column of a data table; currency_column_name names its currency id column, if any.
CREATE TABLE data_column_directory (
    data_column_id serial PRIMARY KEY,
    data_table_id integer NOT NULL REFERENCES data_table_directory,
    column_name varchar(63) NOT NULL UNIQUE,
    column_display_name varchar(255) NOT NULL,
    column_description varchar(1024),
    unit_type_id integer NOT NULL REFERENCES unit_type,
    encryption_type_id integer NOT NULL REFERENCES encryption_type,
    currency_column_name varchar(63),
    is_sparse boolean NOT NULL DEFAULT false,
    last_updated timestamp NOT NULL DEFAULT clock_timestamp(),
    last_modified_by varchar(128)
);

-- Display names are unique ignoring case: the lookups by display name compare them upper-cased.
CREATE UNIQUE INDEX data_column_directory_display_name ON data_column_directory (upper(column_display_name));
CREATE INDEX data_column_directory_table ON data_column_directory (data_table_id);

-- The dates on which a data column holds data.
CREATE TABLE data_column_occurrence (
    data_column_id integer NOT NULL REFERENCES data_column_directory,
    dt date NOT NULL,
    PRIMARY KEY (data_column_id, dt)
);

CREATE INDEX data_column_occurrence_dt ON data_column_occurrence (dt);

CREATE TABLE data_column_tag (
    data_column_id integer NOT NULL REFERENCES data_column_directory,
    tag_id integer NOT NULL REFERENCES tag,
    PRIMARY KEY (data_column_id, tag_id)
);

-- Factor risk models; data_column_id is the column of the model's specific risk.
CREATE TABLE model_directory (
    model_id serial PRIMARY KEY,
    name varchar(255) NOT NULL UNIQUE,
    description varchar(1024),
    encryption_type_id integer NOT NULL REFERENCES encryption_type,
    data_column_id integer REFERENCES data_column_directory,
    last_updated timestamp NOT NULL DEFAULT clock_timestamp(),
    last_modified_by varchar(128)
);

-- The dates of a model; currency_id is its base currency.
CREATE TABLE model_occurrence (
    model_id integer NOT NULL REFERENCES model_directory,
    dt date NOT NULL,
    currency_id integer REFERENCES currency,
    has_exposures boolean,
    has_returns boolean,
    has_risk boolean,
    PRIMARY KEY (model_id, dt)
);

CREATE TABLE model_tag (
    model_id integer NOT NULL REFERENCES model_directory,
    tag_id integer NOT NULL REFERENCES tag,
    PRIMARY KEY (model_id, tag_id)
);

-- Factors of a model; name_key is the upper-cased name, data_column_id the exposure column.
CREATE TABLE factor (
    factor_id serial PRIMARY KEY,
    model_id integer NOT NULL REFERENCES model_directory,
    name varchar(255) NOT NULL,
    name_key varchar(255) NOT NULL,
    description varchar(1024),
    data_column_id integer REFERENCES data_column_directory,
    UNIQUE (model_id, name)
);

CREATE INDEX factor_name ON factor (name);

-- The dates of a factor; data_column_id_date is the date of its exposure data.
CREATE TABLE factor_occurrence (
    factor_id integer NOT NULL REFERENCES factor,
    dt date NOT NULL,
    data_column_id_date date,
    PRIMARY KEY (factor_id, dt)
);

-- Sets the comment of a data table created at run time (statement.create*Table).
CREATE FUNCTION set_table_comment(table_name text, table_comment text) RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
    EXECUTE format('COMMENT ON TABLE %I IS %L', table_name, table_comment);
END
$$;
