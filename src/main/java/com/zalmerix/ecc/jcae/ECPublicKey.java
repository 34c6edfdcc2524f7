/*
 * Wraps a public point and its curve parameters together with format and point-compression
 * settings, and exposes the parameters as javax.security.interfaces ECParams, converted lazily and
 * cached.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.ecc.spec.PointSpec;

import java.security.spec.KeySpec;

import javax.security.interfaces.ECParams;

public final class ECPublicKey
    extends ECPublicKeySpec
    implements KeySpec, javax.security.interfaces.ECPublicKey
{

    private ECParams convertedParams;

    public ECPublicKey(int format, int ptCompression,
        com.zalmerix.ecc.interfaces.ECPublicKey point)
    {
        super(format, ptCompression, point.getPoint(), point.getECParams());
        convertedParams = null;
    }

    public ECPublicKey(int format,
        int ptCompression, byte[] x, byte[] y,
        com.zalmerix.ecc.interfaces.ECParams params)
    {
        // Raw x and y bytes are combined into a PointSpec bound to the same parameters passed to
        // the superclass.
        super(format, ptCompression, new PointSpec(x, y, params), params);
        convertedParams = null;
    }

    public ECParams getParams()
    {
        // The first call converts through CurveList and stores the result; later calls return that
        // same object.
        if (convertedParams == null) {
            convertedParams = (ECParams)
                CurveList.convertParams(getECParams(), true);
        }
        return convertedParams;
    }
}
