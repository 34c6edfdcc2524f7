/*
 * Binds the RNGSpi base to the HmacSHA512Random algorithm name, adding nothing else.
 */
package com.zalmerix.ecc.jcae;

public final class HmacSHA512RNGSpi
    extends RNGSpi
{
    public HmacSHA512RNGSpi()
    {
        super("HmacSHA512Random");
    }
}
