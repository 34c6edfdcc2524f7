/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.spec.ECPublicKeySpec), written from its caller
 * com.zalmerix.ecc.jcae.ECPublicKey.
 */
package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.system.SystemConfig;
import com.zalmerix.ecc.util.JDKVersion;

import java.math.BigInteger;
import java.security.Key;
import java.security.spec.ECPoint;
import java.security.spec.KeySpec;

import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;

/**
 * A public EC key: the point and the curve. It encodes as X.509, or as the SEC 1 point octets
 * (compressed when ptCompression is not 0) in the RAW format.
 */
public class ECPublicKeySpec
    implements com.zalmerix.ecc.interfaces.ECPublicKey, KeySpec
{
    private static final long serialVersionUID = 1L;

    private final int format;
    private final int ptCompression;
    private final PointSpec point;
    private final ECParams params;

    public ECPublicKeySpec(int format, int ptCompression, PointSpec point, ECParams params)
    {
        this.format = format;
        this.ptCompression = ptCompression;
        this.point = point;
        this.params = params;
    }

    public PointSpec getPoint()
    {
        return point;
    }

    public ECParams getECParams()
    {
        return params;
    }

    public String getAlgorithm()
    {
        return "EC";
    }

    public String getFormat()
    {
        return format == SystemConfig.FORMAT_RAW ? "RAW" : "X.509";
    }

    public byte[] getEncoded()
    {
        if (format == SystemConfig.FORMAT_RAW) {
            ECPoint w = new ECPoint(new BigInteger(1, point.getX()), new BigInteger(1, point.getY()));
            return EC5Util.convertPoint(params.toECParameterSpec(), w).getEncoded(ptCompression != 0);
        }
        return ((Key)JDKVersion.getTranslator().translateECKey_1_3_to_1_5(this)).getEncoded();
    }
}
