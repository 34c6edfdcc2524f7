package com.teltavo.datacontroller.entity;

import com.teltavo.datacontroller.IDataControllerCacheAware;
import com.teltavo.datacontroller.IDataControllerContextPass;
import com.teltavo.model.metadata.AttributeTimeSeriesMetadata;

/**
 * Controller that acts as a facade for saving and retrieving
 * {@link AttributeTimeSeriesMetadata} objects.
 */
public interface IDataControllerAttributeTimeSeriesMetadata extends
        IDataControllerContextPass, 
        IDataControllerCacheAware {
	
	/**
	 * Retrieve the {@link AttributeTimeSeriesMetadata} for the given
	 * attribute and metadata type, if one exists.
	 * 
     * @param attributeName The name of the attribute for which one may be looking for {@link AttributeTimeSeriesMetadata}
     * @param metadataId An ID which resolves to a single metadata value.
	 * @return The matching {@link AttributeTimeSeriesMetadata}, or null if none exist.
	 */
	public AttributeTimeSeriesMetadata<?> getAttributeTimeSeriesMetadata(
			final String attributeName, final String metadataId);

	/**
	 * Saves an {@link AttributeTimeSeriesMetadata} object into the database.
	 * @param ts The {@link AttributeTimeSeriesMetadata} object to save.
	 */
	public void saveAttributeTimeSeriesMetadata(final AttributeTimeSeriesMetadata<?> ts);
	
}
