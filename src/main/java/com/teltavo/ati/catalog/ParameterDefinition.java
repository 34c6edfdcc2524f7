/*
 * Describes one analytic parameter as a type, a name and a description, and offers factories that
 * fill these in for common cases. Some factories fix the name, such as "portfolio", "benchmark" or
 * "factorRiskModel", and vary only the description. CatalogItem uses the name as the parameter's
 * unique id and the type to group parameters, so two parameters with the same fixed name cannot
 * both appear in one item.
 */
package com.teltavo.ati.catalog;

import com.google.common.base.Preconditions;

public class ParameterDefinition {
  private final ParameterType type;
  private final String name;
  private final String description;

  /**
   * Stores its arguments without checks, so any of them may be null here, unlike in the factories
   * below.
   */
  public ParameterDefinition(ParameterType type, String name, String desc) {
    this.type = type;
    this.name = name;
    this.description = desc;
  }
  
  /**
   * Get the ParameterDefinition's type.
   * @return the ParameterDefinition's ParameterType.
   */
  public ParameterType getType() {
    return type;
  }

  /**
   * Get the ParameterDefinition's name.
   * @return the ParameterDefinition's name.
   */
  public String getName() {
    return name;
  }
  
  /**
   * Get the ParameterDefinition's description.
   * @return the ParameterDefinition's description.
   */  
  public String getDescription() {
    return description;
  }
  
  
  /**
   * Always named "benchmark" and typed ASSET_DOUBLE, the same type as the portfolio parameter, so
   * both fall into one group in CatalogItem.getParametersOfType(ASSET_DOUBLE).
   */
  public static ParameterDefinition createBenchmarkParameter(String benchmarkDescription) {
    Preconditions.checkNotNull(benchmarkDescription, 
      "Benchmark description for parameter definition of type Benchmark cannot be null.");

    return new ParameterDefinition(ParameterType.ASSET_DOUBLE, "benchmark", benchmarkDescription);
  }
  
  public static ParameterDefinition createDoubleParameter(String paramName, String paramDescription) {
    return createParameter(ParameterType.DOUBLE, paramName, paramDescription);
  }
  
  /**
   * General factory behind the typed shortcuts; it rejects a null type, name or description with a
   * NullPointerException, but an empty name passes.
   */
  public static ParameterDefinition createParameter(ParameterType paramType, String paramName, String paramDescription) {
    Preconditions.checkNotNull(paramType, "Type for parameter definition cannot be null.");
    Preconditions.checkNotNull(paramName, "Name for parameter definition cannot be null.");
    Preconditions.checkNotNull(paramDescription, "Description for parameter definition cannot be null.");

    return new ParameterDefinition(paramType, paramName, paramDescription);
  }
  
  public static ParameterDefinition createStringParameter(String paramName, String paramDescription) {
    return createParameter(ParameterType.STRING, paramName, paramDescription);
  }

  /**
   * Produces an ASSET_STRING parameter, not a plain STRING one.
   */
  public static ParameterDefinition createStringAttributeParameter(String paramName, String paramDescription) {
    return createParameter(ParameterType.ASSET_STRING, paramName, paramDescription);
  }

  public static ParameterDefinition createBooleanParameter(String paramName, String paramDescription) {
    return createParameter(ParameterType.BOOLEAN, paramName, paramDescription);
  }
  
  /**
   * Fixed name "portfolio"; since CatalogItem rejects repeated names, an item can declare at most
   * one parameter made by this factory.
   */
  public static ParameterDefinition createPortfolioParameter(String portfolioDescription) {
    Preconditions.checkNotNull(portfolioDescription, "Portfolio description cannot be null.");

    return new ParameterDefinition(ParameterType.ASSET_DOUBLE, "portfolio", portfolioDescription);
  }
  
  public static ParameterDefinition createRiskModelParameter(String riskModelDescription) {
    Preconditions.checkNotNull(riskModelDescription, "Risk model description cannot be null.");

    return new ParameterDefinition(ParameterType.RISK_MODEL, "factorRiskModel", riskModelDescription);
  }
  
  /**
   * Fixed name "referenceSize" with type DOUBLE, so it is grouped with parameters from
   * createDoubleParameter.
   */
  public static ParameterDefinition createReferenceSizeParameter(String desc) {
    Preconditions.checkNotNull(desc, "Reference Size description cannot be null.");

    return new  ParameterDefinition(ParameterType.DOUBLE, "referenceSize", desc);
  }
  
  /**
   * Fixed name "riskFactor" with type CLASSIFICATION_NODE_DOUBLE.
   */
  public static ParameterDefinition createRiskFactorParameter(String desc) {
    Preconditions.checkNotNull(desc, "Risk factor description cannot be null.");

    return new  ParameterDefinition(ParameterType.CLASSIFICATION_NODE_DOUBLE, "riskFactor", desc);
  }
  
  /**
   * Fixed name "classificationScheme"; only its description varies.
   */
  public static ParameterDefinition createClassificationSchemeParameter(String classificationSchemeDescription) {
    Preconditions.checkNotNull(classificationSchemeDescription, "Classification Scheme description cannot be null.");

    return new ParameterDefinition(ParameterType.CLASSIFICATION_SCHEME, "classificationScheme", classificationSchemeDescription);
  }
}
