/*
 * Binds the RNGSpi base to the HmacSHA256Random algorithm name, adding nothing else.
 */
package com.zalmerix.ecc.jcae;

public final class HmacSHA256RNGSpi
    extends RNGSpi
{
    public HmacSHA256RNGSpi()
    {
        super("HmacSHA256Random");
    }
}
