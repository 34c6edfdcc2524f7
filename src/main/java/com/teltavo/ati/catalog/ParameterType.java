/*
 * Enumerates the parameter and return kinds an analytic can declare; CatalogItem groups parameters
 * by these values and compares them with equals.
 */
package com.teltavo.ati.catalog;

/**
 * Represents the type of an analytic parameter.
 */
public enum ParameterType {
  RISK_MODEL,
  ASSET_DOUBLE,
  ASSET_STRING,
  ASSET_CURRENCYVALUE,
  ASSET_SET,
  PORTFOLIO,
  STRING_DOUBLE,
  DOUBLE,
  STRING,
  STRINGS,
  ATTRIBUTE,
  CLASSIFICATION_SCHEME,
  CLASSIFICATION,
  CLASSIFICATION_NODE_DOUBLE,
  BOOLEAN,
  REDUCER,
  RISK_SCALING_TYPE,
  RETURN_SCALINGTYPE
}
