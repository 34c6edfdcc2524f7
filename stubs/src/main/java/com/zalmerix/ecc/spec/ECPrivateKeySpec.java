/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.spec.ECPrivateKeySpec), written from its caller
 * com.zalmerix.ecc.jcae.ECPrivateKey.
 */
package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.system.SystemConfig;
import com.zalmerix.ecc.util.JDKVersion;

import java.math.BigInteger;
import java.security.Key;
import java.security.spec.KeySpec;

import org.bouncycastle.util.BigIntegers;

/**
 * A private EC key: the private value and the curve. It encodes as PKCS#8, or as the raw value in
 * the RAW format.
 */
public class ECPrivateKeySpec
    implements com.zalmerix.ecc.interfaces.ECPrivateKey, KeySpec
{
    private static final long serialVersionUID = 1L;

    private final int format;
    private final BigInteger s;
    private final ECParams params;

    public ECPrivateKeySpec(int format, BigInteger s, ECParams params)
    {
        this.format = format;
        this.s = s;
        this.params = params;
    }

    public byte[] getExp()
    {
        return BigIntegers.asUnsignedByteArray(s);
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
        return format == SystemConfig.FORMAT_RAW ? "RAW" : "PKCS#8";
    }

    public byte[] getEncoded()
    {
        if (format == SystemConfig.FORMAT_RAW)
            return getExp();
        return ((Key)JDKVersion.getTranslator().translateECKey_1_3_to_1_5(this)).getEncoded();
    }
}
