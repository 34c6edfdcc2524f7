/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc: conversions
 * between its RSA keys (com.zalmerix.ecc.rsa) and the JDK's, for the RSA engines of the stand-in.
 */
package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.rsa.RSAPrivateKey;
import com.zalmerix.ecc.rsa.RSAPublicKey;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * RSA key conversions.
 */
final class RSAKeys
{
    private RSAKeys()
    {
    }

    /** @return the library key (private or public) as a JDK key */
    static Key toJdk(Object key)
    {
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA", "SunRsaSign");
            if (key instanceof RSAPrivateKey) {
                RSAPrivateKey k = (RSAPrivateKey)key;
                return factory.generatePrivate(new RSAPrivateCrtKeySpec(k.n(), k.e(), k.d(), k.p(),
                    k.q(), k.dP(), k.dQ(), k.qInv()));
            }
            RSAPublicKey k = (RSAPublicKey)key;
            return factory.generatePublic(new RSAPublicKeySpec(k.n(), k.e()));
        }
        catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("invalid RSA key: " + e.getMessage(), e);
        }
    }

    /** @return the JDK key as a library private key */
    static RSAPrivateKey fromJdk(RSAPrivateCrtKey k)
    {
        return new RSAPrivateKey(k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(),
            k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(), k.getPrimeExponentQ(),
            k.getCrtCoefficient());
    }

    /** @return the modulus of a library key */
    static BigInteger modulus(Object key)
    {
        return key instanceof RSAPrivateKey ? ((RSAPrivateKey)key).n() : ((RSAPublicKey)key).n();
    }

    /** @return the modulus length in bytes */
    static int modulusBytes(Object key)
    {
        return (modulus(key).bitLength() + 7) / 8;
    }
}
