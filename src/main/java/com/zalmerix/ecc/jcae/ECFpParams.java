package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.spec.FpParameterSpec;

import java.security.spec.AlgorithmParameterSpec;

import javax.security.interfaces.FpParams;

/**
 * Prime-field curve parameters, exposed both as a spec and through the
 * javax.security.interfaces.FpParams view.
 */
public final class ECFpParams
    extends FpParameterSpec
    implements AlgorithmParameterSpec, FpParams
{

    /**
     *<pre>
     *Construct an ECFpParams containing elliptic curve parameters.
     *</pre>
     *<br>
     *
     *@param    a     elliptic curve coefficient a
     *@param    b     elliptic curve coefficient b
     *@param    seed  The seed bytes used in the creation of this set of
     *                parameters.
     *@param    order The order for the base point of this set of parameters.
     *@param    Gx    The x co-ordinate for the base point of this set of
     *                parameters.
     *@param    Gy    The y co-ordinate for the base point of this set of
     *                parameters.
     *@param    h     The cofactor for this set of parameters.
     *@param    p     The elliptic curve prime p.
     *@param    curveName The name of the curve.
     */

    public ECFpParams(byte[] a, byte[] b, byte[] seed, byte[] order,
        byte[] Gx, byte[] Gy, int h, byte[] p, String curveName)
    {
        // All values go to the superclass unchanged. The argument before curveName is always null
        // for this class.
        super(a, b, seed, order, Gx, Gy, h, p, null, curveName);
    }

    /**
     * Both coordinate getters read from the superclass point, so they always agree with the Gx and
     * Gy given at construction.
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
