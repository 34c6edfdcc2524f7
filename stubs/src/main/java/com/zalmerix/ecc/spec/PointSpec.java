/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.spec.PointSpec), written from the callers in com.zalmerix.ecc.jcae.
 */
package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.interfaces.ECParams;

/**
 * An affine point on a curve, co-ordinates unsigned big-endian.
 */
public class PointSpec
{
    private final byte[] x;
    private final byte[] y;

    /**
     * @param params the curve of the point; the point is checked against it when a key using it
     *        is built
     */
    public PointSpec(byte[] x, byte[] y, ECParams params)
    {
        this.x = x.clone();
        this.y = y.clone();
    }

    public byte[] getX()
    {
        return x.clone();
    }

    public byte[] getY()
    {
        return y.clone();
    }
}
