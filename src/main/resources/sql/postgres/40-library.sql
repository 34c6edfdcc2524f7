-- Tables of the data-access classes that stood only in 002_teltavo: users, groups, roles and
-- permission types; task events; optimisation strategies with their objectives, constraints and local
-- universe; model families and their trading dates; last known identifiers; future assets; column aliases;
-- classification builders; task dependencies and run info; cache generations; the schema version.
-- Applied after 10-reference.sql (asset) and 30-tasks-reports.sql (task_instance).

-- The schema version that com.teltavo.datacontroller.model.ApiSchemaVersion must match; one row, dummy = 0.
CREATE TABLE schema_version (
    dummy integer NOT NULL DEFAULT 0 PRIMARY KEY CHECK (dummy = 0),
    major integer NOT NULL,
    minor integer NOT NULL,
    revision integer NOT NULL
);
INSERT INTO schema_version (dummy, major, minor, revision) VALUES (0, 1, 0, 0);

-- The database settings the program relies on, checked by DataSourceValidatorImpl: one row per
-- setting that is wrong, with the reason.
CREATE FUNCTION validateDBSettings() RETURNS TABLE (setting text, message text) AS $$
    SELECT s.name::text, 'is ' || s.setting || ', must be ' || s.expected
    FROM (SELECT name, setting, CASE name WHEN 'server_encoding' THEN 'UTF8' ELSE 'on' END AS expected
          FROM pg_settings WHERE name IN ('server_encoding', 'standard_conforming_strings')) s
    WHERE s.setting <> s.expected
$$ LANGUAGE sql STABLE;

-- Users, groups, roles, permission types ------------------------------------------------------------------

CREATE TABLE role (
    role_id serial PRIMARY KEY,
    name varchar(255) NOT NULL UNIQUE,
    description varchar(1000)
);

CREATE TABLE groups (
    group_id serial PRIMARY KEY,
    name varchar(255) NOT NULL UNIQUE,
    description varchar(1000)
);

CREATE TABLE permission_type (
    permission_type_id serial PRIMARY KEY,
    name varchar(255) NOT NULL UNIQUE,
    description varchar(1000)
);

-- A role in use by a user cannot be deleted; deleting a group clears it as default sharing group.
CREATE TABLE users (
    user_id serial PRIMARY KEY,
    username varchar(255) NOT NULL UNIQUE,
    password varchar(255),
    active boolean NOT NULL DEFAULT true,
    default_sharing_group_id integer REFERENCES groups (group_id) ON DELETE SET NULL,
    role_id integer REFERENCES role (role_id)
);

-- Membership goes with the user and with the group.
CREATE TABLE user_group (
    user_id integer NOT NULL REFERENCES users (user_id) ON DELETE CASCADE,
    group_id integer NOT NULL REFERENCES groups (group_id) ON DELETE CASCADE,
    PRIMARY KEY (user_id, group_id)
);

-- Events of task instances ---------------------------------------------------------------------------------

-- Names of com.teltavo.event.EventType and EventPriority.
CREATE TABLE event_type (
    event_type_id serial PRIMARY KEY,
    name varchar(255) NOT NULL UNIQUE,
    description varchar(1000)
);
INSERT INTO event_type (name) VALUES
    ('STARTED'), ('COMPLETED'), ('GENERAL'), ('PROGRESS'), ('CANCEL'), ('VALIDATION'), ('CHAIN_STARTED'),
    ('CHAIN_COMPLETED'), ('CHAIN_GENERAL'), ('CHAIN_PROGRESS'), ('CHAIN_CANCEL'), ('ASSET_RESOLUTION'),
    ('TASK_COMPLETED');

CREATE TABLE event_priority (
    event_priority_id serial PRIMARY KEY,
    name varchar(255) NOT NULL UNIQUE,
    description varchar(1000)
);
INSERT INTO event_priority (name) VALUES ('INFO'), ('WARNING'), ('DEBUG'), ('ERROR');

-- Events go with their task instance; a type or priority in use cannot be deleted.
CREATE TABLE task_instance_event (
    task_instance_event_id serial PRIMARY KEY,
    task_instance_id integer NOT NULL REFERENCES task_instance (task_instance_id) ON DELETE CASCADE,
    event_date_time timestamp NOT NULL,
    event_priority_id integer NOT NULL REFERENCES event_priority (event_priority_id),
    event_type_id integer NOT NULL REFERENCES event_type (event_type_id),
    command_name varchar(255),
    message text,
    current_iteration integer NOT NULL DEFAULT 0,
    total_iterations integer NOT NULL DEFAULT 0
);
CREATE INDEX task_instance_event_task_instance_idx ON task_instance_event (task_instance_id, event_date_time);

-- Objects with an owner, a sharing group and a permission type (BaseAuthorizationDTO) -----------------------

-- A user who owns objects cannot be deleted.
CREATE TABLE stress_test_events (
    event_id serial PRIMARY KEY,
    event_name varchar(255) NOT NULL UNIQUE,
    description varchar(1000),
    owner_user_id integer REFERENCES users (user_id),
    group_id integer REFERENCES groups (group_id) ON DELETE SET NULL,
    permission_type_id integer REFERENCES permission_type (permission_type_id)
);

CREATE TABLE model_family (
    model_family_id serial PRIMARY KEY,
    model_family_name varchar(255) NOT NULL UNIQUE,
    description varchar(1000),
    owner_user_id integer REFERENCES users (user_id),
    group_id integer REFERENCES groups (group_id) ON DELETE SET NULL,
    permission_type_id integer REFERENCES permission_type (permission_type_id)
);

CREATE TABLE model_family_trading_dates (
    model_family_id integer NOT NULL REFERENCES model_family (model_family_id) ON DELETE CASCADE,
    dt date NOT NULL,
    PRIMARY KEY (model_family_id, dt)
);

-- Optimisation strategies: everything below a strategy refers to it by name, follows a rename and goes
-- with it on delete.
CREATE TABLE strategy (
    strategy_id serial PRIMARY KEY,
    name varchar(255) NOT NULL UNIQUE,
    description varchar(1000),
    strategy_date date,
    allow_grandfathering boolean,
    allow_shorting boolean,
    allow_crossover boolean,
    ignore_round_lots boolean,
    ignore_compliance boolean,
    constraint_hierarchy boolean,
    owner_user_id integer REFERENCES users (user_id),
    group_id integer REFERENCES groups (group_id) ON DELETE SET NULL,
    permission_type_id integer REFERENCES permission_type (permission_type_id)
);

CREATE TABLE local_universe (
    strategy_name varchar(255) NOT NULL REFERENCES strategy (name) ON UPDATE CASCADE ON DELETE CASCADE,
    element_position integer NOT NULL,
    element_type varchar(255),
    element_name varchar(255),
    element_action varchar(255),
    PRIMARY KEY (strategy_name, element_position)
);

CREATE TABLE objective (
    strategy_name varchar(255) NOT NULL REFERENCES strategy (name) ON UPDATE CASCADE ON DELETE CASCADE,
    objective_name varchar(255) NOT NULL,
    PRIMARY KEY (strategy_name, objective_name)
);

CREATE TABLE objective_term (
    strategy_name varchar(255) NOT NULL REFERENCES strategy (name) ON UPDATE CASCADE ON DELETE CASCADE,
    objective_term_name varchar(255) NOT NULL,
    objective_term_type varchar(255),
    PRIMARY KEY (strategy_name, objective_term_name)
);

CREATE TABLE objective_term_data (
    strategy_name varchar(255) NOT NULL,
    objective_term_name varchar(255) NOT NULL,
    FOREIGN KEY (strategy_name, objective_term_name) REFERENCES objective_term (strategy_name, objective_term_name)
        ON UPDATE CASCADE ON DELETE CASCADE
);

CREATE TABLE objective_term_in_objective (
    strategy_name varchar(255) NOT NULL,
    objective_name varchar(255) NOT NULL,
    objective_term_name varchar(255) NOT NULL,
    weight double precision,
    objective_term_position integer,
    PRIMARY KEY (strategy_name, objective_name, objective_term_name),
    FOREIGN KEY (strategy_name, objective_name) REFERENCES objective (strategy_name, objective_name)
        ON UPDATE CASCADE ON DELETE CASCADE,
    FOREIGN KEY (strategy_name, objective_term_name) REFERENCES objective_term (strategy_name, objective_term_name)
        ON UPDATE CASCADE ON DELETE CASCADE
);

CREATE TABLE strategy_constraint (
    strategy_name varchar(255) NOT NULL REFERENCES strategy (name) ON UPDATE CASCADE ON DELETE CASCADE,
    constraint_name varchar(255) NOT NULL,
    constraint_type_name varchar(255),
    constraint_position integer,
    hierarchy_priority integer,
    PRIMARY KEY (strategy_name, constraint_name)
);

CREATE TABLE constraint_data (
    strategy_name varchar(255) NOT NULL,
    constraint_name varchar(255) NOT NULL,
    FOREIGN KEY (strategy_name, constraint_name) REFERENCES strategy_constraint (strategy_name, constraint_name)
        ON UPDATE CASCADE ON DELETE CASCADE
);

CREATE TABLE constraint_selection (
    strategy_name varchar(255) NOT NULL,
    constraint_name varchar(255) NOT NULL,
    element_type varchar(255),
    element_name varchar(255),
    multiplier double precision,
    minimum double precision,
    maximum double precision,
    min_element_type varchar(255),
    min_element_name varchar(255),
    max_element_type varchar(255),
    max_element_name varchar(255),
    penalty double precision,
    max_violation double precision,
    element_position integer,
    FOREIGN KEY (strategy_name, constraint_name) REFERENCES strategy_constraint (strategy_name, constraint_name)
        ON UPDATE CASCADE ON DELETE CASCADE
);

-- Assets ---------------------------------------------------------------------------------------------------

-- The date up to which the identifiers of an asset are known; goes with the asset.
CREATE TABLE last_known_identifier (
    asset_id integer PRIMARY KEY REFERENCES asset (asset_id) ON DELETE CASCADE,
    dt date NOT NULL
);

-- What a future asset stands for; goes with the asset.
CREATE TABLE future_asset (
    asset_id integer PRIMARY KEY REFERENCES asset (asset_id) ON DELETE CASCADE,
    bm_representing_futures varchar(255),
    comp_asset_representing_futures varchar(255),
    comp_asset_composition_attribute_name varchar(255)
);

-- Columns and classifications ------------------------------------------------------------------------------

-- From its date on, a column (by display name) stands for another column as of the alias date.
CREATE TABLE data_column_alias (
    column_display_name varchar(255) NOT NULL,
    dt date NOT NULL,
    alias_column_display_name varchar(255) NOT NULL,
    alias_date date,
    PRIMARY KEY (column_display_name, dt)
);
CREATE INDEX data_column_alias_alias_idx ON data_column_alias (alias_column_display_name, alias_date);

-- The node tree from which a classification is built; a root node has no parent.
CREATE TABLE classification_builder (
    classification_name varchar(255) NOT NULL,
    node_name varchar(255) NOT NULL,
    parent_node_name varchar(255),
    level varchar(255),
    column_display_name varchar(255)
);
CREATE UNIQUE INDEX classification_builder_key ON classification_builder
    (classification_name, node_name, coalesce(parent_node_name, ''));

-- Tasks ----------------------------------------------------------------------------------------------------

-- Which task (by name and type) runs after which.
CREATE TABLE task_dependencies (
    parent_name varchar(255) NOT NULL,
    parent_type_name varchar(255) NOT NULL,
    child_name varchar(255) NOT NULL,
    child_type_name varchar(255) NOT NULL,
    PRIMARY KEY (parent_name, parent_type_name, child_name, child_type_name)
);

-- Where and when a task (by name and type) runs.
CREATE TABLE task_run_info (
    task_name varchar(255) NOT NULL,
    type_name varchar(255) NOT NULL,
    preferred_node_name varchar(255),
    schedule varchar(1000),
    PRIMARY KEY (task_name, type_name)
);

-- Caches ---------------------------------------------------------------------------------------------------

-- The generation (time of the last change) of a named cache.
CREATE TABLE cache_generations (
    name varchar(255) PRIMARY KEY,
    last_updated timestamp NOT NULL DEFAULT now(),
    last_modified_by varchar(255)
);
