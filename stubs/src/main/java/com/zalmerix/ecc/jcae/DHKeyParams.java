/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.jcae.DHKeyParams), written from its subclass X942KeyParams.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.fips.Zeroizeable;

import java.math.BigInteger;

/**
 * Diffie-Hellman parameters: the prime p and the generator g. Zeroizing drops both.
 */
public class DHKeyParams
    implements Zeroizeable
{
    private BigInteger p;
    private BigInteger g;
    private boolean zeroized = false;

    /**
     * Leaves p and g null.
     */
    public DHKeyParams()
    {
    }

    public DHKeyParams(BigInteger p, BigInteger g)
    {
        this.p = p;
        this.g = g;
    }

    public DHKeyParams(DHKeyParams src)
    {
        this(src.p, src.g);
    }

    /**
     * Requires p and g to be non-null.
     */
    public String toString()
    {
        return "P: " + p.toString(16) + " G: " + g.toString(16);
    }

    public boolean isZeroized()
    {
        return zeroized;
    }

    public boolean testZeroizationState()
    {
        return zeroized;
    }

    public boolean canReuse()
    {
        return false;
    }

    /**
     * BigInteger values cannot be overwritten, so the references are dropped.
     */
    public void zeroize()
    {
        p = null;
        g = null;
        zeroized = true;
    }
}
