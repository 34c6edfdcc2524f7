/*
 * Binds RNGSpi to the generator named "SHA224Random".
 */
package com.zalmerix.ecc.jcae;

/**
 * SHA224 RNG
 */
public final class SHA224RNGSpi extends RNGSpi
{
    public SHA224RNGSpi()
    {
    	super("SHA224Random");
    }
}
