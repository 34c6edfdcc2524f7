/*
 * Binds RNGSpi to the generator named "SHA512Random".
 */
package com.zalmerix.ecc.jcae;

/**
 * SHA512 RNG
 */
public final class SHA512RNGSpi extends RNGSpi
{
    public SHA512RNGSpi()
    {
    	super("SHA512Random");
    }
}
