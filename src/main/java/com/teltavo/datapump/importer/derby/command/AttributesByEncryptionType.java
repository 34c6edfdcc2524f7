/*
 * Groups attributes into three sets by encryption, as built by
 * TeltavoDataImporterUtil.getAttributesByEncryptionType: no encryption or no entry, hide value,
 * and hide value and membership. The constructor keeps the given set objects themselves and the
 * getters hand those same objects back, so a change made through a getter is seen by every holder
 * of this object.
 */
package com.teltavo.datapump.importer.derby.command;

import com.teltavo.model.attribute.Attribute;

import java.util.Set;

/**
 * Package private class for storing sets of unencrypted, hide value encrypted, and hide value and membership encrypted attributes.
 */
class AttributesByEncryptionType
{
	private final Set<Attribute<?>> unencryptedAttributes;
	private final Set<Attribute<?>> encryptedHideValueAttributes;
	private final Set<Attribute<?>> encryptedHideValueAndMembershipAttributes;
	
	AttributesByEncryptionType( 	Set<Attribute<?>> unencryptedAttributes, 
									Set<Attribute<?>> encryptedHideValueAttributes, 
									Set<Attribute<?>> encryptedHideValueAndMembershipAttributes )
	{
		this.unencryptedAttributes = unencryptedAttributes;
		this.encryptedHideValueAttributes = encryptedHideValueAttributes;
		this.encryptedHideValueAndMembershipAttributes = encryptedHideValueAndMembershipAttributes;
	}
	
	Set<Attribute<?>> getUnencryptedAttributes()
	{
		return unencryptedAttributes;
	}
	
	Set<Attribute<?>> getEncryptedHideValueAttributes()
	{
		return encryptedHideValueAttributes;
	}
	
	Set<Attribute<?>> getEncryptedHideValueAndMembershipAttributes()
	{
		return encryptedHideValueAndMembershipAttributes;
	}
}
