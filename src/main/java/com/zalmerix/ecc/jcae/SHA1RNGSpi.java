/*
 * Binds RNGSpi to the generator named "SHA1Random".
 */
package com.zalmerix.ecc.jcae;

/**
 * SHA1 RNG
 */
public final class SHA1RNGSpi extends RNGSpi
{
    public SHA1RNGSpi()
    {
    	super("SHA1Random");
    }
}
