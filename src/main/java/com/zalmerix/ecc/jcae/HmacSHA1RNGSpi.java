/*
 * Binds the RNGSpi base to the HmacSHA1Random algorithm name, adding nothing else.
 */
package com.zalmerix.ecc.jcae;

public final class HmacSHA1RNGSpi
    extends RNGSpi
{
    public HmacSHA1RNGSpi()
    {
        super("HmacSHA1Random");
    }
}
