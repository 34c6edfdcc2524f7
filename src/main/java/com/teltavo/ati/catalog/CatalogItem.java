package com.teltavo.ati.catalog;

import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.AnalyticBuilder;
import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes one analytic: its name, its return type, its ordered parameter list and the
 * constructor the builder uses to create it.
 */
public class CatalogItem {
  private final Map<ParameterType, ImmutableList<ParameterDefinition>> parametersByType = new HashMap<ParameterType, ImmutableList<ParameterDefinition>>();
  private final String name;
  private final String description;
  private final ParameterType returnType;
  private final ImmutableList<ParameterDefinition> parameters;
  private final Constructor<? extends Analytic<?, ?>> constructor;
  private final BiMap<String, Integer> parametersIndex;

  /**
   * Name, constructor, return type, the parameter list and every parameter must be non-null.
   * Description may be null. Parameter names act as ids and must be unique, otherwise
   * IllegalArgumentException is thrown.
   */
  public CatalogItem(String name, String description, Constructor<? extends Analytic<?, ?>> constructor, ParameterType returnType, List<ParameterDefinition> parameters) {
    Preconditions.checkNotNull(name, "CatalogItem's name cannot be null.");
    Preconditions.checkNotNull(constructor, "CatalogItem's constructor cannot be null.");
    Preconditions.checkNotNull(returnType, "CatalogItem's return type cannot be null.");
    Preconditions.checkNotNull(parameters, "CatalogItem's parameter list cannot be null.");

    this.name = name;
    this.description = description;
    this.constructor = constructor;
    this.returnType = returnType;
    this.parameters = ImmutableList.copyOf(parameters);

    // Indices are handed out in list order, so getParameterIndex matches the position in
    // getParameters(). For example, [portfolio, benchmark] gives portfolio=0 and benchmark=1.
    int index = 0;
    parametersIndex = HashBiMap.create();
    for (ParameterDefinition pDef : parameters) {
    	Preconditions.checkNotNull(pDef, "CatalogItem's parameters cannot be null");
    	
    	ParameterType type = pDef.getType();
    	String parameterId = pDef.getName();
    	// The explicit check is required because HashBiMap.put only rejects duplicate values. A
    	// repeated key would otherwise silently replace the earlier index.
    	if (!parametersIndex.containsKey(parameterId)) {
        parametersIndex.put(parameterId, index++);
    	} else {
    		throw new IllegalArgumentException("CatalogItem's parameters id are not unique. Parameter id \""
    		    + parameterId + "\" specified more than once.");
    	}
    	
      // The list for each type is built once, from the full parameter list, the first time that
      // type is seen. It keeps declaration order.
      if (!parametersByType.containsKey(type)) {
      	List<ParameterDefinition> subParams = getParametersByType(type, parameters);
        parametersByType.put(type, ImmutableList.copyOf(subParams));
      }
    }
  }
  
  public AnalyticBuilder builder() {
    return new AnalyticBuilder(this, constructor);
  }
  
  public Class<? extends Analytic<?, ?>> getItemClass() {
    return constructor.getDeclaringClass();
  }
  
  /**
   * Gets the CatalogItem's name.
   * @return a non-null CatalogItem's name.
   */
  public String getName() {
    return name;
  }
  
  /**
   * Get the CatalogItem's description.
   * @return the CatalogItem's description.
   */  
  public String getDescription() {
    return description;
  }

  /**
   * Get the immutable list of CatalogItem's ParameterDefinitions.
   * @return a non-null CatalogItem's ParameterDefinition list.
   */  
  public ImmutableList<ParameterDefinition> getParameters() {
    return parameters;
  }
  
  /**
   * Gets the index of the ParameterDefinition by its ParameterDefinition's id 
   * within the CatalogItem's immutable list of ParameterDefinition.
   * 
   * @param paramId - a non-null, non-empty ParameterDefinition's id.
   * @return the CatalogItem's immutable list index of the ParameterDefinition's
   * with the "id" given, or
   * null if no ParameterDefinition's id was found.
   */  
  public Integer getParameterIndex(String paramId) {
    Preconditions.checkNotNull(paramId, 
      "CatalogItem's parameter id to retrieve ParameterDefinition index cannot be null.");

    // An empty id throws IllegalStateException, while a null id throws NullPointerException.
    Preconditions.checkState(!paramId.isEmpty(),
    	"CatalogItem's parameter id to retrieve ParameterDefinition index cannot be empty.");
    
    return parametersIndex.get(paramId);
  }
  
  /**
   * Check if it exists a ParameterDefinition by the id specified in the CatalogItem's 
   * ParameterDefinition's list.
   *  
   * @param paramId - the ParameterDefinition's id.
   * @return true if it exists a ParameterDefinition by the id specified. False if does
   * not exists.
   *  
   */  
  public boolean containsParameterID(String paramId) {
    // Unlike getParameterIndex, a null or empty id is not rejected here; it simply returns false.
    return parametersIndex.containsKey(paramId);
  }
  
  /**
   * Gets the immutable list of ParameterDefinitions, given a ParameterType.
   * @param type ParameterType for ParameterDefinitions to retrieve.
   * @return an immutable list with the ParameterDefinitions for the given ParameterType,
   * or null if no ParameterDefinitions were found for the ParameterType given.
   */
  public ImmutableList<ParameterDefinition> getParametersOfType(ParameterType type) {
    Preconditions.checkNotNull(type, "CatalogItem's parameter type for parameter definitions cannot be null.");
  	
    return parametersByType.get(type);
  }
  
  /**
   * Gets the ParameterDefinition's id given its index in the immutable 
   * ParameterDefinition's list. This works as an inverse function of 
   * getParameterIndex
   * 
   * @param index - The ParameterDefintions's index in the immutable 
   * ParameterDefinition's list, whose id will be retrieved.
   * 
   * @return the ParameterDefinition's id string, or null if the index does not 
   * exists in the ParameterDefinition's immutable list.
   */  
  public String getParameterId(int index) {
    // Looks up the index in the inverse view of the id-to-index map. A negative index or one at or
    // beyond the list size returns null.
    return parametersIndex.inverse().get(index);
  }  
  
  /**
   * Gets the CatalogItem's return type.
   * @return a non-null CatalogItem's return type.
   */
  public ParameterType getReturnType() {
    return returnType;
  }
  
  /**
   * Filters the list down to parameters of exactly this type, keeping their original order.
   */
  private List<ParameterDefinition> getParametersByType(ParameterType type, List<ParameterDefinition> parameters) {
    List<ParameterDefinition> subParams = Lists.newLinkedList();
    for (ParameterDefinition pDef : parameters) {
      ParameterType subType = pDef.getType();
      if (type.equals(subType)) {
        subParams.add(pDef);
      }
    }
    return subParams;
  }
}
