/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.fips.Zeroizeable), written from the classes in com.zalmerix.ecc.jcae that
 * implement it.
 */
package com.zalmerix.ecc.fips;

/**
 * An object holding secret material that can be overwritten with zeros.
 */
public interface Zeroizeable
{
    /** @return <code>true</code> once {@link #zeroize()} has run */
    boolean isZeroized();

    /** @return <code>true</code> once {@link #zeroize()} has run */
    boolean testZeroizationState();

    /** @return <code>true</code> if the object may be used again after zeroization */
    boolean canReuse();

    /** Overwrites the secret material. */
    void zeroize()
        throws FIPSException;
}
