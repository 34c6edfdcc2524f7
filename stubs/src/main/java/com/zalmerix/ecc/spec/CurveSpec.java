/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc (the common
 * part of com.zalmerix.ecc.spec.FpParameterSpec and F2mParameterSpec), written from the callers
 * in com.zalmerix.ecc.jcae.
 */
package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.interfaces.ECParams;

import java.math.BigInteger;
import java.security.spec.ECField;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

import org.bouncycastle.jce.spec.ECNamedCurveSpec;

/**
 * Curve parameters common to prime and binary fields: y^2 (+ xy) = x^3 + a x^2|x + b, the base
 * point and its order. All values are unsigned big-endian octets.
 */
public abstract class CurveSpec
    implements ECParams
{
    private final byte[] a;
    private final byte[] b;
    private final byte[] seed;
    private final byte[] order;
    private final PointSpec point;
    private final String curveName;

    protected CurveSpec(byte[] a, byte[] b, byte[] seed, byte[] order, byte[] gx, byte[] gy,
        String curveName)
    {
        this.a = a.clone();
        this.b = b.clone();
        this.seed = seed == null ? null : seed.clone();
        this.order = order.clone();
        this.point = new PointSpec(gx, gy, this);
        this.curveName = curveName;
    }

    /** @return the base point */
    public PointSpec getPoint()
    {
        return point;
    }

    public String getCurveName()
    {
        return curveName;
    }

    /**
     * A named curve becomes a BouncyCastle named spec, so keys on it are encoded with the curve's
     * identifier.
     */
    public ECParameterSpec toECParameterSpec()
    {
        EllipticCurve curve = new EllipticCurve(field(), big(a), big(b), seed);
        ECPoint g = new ECPoint(big(point.getX()), big(point.getY()));
        if (curveName != null)
            return new ECNamedCurveSpec(curveName, curve, g, big(order),
                BigInteger.valueOf(cofactor()));
        return new ECParameterSpec(curve, g, big(order), cofactor());
    }

    /** @return the order of the base point */
    protected BigInteger order()
    {
        return big(order);
    }

    protected abstract ECField field();

    protected abstract int cofactor();

    protected static BigInteger big(byte[] unsigned)
    {
        return new BigInteger(1, unsigned);
    }
}
