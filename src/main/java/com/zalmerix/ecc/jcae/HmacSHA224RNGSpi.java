/*
 * Binds the RNGSpi base to the HmacSHA224Random algorithm name, adding nothing else.
 */
package com.zalmerix.ecc.jcae;

public final class HmacSHA224RNGSpi
    extends RNGSpi
{
    public HmacSHA224RNGSpi()
    {
        super("HmacSHA224Random");
    }
}
