/*
 * Wraps a private exponent and its curve parameters as a key that also implements the
 * javax.security.interfaces ECPrivateKey, converting the parameters to that form on first request.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.spec.ECPrivateKeySpec;

import java.math.BigInteger;
import java.security.spec.KeySpec;

import javax.security.interfaces.ECParams;

public final class ECPrivateKey
    extends ECPrivateKeySpec
    implements KeySpec, javax.security.interfaces.ECPrivateKey
{

    private ECParams convertedParams = null;

    public ECPrivateKey(int format, com.zalmerix.ecc.interfaces.ECPrivateKey exp)
    {
        // Signum 1 reads the exponent bytes as unsigned, so a leading byte of 0xFF still gives a
        // positive value.
        super(format, new BigInteger(1, exp.getExp()), exp.getECParams());
    }

    public ECPrivateKey(int format, byte[] exp,
        com.zalmerix.ecc.interfaces.ECParams params)
    {
        super(format, new BigInteger(1, exp), params);
    }

    public ECParams getParams()
    {
        // The conversion runs once and its result is cached.
        if (convertedParams == null) {
            convertedParams = (ECParams)
                CurveList.convertParams(getECParams(), true);
        }
        return convertedParams;
    }
}
