/*
 * Binds RNGSpi to the generator named "SHA256Random".
 */
package com.zalmerix.ecc.jcae;

/**
 * SHA256 RNG
 */
public final class SHA256RNGSpi extends RNGSpi
{
    public SHA256RNGSpi()
    {
    	super("SHA256Random");
    }
}
