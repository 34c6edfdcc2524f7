/*
 * Base class for corporate actions on one asset at one date, with a type, a subtype, a sequence
 * number and an asset-to-weight map that apply() returns. The constructor stores the five identity
 * values, but it never sets applyMap; subclasses are expected to assign it. Equality and hashing
 * use only the exact runtime class, date, asset and sequence number.
 */
package com.teltavo.model.corporateaction;

import com.teltavo.model.asset.Asset;
import com.google.common.collect.ImmutableMap;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

/**
 * Abstract implementation of the {@link CorporateAction}
 * interface. All other corporate actions need to extend this class
 * @see com.teltavo.model.corporateaction.CorporateAction 
 */
public abstract class AbstractCorporateAction implements CorporateAction{
    private final Asset asset;
    private final LocalDate date;
    private final String type;
    private final String subType;
    private final int sequenceNumber;
    /**
     * Protected and not final, and left unset by the constructor, so apply() returns null until a
     * subclass assigns it.
     */
    protected ImmutableMap<Asset, Double> applyMap;
    @Override
    public LocalDate getDate() {
        return new LocalDate(this.date);
    }

    @Override
    public Asset getAsset() {
        return asset;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getSubType() {
        return subType;
    }
    @Override
    public int getSequenceNumber() {
        return sequenceNumber;
    }
    @Override
    public ImmutableMap<Asset, Double> apply() {
        return this.applyMap;
    }
    protected AbstractCorporateAction(Asset asset, LocalDate date, String type, String subType, int sequenceNumber) {
        this.asset = asset;
        this.date = date;
        this.type = type;
        this.subType = subType;
        this.sequenceNumber = sequenceNumber;
    }
    /**
    * {@inheritDoc}
    */
    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj == null) {
            return false;
        }
        // Comparing exact classes means an instance never equals one of another subclass, even
        // with identical date, asset and sequence number.
        if(getClass() != obj.getClass()) {
            return false;
        }
        final AbstractCorporateAction another = (AbstractCorporateAction)obj;
        final EqualsBuilder equalsBuilder = new EqualsBuilder();
        // Type, subtype and applyMap are ignored, so two actions of the same class that differ
        // only in those are equal.
        equalsBuilder.append(date, another.date);
        equalsBuilder.append(asset, another.asset);
        equalsBuilder.append(sequenceNumber, another.sequenceNumber);
        return equalsBuilder.isEquals();
    }
    /**
    * {@inheritDoc}
    */
    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal actions always produce the same hash.
        final HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        hashCodeBuilder.append(date);
        hashCodeBuilder.append(asset);
        hashCodeBuilder.append(sequenceNumber);
        return hashCodeBuilder.toHashCode();
    }
}
