/*
 * Binds the RNGSpi base to the HmacSHA384Random algorithm name, adding nothing else.
 */
package com.zalmerix.ecc.jcae;

public final class HmacSHA384RNGSpi
    extends RNGSpi
{
    public HmacSHA384RNGSpi()
    {
        super("HmacSHA384Random");
    }
}
