package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.spec.F2mParameterSpec;

import java.security.spec.AlgorithmParameterSpec;

import javax.security.interfaces.F2mParams;

/**
 * Binary-field curve parameters, exposed both as a spec and through the
 * javax.security.interfaces.F2mParams view.
 */
public final class ECF2mParams
    extends F2mParameterSpec
    implements AlgorithmParameterSpec, F2mParams
{

    /**
     *<pre>
     *Construct an ECF2mParams containing elliptic curve parameters.
     *</pre>
     *<br>
     *
     *@param    a    elliptic curve coefficient a
     *@param    b    elliptic curve coefficient b
     *@param    seed The seed bytes used in the creation of this set of
     *               parameters.
     *@param    n    The order for the base point of this set of parameters.
     *@param    Gx   The x co-ordinate for the base point of this set of
     *               parameters.
     *@param    Gy   The y co-ordinate for the base point of this set of
     *               parameters.
     *@param    m    the field degree of this set of parameters
     *@param    curveName The name of the curve.
     */
    public ECF2mParams(byte[] a, byte[] b, byte[] seed, byte[] n, byte[] Gx,
        byte[] Gy, int m, int tp, int[] k, String curveName)
    {
        // tp and k are passed through unchanged. The argument before curveName is always null for
        // this class.
        super(a, b, seed, n, Gx, Gy, m, tp, k, null, curveName);
    }

    /**
     * The base point coordinates come from the point held by the superclass. Gx and Gy are not
     * stored separately.
     */
    public byte[] getGy()
    {
        return getPoint().getY();
    }

    public byte[] getGx()
    {
        return getPoint().getX();
    }
}
