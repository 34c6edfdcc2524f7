-- Tasks, task instances and their results; PA and RA report tables.
-- Applied after 10-reference.sql and 20-data.sql into the same schema.
-- Task instance result data itself lives in the tir_* data tables that the code creates at run time
-- (data_table_directory, statement.createTaskInstanceResult*Table); they are not created here.

-- Task types, named as model.task.TaskType names its constants
CREATE TABLE task_type (
    task_type_id serial PRIMARY KEY,
    name varchar(100) NOT NULL UNIQUE,
    description varchar(255)
);

-- Task instance statuses, named as model.task.TaskInstanceStatus names its constants
CREATE TABLE task_instance_status (
    task_instance_status_id serial PRIMARY KEY,
    name varchar(100) NOT NULL UNIQUE,
    description varchar(255)
);

-- A task is known by name, type and owner
CREATE TABLE task (
    task_id serial PRIMARY KEY,
    name varchar(255) NOT NULL,
    description varchar(1000),
    task_type_id integer NOT NULL REFERENCES task_type (task_type_id),
    username varchar(100) NOT NULL,
    archive_flag boolean NOT NULL DEFAULT false,
    UNIQUE (name, task_type_id, username)
);

-- Task parameters, one row per value, in parameter position order
CREATE TABLE task_data (
    task_data_id serial PRIMARY KEY,
    task_id integer NOT NULL REFERENCES task (task_id),
    param_name varchar(255) NOT NULL,
    param_value text,
    param_position integer NOT NULL
);
CREATE INDEX task_data_task_id_idx ON task_data (task_id);

-- One run of a task, known by its task and start time
CREATE TABLE task_instance (
    task_instance_id serial PRIMARY KEY,
    task_id integer NOT NULL REFERENCES task (task_id),
    task_instance_status_id integer NOT NULL REFERENCES task_instance_status (task_instance_status_id),
    start_date_time timestamp NOT NULL,
    finish_date_time timestamp,
    lifecycle_id varchar(255),
    UNIQUE (task_id, start_date_time)
);

-- Task instance parameters, one row per value, in parameter position order
CREATE TABLE task_instance_data (
    task_instance_data_id serial PRIMARY KEY,
    task_instance_id integer NOT NULL REFERENCES task_instance (task_instance_id),
    param_name varchar(255) NOT NULL,
    param_value text,
    param_position integer NOT NULL
);
CREATE INDEX task_instance_data_task_instance_id_idx ON task_instance_data (task_instance_id);

-- The result document of a task instance
CREATE TABLE task_instance_result (
    task_instance_id integer PRIMARY KEY REFERENCES task_instance (task_instance_id),
    result_data text
);

-- Report parameters: one row per saved report; every report table below hangs on report_data_id
-- and goes with it when the report is deleted
CREATE TABLE report_parameters (
    report_data_id serial PRIMARY KEY,
    report_date_time timestamp NOT NULL DEFAULT now(),
    start_date date,
    end_date date,
    portfolio_name varchar(255),
    benchmark_name varchar(255),
    risk_model_name varchar(255),
    classification_name varchar(255),
    classification_levels varchar(255),
    number_of_data_roll_forward_days integer,
    price_attribute_name varchar(255),
    returns_attribute_name varchar(255),
    base_currency_code varchar(10),
    include_cash boolean,
    long_or_short varchar(50),
    sampling_frequency varchar(50),
    reporting_frequency varchar(50),
    compute_market_timing boolean,
    long_term_market_return double precision,
    market_portfolio_name varchar(255),
    report_currency_effect boolean,
    beta_attribute_name varchar(255),
    return_scaling varchar(50),
    risk_type varchar(50),
    risk_scaling varchar(50),
    bayesian_half_life double precision,
    number_of_top_bottom_assets integer,
    asset_identifier varchar(255),
    include_interaction_effect boolean,
    alpha_attribute_name varchar(255)
);

-- PA report data

CREATE TABLE pa_report_portfolio_results (
    report_data_id integer PRIMARY KEY REFERENCES report_parameters (report_data_id) ON DELETE CASCADE,
    portfolio_return double precision,
    portfolio_risk double precision,
    portfolio_begin_num_assets integer,
    portfolio_end_num_assets integer,
    benchmark_return double precision,
    benchmark_risk double precision,
    benchmark_begin_num_assets integer,
    benchmark_end_num_assets integer,
    active_return double precision,
    active_risk double precision,
    active_information_ratio double precision,
    active_t_stat double precision,
    active_begin_num_assets integer,
    active_end_num_assets integer,
    overwt_contrib_return double precision,
    overwt_contrib_risk double precision,
    overwt_contrib_ir double precision,
    overwt_contrib_t_stat double precision,
    underwt_contrib_return double precision,
    underwt_contrib_risk double precision,
    underwt_contrib_ir double precision,
    underwt_contrib_t_stat double precision,
    trading_effect double precision,
    factor_contribution double precision,
    specific_return_contribution double precision,
    risk_free_rate double precision,
    outperform_num_assets integer,
    outperform_avg_por_weight double precision,
    underperform_num_assets integer,
    underperform_avg_por_weight double precision,
    pos_rel_contrib_num_assets integer,
    pos_rel_contrib_avg_por_weight double precision,
    neg_rel_contrib_num_assets integer,
    neg_rel_contrib_avg_por_weight double precision
);

-- The list tables keep rows in the order they were saved (row_id)
CREATE TABLE pa_report_asset_contribution_factor (
    row_id serial PRIMARY KEY,
    report_data_id integer NOT NULL REFERENCES report_parameters (report_data_id) ON DELETE CASCADE,
    teltavo_id varchar(255),
    asset_symbol varchar(255),
    name varchar(255),
    industry varchar(255),
    sector varchar(255),
    total_return double precision,
    avg_portfolio_weight double precision,
    avg_benchmark_weight double precision,
    avg_active_weight double precision,
    total_contrib double precision,
    active_contrib double precision,
    market_contrib double precision,
    stock_selection_contrib double precision,
    style_contrib double precision,
    industry_contrib double precision,
    hit_rate double precision,
    num_period_in_portfolio integer
);
CREATE INDEX pa_report_asset_contribution_factor_report_idx ON pa_report_asset_contribution_factor (report_data_id);

CREATE TABLE pa_report_asset_details_return (
    row_id serial PRIMARY KEY,
    report_data_id integer NOT NULL REFERENCES report_parameters (report_data_id) ON DELETE CASCADE,
    teltavo_id varchar(255),
    asset_symbol varchar(255),
    name varchar(255),
    classification_node varchar(255),
    changed boolean,
    total_return double precision,
    portfolio_weight double precision,
    portfolio_contrib double precision,
    benchmark_weight double precision,
    benchmark_contrib double precision,
    active_weight double precision,
    active_contrib double precision,
    selection_effect double precision,
    hit_rate double precision,
    captured_return double precision,
    num_period_in_portfolio integer,
    top_or_bottom_asset char(1)
);
CREATE INDEX pa_report_asset_details_return_report_idx ON pa_report_asset_details_return (report_data_id);

CREATE TABLE pa_report_classif_linked_info_return (
    row_id serial PRIMARY KEY,
    report_data_id integer NOT NULL REFERENCES report_parameters (report_data_id) ON DELETE CASCADE,
    level1 varchar(255), level2 varchar(255), level3 varchar(255), level4 varchar(255), level5 varchar(255),
    level6 varchar(255), level7 varchar(255), level8 varchar(255), level9 varchar(255), level10 varchar(255),
    description varchar(1000),
    portfolio_avg_weight double precision,
    benchmark_avg_weight double precision,
    active_avg_weight double precision,
    portfolio_return double precision,
    benchmark_return double precision,
    classification_node1_name varchar(255), classification_node2_name varchar(255),
    classification_node3_name varchar(255), classification_node4_name varchar(255),
    classification_node5_name varchar(255), classification_node6_name varchar(255),
    classification_node7_name varchar(255), classification_node8_name varchar(255),
    classification_node9_name varchar(255), classification_node10_name varchar(255),
    allocation_effect1 double precision, allocation_effect2 double precision, allocation_effect3 double precision,
    allocation_effect4 double precision, allocation_effect5 double precision, allocation_effect6 double precision,
    allocation_effect7 double precision, allocation_effect8 double precision, allocation_effect9 double precision,
    allocation_effect10 double precision,
    selection_effect double precision,
    interaction_effect double precision,
    total_effect double precision
);
CREATE INDEX pa_report_classif_linked_info_return_report_idx ON pa_report_classif_linked_info_return (report_data_id);

CREATE TABLE pa_report_factor_stats_factor (
    row_id serial PRIMARY KEY,
    report_data_id integer NOT NULL REFERENCES report_parameters (report_data_id) ON DELETE CASCADE,
    level1 varchar(255), level2 varchar(255), level3 varchar(255), level4 varchar(255), level5 varchar(255),
    level6 varchar(255), level7 varchar(255), level8 varchar(255), level9 varchar(255), level10 varchar(255),
    period_date date,
    contribution double precision,
    cum_contribution double precision,
    risk double precision,
    exposure double precision
);
CREATE INDEX pa_report_factor_stats_factor_report_idx ON pa_report_factor_stats_factor (report_data_id);

CREATE TABLE pa_report_grouping_results_factor (
    row_id serial PRIMARY KEY,
    report_data_id integer NOT NULL REFERENCES report_parameters (report_data_id) ON DELETE CASCADE,
    level1 varchar(255), level2 varchar(255), level3 varchar(255), level4 varchar(255), level5 varchar(255),
    level6 varchar(255), level7 varchar(255), level8 varchar(255), level9 varchar(255), level10 varchar(255),
    contribution double precision,
    avg_wtd_exp double precision,
    hit_rate double precision,
    information_ratio double precision,
    risk double precision,
    t_stat double precision
);
CREATE INDEX pa_report_grouping_results_factor_report_idx ON pa_report_grouping_results_factor (report_data_id);

CREATE TABLE pa_report_grouping_results_return (
    row_id serial PRIMARY KEY,
    report_data_id integer NOT NULL REFERENCES report_parameters (report_data_id) ON DELETE CASCADE,
    level1 varchar(255), level2 varchar(255), level3 varchar(255), level4 varchar(255), level5 varchar(255),
    level6 varchar(255), level7 varchar(255), level8 varchar(255), level9 varchar(255), level10 varchar(255),
    portfolio_weight double precision,
    portfolio_return double precision,
    portfolio_contrib double precision,
    benchmark_weight double precision,
    benchmark_return double precision,
    benchmark_contrib double precision,
    active_weight double precision,
    classification_node1_name varchar(255), classification_node2_name varchar(255),
    classification_node3_name varchar(255), classification_node4_name varchar(255),
    classification_node5_name varchar(255), classification_node6_name varchar(255),
    classification_node7_name varchar(255), classification_node8_name varchar(255),
    classification_node9_name varchar(255), classification_node10_name varchar(255),
    allocation_effect1 double precision, allocation_effect2 double precision, allocation_effect3 double precision,
    allocation_effect4 double precision, allocation_effect5 double precision, allocation_effect6 double precision,
    allocation_effect7 double precision, allocation_effect8 double precision, allocation_effect9 double precision,
    allocation_effect10 double precision,
    selection_effect double precision,
    interaction_effect double precision,
    total_effect double precision,
    begin_weight double precision,
    end_weight double precision
);
CREATE INDEX pa_report_grouping_results_return_report_idx ON pa_report_grouping_results_return (report_data_id);

CREATE TABLE pa_report_port_results_decomp_factor (
    row_id serial PRIMARY KEY,
    report_data_id integer NOT NULL REFERENCES report_parameters (report_data_id) ON DELETE CASCADE,
    level1 varchar(255), level2 varchar(255), level3 varchar(255), level4 varchar(255), level5 varchar(255),
    level6 varchar(255), level7 varchar(255), level8 varchar(255), level9 varchar(255), level10 varchar(255),
    decomposition_return double precision,
    risk double precision,
    information_ratio double precision,
    t_stat double precision
);
CREATE INDEX pa_report_port_results_decomp_factor_report_idx ON pa_report_port_results_decomp_factor (report_data_id);

CREATE TABLE pa_report_subperiod_results_factor (
    row_id serial PRIMARY KEY,
    report_data_id integer NOT NULL REFERENCES report_parameters (report_data_id) ON DELETE CASCADE,
    period_date date,
    total_return double precision,
    cum_total_return double precision,
    benchmark_return double precision,
    cum_benchmark_return double precision,
    active_return double precision,
    cum_active_return double precision,
    active_risk double precision,
    cum_active_risk double precision,
    factor_contrib double precision,
    cum_factor_contrib double precision,
    factor_risk double precision,
    cum_factor_risk double precision,
    specific_return_contrib double precision,
    cum_specific_return_contrib double precision,
    specific_risk double precision,
    cum_specific_risk double precision,
    market_timing double precision,
    cum_market_timing double precision,
    specific_return double precision,
    cum_specific_return double precision,
    trading_effect_contrib double precision,
    cum_trading_effect_contrib double precision
);
CREATE INDEX pa_report_subperiod_results_factor_report_idx ON pa_report_subperiod_results_factor (report_data_id);

CREATE TABLE pa_report_subperiod_results_return (
    row_id serial PRIMARY KEY,
    report_data_id integer NOT NULL REFERENCES report_parameters (report_data_id) ON DELETE CASCADE,
    period_date date,
    portfolio_return double precision,
    cum_portfolio_return double precision,
    trading_effect double precision,
    cum_trading_effect double precision,
    benchmark_return double precision,
    cum_benchmark_effect double precision,
    selection_effect double precision,
    cum_selection_effect double precision,
    interaction_effect double precision,
    cum_interaction_effect double precision,
    total_effect double precision,
    cum_total_effect double precision,
    classification_node1_name varchar(255), classification_node2_name varchar(255),
    classification_node3_name varchar(255), classification_node4_name varchar(255),
    classification_node5_name varchar(255), classification_node6_name varchar(255),
    classification_node7_name varchar(255), classification_node8_name varchar(255),
    classification_node9_name varchar(255), classification_node10_name varchar(255),
    allocation_effect1 double precision, cum_allocation_effect1 double precision,
    allocation_effect2 double precision, cum_allocation_effect2 double precision,
    allocation_effect3 double precision, cum_allocation_effect3 double precision,
    allocation_effect4 double precision, cum_allocation_effect4 double precision,
    allocation_effect5 double precision, cum_allocation_effect5 double precision,
    allocation_effect6 double precision, cum_allocation_effect6 double precision,
    allocation_effect7 double precision, cum_allocation_effect7 double precision,
    allocation_effect8 double precision, cum_allocation_effect8 double precision,
    allocation_effect9 double precision, cum_allocation_effect9 double precision,
    allocation_effect10 double precision, cum_allocation_effect10 double precision
);
CREATE INDEX pa_report_subperiod_results_return_report_idx ON pa_report_subperiod_results_return (report_data_id);

-- RA report data

-- Factor types, named as model.report.RAFactorType names them (getName); shared by all reports
CREATE TABLE ra_report_factor_type (
    factor_type_id serial PRIMARY KEY,
    name varchar(100) NOT NULL UNIQUE,
    description varchar(255)
);

-- Factors by name and type; shared by all reports
CREATE TABLE ra_report_factors (
    factor_id serial PRIMARY KEY,
    factor_type_id integer NOT NULL REFERENCES ra_report_factor_type (factor_type_id),
    name varchar(255) NOT NULL,
    UNIQUE (name, factor_type_id)
);

CREATE TABLE ra_report_summary (
    report_data_id integer PRIMARY KEY REFERENCES report_parameters (report_data_id) ON DELETE CASCADE,
    total_risk double precision,
    total_risk_with_alpha double precision,
    total_factor_risk double precision,
    total_specific_risk double precision,
    total_factor_risk_variance double precision,
    total_specific_risk_variance double precision,
    historical_beta double precision,
    predicted_beta double precision,
    total_return_at_risk double precision,
    total_value_at_risk double precision,
    r_squared double precision,
    adjusted_r_squared double precision,
    benchmark_risk double precision,
    active_risk double precision,
    active_risk_with_alpha double precision,
    active_factor_risk double precision,
    active_specific_risk double precision,
    active_factor_risk_variance double precision,
    active_specific_risk_variance double precision,
    active_predicted_beta double precision,
    active_return_at_risk_percent double precision,
    active_return_at_risk_currency double precision,
    active_r_squared double precision,
    long_count integer,
    long_value_currency double precision,
    short_count integer,
    short_value_currency double precision,
    cash_value_currency double precision,
    net_value double precision,
    reference_value double precision,
    long_short_ratio double precision
);

-- One row per report period; the factor and factor type series hang on period_id
CREATE TABLE ra_report_time_series (
    period_id serial PRIMARY KEY,
    report_data_id integer NOT NULL REFERENCES report_parameters (report_data_id) ON DELETE CASCADE,
    period_date date,
    portfolio varchar(255),
    reference_value double precision,
    long_value double precision,
    short_value double precision,
    net_value double precision,
    cash_value_curr double precision,
    total_names_rejected integer,
    total_names integer,
    long_names integer,
    short_names integer,
    leverage double precision,
    predicted_beta double precision,
    total_predict_risk double precision,
    total_predict_risk_with_alpha double precision,
    specific_risk double precision,
    factor_risk double precision,
    benchmark_predict_risk double precision,
    active_predict_beta double precision,
    active_predict_risk double precision,
    active_predict_risk_with_alpha double precision,
    active_specific_risk double precision,
    active_factor_risk double precision,
    period_num_asset_no_return integer,
    period_return double precision,
    period_long_return double precision,
    period_short_return double precision,
    period_factor_return double precision,
    period_specific_return double precision,
    period_benchmark_return double precision,
    period_active_return double precision,
    period_overweight_return double precision,
    period_underweight_return double precision,
    period_active_factor_return double precision,
    period_active_specific_return double precision
);
CREATE INDEX ra_report_time_series_report_idx ON ra_report_time_series (report_data_id);

CREATE TABLE ra_report_factor_time_series (
    row_id serial PRIMARY KEY,
    period_id integer NOT NULL REFERENCES ra_report_time_series (period_id) ON DELETE CASCADE,
    report_data_id integer NOT NULL REFERENCES report_parameters (report_data_id) ON DELETE CASCADE,
    factor_id integer NOT NULL REFERENCES ra_report_factors (factor_id),
    exposure double precision,
    active_exposure double precision,
    risk double precision,
    active_risk double precision,
    percent_of_variance double precision,
    active_percent_of_variance double precision
);
CREATE INDEX ra_report_factor_time_series_report_idx ON ra_report_factor_time_series (report_data_id);

CREATE TABLE ra_report_factor_type_time_series (
    row_id serial PRIMARY KEY,
    period_id integer NOT NULL REFERENCES ra_report_time_series (period_id) ON DELETE CASCADE,
    report_data_id integer NOT NULL REFERENCES report_parameters (report_data_id) ON DELETE CASCADE,
    factor_type_id integer NOT NULL REFERENCES ra_report_factor_type (factor_type_id),
    factor_return double precision,
    active_factor_return double precision,
    risk double precision,
    active_risk double precision
);
CREATE INDEX ra_report_factor_type_time_series_report_idx ON ra_report_factor_type_time_series (report_data_id);

CREATE TABLE ra_report_risk_decomposition (
    row_id serial PRIMARY KEY,
    report_data_id integer NOT NULL REFERENCES report_parameters (report_data_id) ON DELETE CASCADE,
    level1 varchar(255), level2 varchar(255), level3 varchar(255), level4 varchar(255), level5 varchar(255),
    level6 varchar(255), level7 varchar(255), level8 varchar(255), level9 varchar(255), level10 varchar(255),
    factor_volatility double precision,
    net_exposure double precision,
    active_exposure double precision,
    factor_mctr double precision,
    factor_mcar double precision,
    risk_decomp_std_dev double precision,
    risk_decomp_pct_variance double precision,
    risk_decomp_cov_dist_con_var double precision,
    risk_decomp_cov_dist_pct_var double precision
);
CREATE INDEX ra_report_risk_decomposition_report_idx ON ra_report_risk_decomposition (report_data_id);

-- One row per asset of a report; the factor exposures hang on asset_details_id
CREATE TABLE ra_report_asset_details (
    asset_details_id serial PRIMARY KEY,
    report_data_id integer NOT NULL REFERENCES report_parameters (report_data_id) ON DELETE CASCADE,
    teltavo_id varchar(255),
    symbol varchar(255),
    description varchar(1000),
    is_benchmark boolean,
    is_composite boolean,
    alpha double precision,
    beta double precision,
    price double precision,
    shares double precision,
    adjusted_shares double precision,
    long_shares double precision,
    adjusted_long_shares double precision,
    short_shares double precision,
    adjusted_short_shares double precision,
    long_value_curr double precision,
    short_value_curr double precision,
    net_value_curr double precision,
    active_value_curr double precision,
    benchmark_value_curr double precision,
    net_weight double precision,
    long_weight double precision,
    short_weight double precision,
    active_weight double precision,
    benchmark_weight double precision,
    mctr double precision,
    mcar double precision,
    pct_of_risk double precision,
    pct_of_active_risk double precision,
    adjusted_pct_of_risk double precision,
    adjusted_pct_of_active_risk double precision,
    implied_alpha double precision,
    predicted_beta double precision,
    alpha_factor_exposure double precision,
    net_name_count integer,
    long_name_count integer,
    short_name_count integer,
    net_exposure_curr double precision,
    net_exposure_pct double precision,
    active_exposure_curr double precision,
    active_exposure_pct double precision,
    benchmark_exposure_curr double precision,
    benchmark_exposure_pct double precision,
    long_exposure_curr double precision,
    long_exposure_pct double precision,
    short_exposure_curr double precision,
    short_exposure_pct double precision,
    industry varchar(255),
    sector varchar(255),
    country varchar(255),
    currency varchar(255),
    total_risk_pct double precision,
    specific_risk_pct double precision,
    mcfr double precision,
    mcafr double precision,
    pct_of_factor_risk double precision,
    pct_of_active_factor_risk double precision,
    mcsr double precision,
    mcasr double precision,
    pct_of_specific_risk double precision,
    pct_of_active_specific_risk double precision
);
CREATE INDEX ra_report_asset_details_report_idx ON ra_report_asset_details (report_data_id);

CREATE TABLE ra_report_asset_details_factor_exposure (
    row_id serial PRIMARY KEY,
    report_data_id integer NOT NULL REFERENCES report_parameters (report_data_id) ON DELETE CASCADE,
    asset_details_id integer NOT NULL REFERENCES ra_report_asset_details (asset_details_id) ON DELETE CASCADE,
    factor_id integer NOT NULL REFERENCES ra_report_factors (factor_id),
    exposure double precision
);
CREATE INDEX ra_report_asset_details_factor_exposure_report_idx ON ra_report_asset_details_factor_exposure (report_data_id);

-- Seed rows

INSERT INTO task_type (name, description) VALUES
    ('IMPORT_TELTAVO_DATA', 'Import Teltavo Data'),
    ('IMPORT_ATTRIBUTE_DATA', 'Import Attribute Data'),
    ('IMPORT_PORTFOLIO_DATA', 'Import Portfolio Data'),
    ('IMPORT_COMPOSITE_DATA', 'Import Composite Data'),
    ('PERFORMANCE_ATTRIBUTION_FACTOR', 'Factor Performance Attribution'),
    ('PERFORMANCE_ATTRIBUTION_RETURNS', 'Returns Performance Attribution'),
    ('STYLE_ANALYSIS_RETURNS', 'Returns Based Style Analysis'),
    ('RISK_MODEL_MACHINE', 'Risk Model Machine'),
    ('RISK_ANALYSIS', 'Risk Analysis'),
    ('REPORT', 'Report');

INSERT INTO task_instance_status (name, description) VALUES
    ('RUNNING', 'Running'),
    ('PAUSED', 'Paused'),
    ('SUCCEEDED', 'Succeeded'),
    ('FAILED', 'Failed'),
    ('CANCELLED', 'Cancelled');

INSERT INTO ra_report_factor_type (name, description) VALUES
    ('Style', 'Style'),
    ('Teltavo Style', 'Teltavo Style'),
    ('Custom Style', 'Custom Style'),
    ('Industry', 'Industry'),
    ('Country', 'Country'),
    ('Currency', 'Currency'),
    ('Local', 'Local'),
    ('Market', 'Market'),
    ('Statistical', 'Statistical');
