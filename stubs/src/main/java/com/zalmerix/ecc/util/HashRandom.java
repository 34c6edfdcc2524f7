/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.util.HashRandom), written from its caller
 * com.zalmerix.ecc.jcae.RSAPSSSignatureSpi. The generator is the provider's Hash_DRBG.
 */
package com.zalmerix.ecc.util;

import com.zalmerix.ecc.jcae.SHA512RNGSpi;

import java.security.SecureRandom;
import java.security.SecureRandomSpi;

/**
 * A SecureRandom over one of the library's hash-based generators.
 */
public class HashRandom
    extends SecureRandom
{
    private static final long serialVersionUID = 1L;

    protected HashRandom(SecureRandomSpi spi)
    {
        super(spi, null);
    }

    /**
     * Hash_DRBG with SHA-512.
     */
    public static class SHA512Random
        extends HashRandom
    {
        private static final long serialVersionUID = 1L;

        public SHA512Random()
        {
            super(new SHA512RNGSpi());
        }
    }
}
