/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.util.JDKVersion and its key translator), written from the callers in
 * com.zalmerix.ecc.jcae. The JDK-type keys it makes are BouncyCastle's.
 */
package com.zalmerix.ecc.util;

import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.jcae.CurveList;
import com.zalmerix.ecc.jcae.ECPrivateKey;
import com.zalmerix.ecc.jcae.ECPublicKey;
import com.zalmerix.ecc.spec.PointSpec;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

import org.bouncycastle.jce.spec.ECNamedCurveSpec;
import org.bouncycastle.util.BigIntegers;

/**
 * Gives the translator between the library's own EC types (the "1.3" forms) and the JDK 1.5 EC
 * types of java.security.interfaces and java.security.spec.
 */
public final class JDKVersion
{
    private static final Translator TRANSLATOR = new Translator();

    private JDKVersion()
    {
    }

    public static Translator getTranslator()
    {
        return TRANSLATOR;
    }

    /**
     * Translates EC keys and parameters. Anything it does not know is returned unchanged.
     */
    public static final class Translator
    {
        /**
         * @return a JDK EC key as this library's key ({@link ECPrivateKey} or {@link ECPublicKey})
         */
        public Object translateECKey_1_5_to_1_3(Object key)
        {
            SystemConfig config = SystemConfig.getConfig();
            if (key instanceof java.security.interfaces.ECPrivateKey) {
                java.security.interfaces.ECPrivateKey k = (java.security.interfaces.ECPrivateKey)key;
                return new ECPrivateKey(config.getFormat(),
                    BigIntegers.asUnsignedByteArray(k.getS()), params(k.getParams()));
            }
            if (key instanceof java.security.interfaces.ECPublicKey) {
                java.security.interfaces.ECPublicKey k = (java.security.interfaces.ECPublicKey)key;
                return new ECPublicKey(config.getFormat(), config.getPtCompression(),
                    BigIntegers.asUnsignedByteArray(k.getW().getAffineX()),
                    BigIntegers.asUnsignedByteArray(k.getW().getAffineY()), params(k.getParams()));
            }
            return key;
        }

        /**
         * @return this library's EC key as a JDK EC key (made by BouncyCastle, which knows prime
         *         and binary curves)
         */
        public Object translateECKey_1_3_to_1_5(Object key)
        {
            try {
                if (key instanceof com.zalmerix.ecc.interfaces.ECPrivateKey) {
                    com.zalmerix.ecc.interfaces.ECPrivateKey k = (com.zalmerix.ecc.interfaces.ECPrivateKey)key;
                    return ecKeyFactory().generatePrivate(new java.security.spec.ECPrivateKeySpec(
                        new BigInteger(1, k.getExp()), k.getECParams().toECParameterSpec()));
                }
                if (key instanceof com.zalmerix.ecc.interfaces.ECPublicKey) {
                    com.zalmerix.ecc.interfaces.ECPublicKey k = (com.zalmerix.ecc.interfaces.ECPublicKey)key;
                    PointSpec w = k.getPoint();
                    return ecKeyFactory().generatePublic(new java.security.spec.ECPublicKeySpec(
                        new ECPoint(new BigInteger(1, w.getX()), new BigInteger(1, w.getY())),
                        k.getECParams().toECParameterSpec()));
                }
            }
            catch (GeneralSecurityException e) {
                throw new IllegalArgumentException("invalid EC key: " + e.getMessage(), e);
            }
            return key;
        }

        /**
         * @param target the library's parameter type; a spec that already is one is returned as
         *        it is
         * @return a named curve ({@link ECGenParameterSpec}) or JDK curve parameters as this
         *         library's parameters, or null for an unknown curve name
         */
        public Object translateECParams_1_5_to_1_3(Class target, AlgorithmParameterSpec spec)
        {
            if (target.isInstance(spec))
                return spec;
            if (spec instanceof ECGenParameterSpec)
                return CurveList.byName(((ECGenParameterSpec)spec).getName());
            if (spec instanceof ECParameterSpec)
                return params((ECParameterSpec)spec);
            return spec;
        }

        private static ECParams params(ECParameterSpec spec)
        {
            String name = spec instanceof ECNamedCurveSpec ? ((ECNamedCurveSpec)spec).getName() : null;
            return CurveList.fromSpec(spec, name);
        }

        private static KeyFactory ecKeyFactory()
            throws GeneralSecurityException
        {
            return KeyFactory.getInstance("EC", CryptoManager.bouncyCastle());
        }
    }
}
