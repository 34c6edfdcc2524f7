/*
 * Holds one immutable specific covariance for an ordered pair of assets, rejecting null assets
 * when constructed. Equality matches each asset with its counterpart and treats covariances within
 * 1e-6 as equal, while the hash uses only the two assets, so pairs that are equal under the
 * tolerance still hash alike.
 */
package com.teltavo.model.riskmodel;

import com.teltavo.model.asset.Asset;
import com.google.common.base.Preconditions;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * A class to hold a single specific covariance.
 */
public class SpecificCovariance {
    
    private static final long serialVersionUID = 1L;
    
    /** first asset in pair */
    private final Asset asset1;

    /** second asset in pair */
    private final Asset asset2;

    /** current specific covariance */
    private final double cov;

    /**
     * Constructor
     * 
     * @param asset1 first asset in pair
     * @param asset2 second asset in pair
     * @param cov specific covariance
     */
    public SpecificCovariance(Asset asset1, Asset asset2, double cov)
    {
        // These checks let equals and hashCode dereference both assets without null guards.
        Preconditions.checkNotNull(asset1, "asset1 cannot be null");
        Preconditions.checkNotNull(asset2, "asset2 cannot be null");

        this.asset1 = asset1;
        this.asset2 = asset2;
        this.cov = cov;
    }

    public Asset getAsset1()
    {
        return asset1;
    }

    public Asset getAsset2()
    {
        return asset2;
    }

    public double getCovariance()
    {
        return cov;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;

        if (obj == this)
            return true;

        // An exact class match is required, so a subclass instance never equals a base instance.
        if (obj.getClass() != getClass()) {
            return false;
        }

        SpecificCovariance rhs = (SpecificCovariance)obj;
        boolean equals = this.asset1.equals(rhs.asset1);
        // Order matters: (A, B) does not equal (B, A), because each asset is compared only with
        // its counterpart.
        if (equals == true) {
            equals = this.asset2.equals(rhs.asset2);
        }

        //Compare specific covariance values
        if (equals) {
            // The tolerance is absolute and strict: 0.0100000 and 0.0100005 differ by 5e-7 and
            // compare equal, but a gap of exactly 1e-6 does not.
            equals = Math.abs(this.cov - rhs.cov) < 1e-6;
        }
          
        return equals;
    }

    @Override
    public int hashCode()
    {
        int hashCode = 7;
        hashCode += 37 * this.asset1.hashCode();
        hashCode += 7 * this.asset2.hashCode();
        return hashCode;
    }

    @Override
    public String toString()
    {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

}
