/*
 * Binds RNGSpi to the generator named "SHA384Random".
 */
package com.zalmerix.ecc.jcae;

/**
 * SHA384 RNG
 */
public final class SHA384RNGSpi extends RNGSpi
{
    public SHA384RNGSpi()
    {
    	super("SHA384Random");
    }
}
