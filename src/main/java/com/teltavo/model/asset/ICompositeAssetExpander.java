package com.teltavo.model.asset;

import com.teltavo.model.attribute.Attribute;

import org.joda.time.LocalDate;

/**
 * Resolves composite assets into their constituents.
 */
public interface ICompositeAssetExpander
{
	/**
	 * @return a new attribute in which every composite asset of srcAttribute is replaced by its
	 *         constituents, weighted by the composite's value
	 */
	Attribute<Double> getExpandedAttribute(Attribute<Double> srcAttribute);

	/**
	 * @return the composition attribute of the composite asset on the date, with nested composites
	 *         resolved into their constituents
	 */
	Attribute<Double> getExpandedCompositionAttribute(CompositeAsset asset, LocalDate date);
}
