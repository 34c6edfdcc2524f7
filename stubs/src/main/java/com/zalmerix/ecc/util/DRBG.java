/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.util.DRBG, its SP 800-90A generators), written from the callers in
 * com.zalmerix.ecc.jcae. The generators are BouncyCastle's Hash_DRBG and HMAC_DRBG.
 */
package com.zalmerix.ecc.util;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.prng.EntropySource;
import org.bouncycastle.crypto.prng.drbg.HMacSP800DRBG;
import org.bouncycastle.crypto.prng.drbg.HashSP800DRBG;
import org.bouncycastle.crypto.prng.drbg.SP80090DRBG;
import org.bouncycastle.jcajce.provider.util.DigestFactory;

/**
 * An SP 800-90A deterministic random bit generator named like the provider's generators:
 * "SHA256Random" is Hash_DRBG with SHA-256, "HmacSHA256Random" is HMAC_DRBG with SHA-256.
 */
public final class DRBG
{
    /** Largest request the generators take at once (2^18 bits). */
    private static final int MAX_REQUEST = 32768;

    /**
     * Supplies entropy for instantiation and reseeding.
     */
    public interface SeedingSource
    {
        /** @return numBytes bytes of full entropy */
        byte[] generateSeed(int numBytes);
    }

    private final SP80090DRBG drbg;
    private final boolean predictionResistant;

    /**
     * @param name the generator name, e.g. "SHA1Random" or "HmacSHA512Random"
     * @param predictionResistant reseed before every request
     * @param seedingSource the entropy source, or null for {@link Random#generateSeed(int)}
     * @param nonce the nonce, or null for fresh seed bytes
     * @param personalizationString the personalization string, or null
     */
    public DRBG(String name, boolean predictionResistant, SeedingSource seedingSource,
        byte[] nonce, byte[] personalizationString)
    {
        boolean hmac = name.startsWith("Hmac");
        String hash = name.substring(hmac ? 4 : 0, name.length() - "Random".length());
        Digest digest = DigestFactory.getDigest(hash);
        if (digest == null || !name.endsWith("Random"))
            throw new IllegalArgumentException("unknown generator: " + name);
        // Security strength: 128 bits for SHA-1, 192 for SHA-224, 256 for the others.
        int size = digest.getDigestSize();
        final int strength = size == 20 ? 128 : size == 28 ? 192 : 256;
        final SeedingSource source = seedingSource != null ? seedingSource : Random::generateSeed;
        this.predictionResistant = predictionResistant;
        EntropySource entropy = new EntropySource()
        {
            public boolean isPredictionResistant()
            {
                return DRBG.this.predictionResistant;
            }

            public byte[] getEntropy()
            {
                return source.generateSeed(strength / 8);
            }

            public int entropySize()
            {
                return strength;
            }
        };
        byte[] n = nonce != null ? nonce : Random.generateSeed(strength / 16);
        drbg = hmac
            ? new HMacSP800DRBG(new HMac(digest), strength, entropy, personalizationString, n)
            : new HashSP800DRBG(digest, strength, entropy, personalizationString, n);
    }

    /**
     * Fills out with random bytes, reseeding when the generator asks for it.
     *
     * @param addInput additional input, or null
     */
    public synchronized void generate(byte[] out, byte[] addInput)
    {
        for (int off = 0; off < out.length; off += MAX_REQUEST) {
            byte[] chunk = new byte[Math.min(MAX_REQUEST, out.length - off)];
            if (drbg.generate(chunk, addInput, predictionResistant) < 0) {
                drbg.reseed(addInput);
                drbg.generate(chunk, null, predictionResistant);
            }
            System.arraycopy(chunk, 0, out, off, chunk.length);
        }
    }

    /**
     * Reseeds from the seeding source.
     *
     * @param addInput additional input, or null
     */
    public synchronized void reseed(byte[] addInput)
    {
        drbg.reseed(addInput);
    }
}
