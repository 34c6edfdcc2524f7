/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.scheme.RSAKeyGen, its RSA key pair engine "RSAKEYGEN"), written from the
 * caller com.zalmerix.ecc.jcae.RSAKPGenSpi. Generation goes to the JDK.
 */
package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.rsa.RSAPublicKey;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Random;

/**
 * RSA key pairs. Init params: {Integer key size in bits}, which the JDK bounds (512 to 16384);
 * transformToObject gives Object[] {RSAPrivateKey, RSAPublicKey}.
 */
public final class RSAKeyGen
    extends CryptoTransform
{
    private KeyPairGenerator generator;

    protected void engineInit(int mode, Object[] params, Random random)
    {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
            g.initialize(((Integer)params[0]).intValue(), secure(random));
            generator = g;
        }
        catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public Object transformToObject(byte[] in, int off, int len, boolean last)
    {
        KeyPair pair = generator.generateKeyPair();
        RSAPrivateCrtKey key = (RSAPrivateCrtKey)pair.getPrivate();
        return new Object[] {
            RSAKeys.fromJdk(key), new RSAPublicKey(key.getModulus(), key.getPublicExponent())
        };
    }
}
