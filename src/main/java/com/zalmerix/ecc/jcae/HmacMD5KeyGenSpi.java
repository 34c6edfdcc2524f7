/*
 * Generates random HmacMD5 secret keys of a configurable bit length, 512 bits by default, from a
 * SecureRandom that is created on demand when none was supplied.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public class HmacMD5KeyGenSpi
    extends KeyGeneratorSpi
{
    private SecureRandom random;
    private int keySize = 512;

    private SecureRandom getRandom()
    {
        if (random == null) {
            random = new SecureRandom();
        }
        return random;
    }

    protected SecretKey engineGenerateKey()
    {
        // Bits become bytes by integer division: 512 gives 64 bytes, and 100 gives 12, dropping
        // the remaining 4 bits.
        byte[] keyBytes = new byte[keySize / 8];
        getRandom().nextBytes(keyBytes);
        return new SecretKeyZeroizeable(keyBytes, "HmacMD5");
    }

    protected void engineInit(int keysize, SecureRandom random)
    {
        this.random = random;
        this.keySize = keysize;
    }

    protected void engineInit(SecureRandom random)
    {
        engineInit(512, random);
    }

    protected void engineInit(AlgorithmParameterSpec params,
        SecureRandom random)
        throws InvalidAlgorithmParameterException
    {
        // The parameter spec is ignored and the size resets to 512.
        engineInit(512, random);
    }
}
