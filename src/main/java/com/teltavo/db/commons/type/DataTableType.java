/*
 * Enumerates the kinds of data tables, each carrying the prefix its table names must start with
 * and the SQL comment for the table. Two static lists group the constants: ASSET_TYPES for
 * asset-level kinds, and TYPES_THAT_DO_NOT_NEED_SUFFIX, which needsSuffix() consults. Every
 * constant absent from that second list reports that its table name needs a suffix.
 */
package com.teltavo.db.commons.type;

import java.util.ArrayList;
import java.util.List;

/**
 * The supported DataTable types.
 */
public enum DataTableType {

  MODEL_ASSET("model_asset_",
      "Table of asset level data of model type. Many columns are added dynamically to capture asset-specific data."),

  MODEL_FACTOR(
      "model_factor_",
      "Table of factor level data. For risk models, many columns are added dynamically to capture factor covariances"),

  MARKET_ASSET("market_asset_",
      "Table of asset level data of market type. Many columns are added dynamically to capture asset-specific data."),

  MARKET_CURRENCY("market_currency_", "Currency level data"),

  USER_ASSET("user_asset_",
      "Table of asset level data of user type. Many columns are added dynamically to capture asset-specific data."),

  TASK_INSTANCE_RESULT_SUMMARY("tir_summary_data_", "Task instance result summary level data"),

  TASK_INSTANCE_RESULT_ENTITY("tir_entity_data_", "Task instance result entity level data"),

  TASK_INSTANCE_RESULT_ASSET("tir_asset_data_", "Task instance result asset level data"),

  TASK_INSTANCE_RESULT_COMPOSITE_ASSET("tir_comp_asset_data_", "Task instance result composite asset level data"),

  MODEL_SPECIFIC_COVARIANCE(
      "msc_",
      "Table of specific covariance data. This captures covariances between assets that move together, such as A-shares and B-shares of the same fund company."),

  MARKET_COUNTRY("market_country_", "Tables of country attribute data"),

  BENCHMARK_ASSET("benchmark_asset_",
      "Table of asset level data of benchmark type. Many columns are added dynamically to capture asset-specific data."),

  CLASSIFICATION_ASSET("classification_asset_",
      "Table of asset level data of classification type. Many columns are added dynamically to capture asset-specific data."),
      
  COMPOSITE_CONST_ASSET("composite_const_asset_",
      "Table of asset level data of composite constituents type. Many columns are added dynamically to capture asset-specific data."),

  IDENTIFIER_ASSET("identifier_asset_",
      "Table of asset level data of identifier type. Many columns are added dynamically to capture asset-specific data."),

  DATA_COLUMN_METADATA("user_dc_md_", "Stores dated metadata for data columns (like dated portfolio returns etc.,)"),

  FUTURE_ASSET("future_asset_",
      "Table of asset level data of future type. Many columns are added dynamically to capture asset-specific data."),

  /**
   * The lone semicolon closes the constant list so the last constant can keep its trailing comma.
   */
  ;

  /**
   * Public, mutable list of eight asset-level kinds, in the order added below, not declaration
   * order. Of the constants ending in ASSET, it leaves out TASK_INSTANCE_RESULT_ASSET and
   * TASK_INSTANCE_RESULT_COMPOSITE_ASSET.
   */
  public static final List<DataTableType> ASSET_TYPES = new ArrayList<DataTableType>();
  static {
    ASSET_TYPES.add(MARKET_ASSET);
    ASSET_TYPES.add(MODEL_ASSET);
    ASSET_TYPES.add(USER_ASSET);
    ASSET_TYPES.add(BENCHMARK_ASSET);
    ASSET_TYPES.add(CLASSIFICATION_ASSET);
    ASSET_TYPES.add(COMPOSITE_CONST_ASSET);
    ASSET_TYPES.add(IDENTIFIER_ASSET);
    ASSET_TYPES.add(FUTURE_ASSET);
  }

  /**
   * Eight kinds whose table names take no suffix. Among asset types, MODEL_ASSET and USER_ASSET
   * are missing here and so need one.
   */
  public static final List<DataTableType> TYPES_THAT_DO_NOT_NEED_SUFFIX =
      new ArrayList<DataTableType>();
  static {
    TYPES_THAT_DO_NOT_NEED_SUFFIX.add(MARKET_ASSET);
    TYPES_THAT_DO_NOT_NEED_SUFFIX.add(MARKET_COUNTRY);
    TYPES_THAT_DO_NOT_NEED_SUFFIX.add(MARKET_CURRENCY);
    TYPES_THAT_DO_NOT_NEED_SUFFIX.add(CLASSIFICATION_ASSET);
    TYPES_THAT_DO_NOT_NEED_SUFFIX.add(COMPOSITE_CONST_ASSET);
    TYPES_THAT_DO_NOT_NEED_SUFFIX.add(IDENTIFIER_ASSET);
    TYPES_THAT_DO_NOT_NEED_SUFFIX.add(BENCHMARK_ASSET);
    TYPES_THAT_DO_NOT_NEED_SUFFIX.add(FUTURE_ASSET);
  }

  /** An identifying prefix for the table name. */
  private String tableNameRequiredPrefix;

  /** SQL table comment. */
  private String tableComment;

  DataTableType(String tableNameRequiredPrefix, String tableComment) {
    this.tableNameRequiredPrefix = tableNameRequiredPrefix;
    this.tableComment = tableComment;
  }

  public String getTableNameRequiredPrefix() {
    return tableNameRequiredPrefix;
  }

  public String getTableComment() {
    return tableComment;
  }

  /**
   * Linear search of the list's current contents: MARKET_CURRENCY is listed and returns false,
   * while MODEL_FACTOR is not and returns true. Changing the public list at runtime changes the
   * answer.
   */
  public boolean needsSuffix() {
    return !TYPES_THAT_DO_NOT_NEED_SUFFIX.contains(this);
  }

}
