/*
 * Generates secret keys from random bytes for a fixed algorithm name and returns them as
 * SecretKeyZeroizeable.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public class SecretKeyGenSpi extends KeyGeneratorSpi {

    private int keySize = 0;

    private SecureRandom random;

    private String algorithm;

    /**
     * Kept so that an init given only a random or a parameter spec goes back to the constructor's
     * size.
     */
    private int defaultKeySize = 0;

    public SecretKeyGenSpi(int keySize, String algorithm) {
        this.keySize = keySize;
        this.defaultKeySize = keySize;
        this.algorithm = algorithm;
    }

    private SecureRandom getRandom() {
        if (random == null) {
            random = new SecureRandom();
        }
        return random;
    }

    protected SecretKey engineGenerateKey() {
        // Key size in bits, rounded up to whole bytes.
        byte[] b = new byte[(keySize + 7) >> 3];
        getRandom().nextBytes(b);
        return new SecretKeyZeroizeable(b, algorithm);
    }

    protected void engineInit(int keySize, SecureRandom rand) {
        // A null rand makes getRandom create a SecureRandom on first use.
        this.random = rand;
        this.keySize = keySize;
    }

    protected void engineInit(SecureRandom rand) {
        engineInit(defaultKeySize, rand);
    }

    /**
     * The spec is ignored; only the random is taken.
     */
    protected void engineInit(AlgorithmParameterSpec arg0, SecureRandom rand) throws InvalidAlgorithmParameterException {
        engineInit(defaultKeySize, rand);
    }
}
