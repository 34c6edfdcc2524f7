/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.spec.FpParameterSpec), written from its caller com.zalmerix.ecc.jcae.ECFpParams.
 */
package com.zalmerix.ecc.spec;

import java.security.spec.ECField;
import java.security.spec.ECFieldFp;

/**
 * Parameters of a curve over the prime field GF(p).
 */
public class FpParameterSpec
    extends CurveSpec
{
    private final int h;
    private final byte[] p;

    /**
     * @param oid the curve's object identifier; the callers pass null, and the stand-in names
     *        curves by curveName only
     */
    public FpParameterSpec(byte[] a, byte[] b, byte[] seed, byte[] order, byte[] Gx, byte[] Gy,
        int h, byte[] p, String oid, String curveName)
    {
        super(a, b, seed, order, Gx, Gy, curveName);
        this.h = h;
        this.p = p.clone();
    }

    protected ECField field()
    {
        return new ECFieldFp(big(p));
    }

    protected int cofactor()
    {
        return h;
    }
}
