/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.jcae.CurveList), written from its callers in com.zalmerix.ecc.jcae. The curve
 * data comes from BouncyCastle's table of named curves.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.interfaces.ECParams;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECField;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.EllipticCurve;

import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;
import org.bouncycastle.util.BigIntegers;

/**
 * The named curves, as {@link ECFpParams} and {@link ECF2mParams}.
 */
public final class CurveList
{
    private CurveList()
    {
    }

    /**
     * @param name a curve name such as "secp256r1", "P-256" or "sect163k1"
     * @return the curve's parameters, or null for an unknown name
     */
    public static AlgorithmParameterSpec byName(String name)
    {
        X9ECParameters curve = ECNamedCurveTable.getByName(name);
        if (curve == null) {
            return null;
        }
        return (AlgorithmParameterSpec)fromSpec(EC5Util.convertToSpec(curve), name);
    }

    /**
     * @param keySize the field size in bits
     * @param fieldType 1 for the prime curve secp&lt;size&gt;r1, 2 for the binary Koblitz curve
     *        sect&lt;size&gt;k1
     * @return the curve's parameters, or null if there is no such curve
     */
    static AlgorithmParameterSpec bySize(int keySize, int fieldType)
    {
        return byName(fieldType == 2 ? "sect" + keySize + "k1" : "secp" + keySize + "r1");
    }

    /**
     * @param javaxView <code>true</code> for the javax.security.interfaces view
     *        ({@link ECFpParams} or {@link ECF2mParams}); <code>false</code> returns params as they are
     */
    static Object convertParams(ECParams params, boolean javaxView)
    {
        if (!javaxView || params instanceof javax.security.interfaces.ECParams) {
            return params;
        }
        return fromSpec(params.toECParameterSpec(), params.getCurveName());
    }

    /**
     * @param name the curve name, or null
     * @return JDK curve parameters as {@link ECFpParams} or {@link ECF2mParams}
     */
    public static ECParams fromSpec(ECParameterSpec spec, String name)
    {
        EllipticCurve curve = spec.getCurve();
        ECField field = curve.getField();
        byte[] a = BigIntegers.asUnsignedByteArray(curve.getA());
        byte[] b = BigIntegers.asUnsignedByteArray(curve.getB());
        byte[] n = BigIntegers.asUnsignedByteArray(spec.getOrder());
        byte[] gx = BigIntegers.asUnsignedByteArray(spec.getGenerator().getAffineX());
        byte[] gy = BigIntegers.asUnsignedByteArray(spec.getGenerator().getAffineY());
        if (field instanceof ECFieldFp) {
            return new ECFpParams(a, b, curve.getSeed(), n, gx, gy, spec.getCofactor(),
                BigIntegers.asUnsignedByteArray(((ECFieldFp)field).getP()), name);
        }
        ECFieldF2m f2m = (ECFieldF2m)field;
        // The JDK lists the middle exponents descending; the library keeps them ascending.
        int[] ks = f2m.getMidTermsOfReductionPolynomial();
        int[] k = new int[ks.length];
        for (int i = 0; i < ks.length; i++) {
            k[i] = ks[ks.length - 1 - i];
        }
        return new ECF2mParams(a, b, curve.getSeed(), n, gx, gy, f2m.getM(), k.length == 1 ? 2 : 3,
            k, name);
    }
}
