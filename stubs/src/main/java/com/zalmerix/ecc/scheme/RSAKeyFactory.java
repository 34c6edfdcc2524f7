/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.scheme.RSAKeyFactory, its RSA key decoder "RSAKEYFAC"), written from the
 * caller com.zalmerix.ecc.jcae.RSAKeyFactorySpi. Decoding goes to the JDK.
 */
package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.rsa.RSAPrivateKey;
import com.zalmerix.ecc.rsa.RSAPublicKey;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Random;

/**
 * Decodes RSA keys. Init params: {the key class wanted: RSAPrivateKey (from PKCS#8) or
 * RSAPublicKey (from X.509)}.
 */
public final class RSAKeyFactory
    extends CryptoTransform
{
    private Class target;

    protected void engineInit(int mode, Object[] params, Random random)
    {
        target = (Class)params[0];
    }

    /**
     * @throws IllegalArgumentException if the bytes are not such a key
     */
    public Object transformToObject(byte[] in, int off, int len, boolean last)
    {
        byte[] encoded = Arrays.copyOfRange(in, off, off + len);
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA", "SunRsaSign");
            if (target == RSAPrivateKey.class) {
                PrivateKey key = factory.generatePrivate(new PKCS8EncodedKeySpec(encoded));
                if (!(key instanceof RSAPrivateCrtKey))
                    throw new IllegalArgumentException("not an RSA CRT private key");
                return RSAKeys.fromJdk((RSAPrivateCrtKey)key);
            }
            java.security.interfaces.RSAPublicKey key = (java.security.interfaces.RSAPublicKey)
                factory.generatePublic(new X509EncodedKeySpec(encoded));
            return new RSAPublicKey(key.getModulus(), key.getPublicExponent());
        }
        catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
