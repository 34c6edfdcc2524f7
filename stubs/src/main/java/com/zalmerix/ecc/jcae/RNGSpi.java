/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.jcae.RNGSpi), written from its subclasses (SHA1RNGSpi, HmacSHA1RNGSpi, ...)
 * and ExtendedSecureRandom. The generators are BouncyCastle's SP 800-90A DRBGs.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.util.DRBG;
import com.zalmerix.ecc.util.Random;

/**
 * SecureRandom SPI over an SP 800-90A DRBG named by the subclass ("SHA256Random" is Hash_DRBG,
 * "HmacSHA256Random" HMAC_DRBG). The DRBG is instantiated on first use, from fresh seed bytes,
 * unless init gives the instantiation inputs.
 */
public abstract class RNGSpi
    extends ExtendedSecureRandom.ExtendedSecureRandomSpi
{
    private static final long serialVersionUID = 1L;

    private final String name;
    private DRBG drbg;

    protected RNGSpi(String name)
    {
        this.name = name;
    }

    private synchronized DRBG drbg()
    {
        if (drbg == null) {
            drbg = new DRBG(name, false, null, null, null);
        }
        return drbg;
    }

    /**
     * The seed supplements the generator's entropy: it is the additional input of a reseed.
     */
    protected void engineSetSeed(byte[] seed)
    {
        drbg().reseed(seed);
    }

    protected void engineNextBytes(byte[] bytes)
    {
        drbg().generate(bytes, null);
    }

    protected byte[] engineGenerateSeed(int numBytes)
    {
        return Random.generateSeed(numBytes);
    }

    protected void nextBytes(byte[] bytes, byte[] addInput)
    {
        drbg().generate(bytes, addInput);
    }

    protected void reseed(byte[] addInput)
    {
        drbg().reseed(addInput);
    }

    /**
     * Instantiates the generator again.
     *
     * @param seedingSource the entropy source, or null for the operating system's
     * @param nonce the nonce, or null for fresh seed bytes
     * @param personalizationString the personalization string, or null
     */
    protected synchronized void init(boolean prediction_resistance_enabled,
        DRBG.SeedingSource seedingSource, byte[] nonce, byte[] personalizationString)
    {
        drbg = new DRBG(name, prediction_resistance_enabled, seedingSource, nonce,
            personalizationString);
    }
}
