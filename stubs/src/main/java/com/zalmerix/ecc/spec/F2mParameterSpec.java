/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.spec.F2mParameterSpec), written from its caller
 * com.zalmerix.ecc.jcae.ECF2mParams.
 */
package com.zalmerix.ecc.spec;

import java.math.BigInteger;
import java.security.spec.ECField;
import java.security.spec.ECFieldF2m;

/**
 * Parameters of a curve over the binary field GF(2^m) in polynomial basis.
 */
public class F2mParameterSpec
    extends CurveSpec
{
    private final int m;
    private final int[] k;

    /**
     * @param m the field degree
     * @param tp the basis: 2 for a trinomial (k = {k1}), 3 for a pentanomial (k = {k1, k2, k3})
     * @param k the middle exponents of the reduction polynomial, ascending
     * @param oid the curve's object identifier; the callers pass null, and the stand-in names
     *        curves by curveName only
     */
    public F2mParameterSpec(byte[] a, byte[] b, byte[] seed, byte[] n, byte[] Gx, byte[] Gy, int m,
        int tp, int[] k, String oid, String curveName)
    {
        super(a, b, seed, n, Gx, Gy, curveName);
        this.m = m;
        this.k = k.clone();
    }

    protected ECField field()
    {
        int[] ks = new int[k.length];
        for (int i = 0; i < k.length; i++)
            ks[i] = k[k.length - 1 - i];
        return new ECFieldF2m(m, ks);
    }

    /**
     * The cofactor is not given for binary curves: it is 2^m / n rounded, which is exact because
     * the curve order lies within 2 * 2^(m/2) of 2^m + 1 (Hasse).
     */
    protected int cofactor()
    {
        BigInteger n = order();
        return BigInteger.ONE.shiftLeft(m).add(n.shiftRight(1)).divide(n).intValueExact();
    }
}
