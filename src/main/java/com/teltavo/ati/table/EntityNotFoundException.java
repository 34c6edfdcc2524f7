/*
 * Reports that an entity with a given id was not found on the context's date. The message is built
 * from the entity type, the id and that date, and the id is kept for callers.
 */
package com.teltavo.ati.table;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.catalog.ParameterType;

public class EntityNotFoundException extends EvaluationException
{

	private static final long serialVersionUID = 1L;
	private final String id;
	
	
	public EntityNotFoundException(String id,AnalyticsContext context,Analytic<?, ?> catalogInstance)
	{
		super("Entity of type '" + catalogInstance.getCatalogItem().getReturnType().toString() 
				+ "' with id '" + id + "' not found on '" + context.getDate().toString() + "'",context,catalogInstance);
		this.id=id;
	}
	
	/**
	 * Builds the same message, but the type shown comes from the given parameter type instead of
	 * the analytic's catalog return type.
	 */
	public EntityNotFoundException(String id,AnalyticsContext context,Analytic<?, ?> catalogInstance, ParameterType type)
	{
		super("Entity of type '" + type.toString() 
				+ "' with id '" + id + "' not found on '" + context.getDate().toString() + "'",context,catalogInstance);
		this.id=id;
	}	

	public String getId()
	{
		return id;
	}
}
