package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.util.DRBG;
import com.zalmerix.ecc.util.Random;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;
import java.util.Enumeration;

/**
 *<pre>
 *An extension of the <code>SecureRandom</code> class, it adds in
 *a few more useful methods and exposes the underlying SPI methods.
 *</pre>
 */
public class ExtendedSecureRandom extends SecureRandom {
    private String algorithm;
    private ExtendedSecureRandomSpi spi;
    private boolean haveNextNextGaussian;

    /** The next nextGaussian, when available. */
    private double nextNextGaussian;

    public void reseed() {
        // A reseed with no arguments passes null, meaning no additional data.
        spi.reseed(null);
    }

    public void reseed(byte[] additionalData) {
        spi.reseed(additionalData);
    }

    public void init(
        boolean prediction_resistance_enabled,
        DRBG.SeedingSource seedingSource,
        byte[] nonce,
        byte[] personalizationString) {
        spi.init(
            prediction_resistance_enabled,
            seedingSource,
            nonce,
            personalizationString);
    }

    /**
     * Generate an <code>ExtendedSecureRandom</code> for the Zalmerix
     * provider.  This provider must be registered before
     * attempting to call this method.
     */
    public static ExtendedSecureRandom getExtendedInstance(String algorithm)
        throws NoSuchAlgorithmException,
            NoSuchProviderException {
        // The provider is looked up by the name "Zalmerix". If it is not registered, the lookup
        // fails before any algorithm search.
        Provider zalmerix = Security.getProvider("Zalmerix");
        if (zalmerix == null)
            throw new NoSuchProviderException("Zalmerix provider is not registered");

        String algo = "SecureRandom." + algorithm;
        // Lower-casing makes the match case-insensitive. For example, "hmacsha1random" matches the
        // key "SecureRandom.HmacSHA1Random".
        algo = algo.toLowerCase();

        // Loop through all of the keys in the properties object.
        for (Enumeration list = zalmerix.keys();
            list.hasMoreElements();
            ) {
            String element = String.valueOf(list.nextElement());
            if (algo.equals(element.toLowerCase())) {
                // From here on, algo holds the matched key after the first '.', without the
                // dot, e.g. "HmacSHA1Random". This is what getAlgorithm returns.
                algo = element.substring(element.indexOf('.') + 1);

                String temp = (String) zalmerix.get(element);
                Class spiClass = null;
                ExtendedSecureRandomSpi spi = null;
                // Create the Spi object.
                try {
                    // Any failure to load or instantiate the class is reported as
                    // NoSuchAlgorithmException. This includes a class that does not extend
                    // ExtendedSecureRandomSpi.
                    spiClass = Class.forName(temp);
                } catch (Throwable e) {
                    throw new NoSuchAlgorithmException(
                        "Could not find " + algo + " " + e.getMessage());
                }
                try {
                    spi = (ExtendedSecureRandomSpi) spiClass.newInstance();
                } catch (Throwable ea) {
                    throw new NoSuchAlgorithmException(
                        "Could not find " + algo + " " + ea.getMessage());
                }

                return new ExtendedSecureRandom(algo, spi, zalmerix);
            }
        }

        // If we get here, then there was no implementation available.
        throw new NoSuchAlgorithmException(
            "Could not find " + algorithm + " available " + "as an ExtendedSecureRandom");
    }

    ExtendedSecureRandom(
        String algorithm,
        ExtendedSecureRandomSpi spi,
        Provider zalmerix) {
        // Passing the spi to SecureRandom makes the inherited nextBytes and setSeed go to the same
        // spi that this class drives directly.
        super(spi, zalmerix);
        this.spi = spi;
        this.algorithm = algorithm;
    }

    /** Get <i>numBytes</i> number of seed bytes.
     *@param numBytes The number of bytes to generate.
     *@param wait Not used.
     */
    public byte[] generateSeed(int numBytes, int wait) {
        // wait is ignored, and the seed comes from Random.generateSeed, not from the spi.
        return Random.generateSeed(numBytes);
    }

    public String getAlgorithm() {
        return this.algorithm;
    }

    public boolean nextBoolean() {
        return nextBits(1) != 0;
    }

    /**
     * Returns the top numBits bits of ceil(numBits/8) random bytes. numBits must be in 1..32, and
     * at 32 the result can be negative.
     */
    int nextBits(int numBits) {
        int numBytes = (numBits + 7) / 8;
        byte[] bytes = new byte[numBytes];
        int accum = 0;
        nextBytes(bytes);
        for (int i = 0; i < numBytes; i++)
            accum = (accum << 8) + (bytes[i] & 0xff);

        // For numBits 26, four bytes give 32 bits, so a shift by 6 keeps the top 26.
        accum >>>= (8 * numBytes - numBits);
        return accum;
    }

    /**
     * Extra input is handed to the spi along with the output buffer.
     */
    public synchronized void nextBytes(byte[] bytes, byte[] addInput) {
        this.spi.nextBytes(bytes, addInput);
    }

    public double nextDouble() {
        // 26 + 27 = 53 random bits divided by 2^53 gives a value in [0, 1).
        return (((long) nextBits(26) << 27) + nextBits(27)) / (double) (1L << 53);
    }

    public float nextFloat() {
        // 24 random bits divided by 2^24 gives a value in [0, 1).
        return nextBits(24) / ((float) (1 << 24));
    }

    /**
     * Polar method: each round yields two normal values, and the second is cached for the next
     * call. The method is synchronized because that cache is shared.
     */
    public synchronized double nextGaussian() {
        if (haveNextNextGaussian) {
            haveNextNextGaussian = false;
            return nextNextGaussian;
        } else {
            double v1, v2, s;
            do {
                v1 = 2 * nextDouble() - 1; // between -1.0 and 1.0
                v2 = 2 * nextDouble() - 1; // between -1.0 and 1.0
                s = v1 * v1 + v2 * v2;
            } while (s >= 1 || s == 0);
            double multiplier = Math.sqrt(-2 * Math.log(s) / s);
            nextNextGaussian = v2 * multiplier;
            haveNextNextGaussian = true;
            return v1 * multiplier;
        }
    }

    public int nextInt() {
        return nextBits(32);
    }

    public int nextInt(int n) {
        if (n <= 0)
            throw new IllegalArgumentException("n must be positive");

        // For a power of two, the high bits are taken by multiplication. For example, n = 8 keeps
        // the top 3 of the 31 bits.
        if ((n & -n) == n)
            return (int) ((n * (long) next(31)) >> 31);

        int bits, val;
        do {
            bits = next(31);
            val = bits % n;
        } while (bits - val + (n - 1) < 0);
        return val;
    }

    public long nextLong() {
        return ((long) next(32) << 32) + next(32);
    }

    /**
     *<pre>
     *The base class used by Zalmerix SecureRandom's internally.
     *</pre>
     */
    public abstract static class ExtendedSecureRandomSpi
        extends SecureRandomSpi {

        /**
         * Every spi registered under a "SecureRandom." key in this provider must extend this class
         * for getExtendedInstance to accept it.
         */
        protected abstract void nextBytes(byte[] bytes, byte[] addInput)
            throws IllegalStateException;

        protected abstract void reseed(byte[] addInput)
            throws IllegalStateException;

        protected abstract void init(
            boolean prediction_resistance_enabled,
            DRBG.SeedingSource seedingSource,
            byte[] nonce,
            byte[] personalizationString)
            throws IllegalStateException;
    }
}
