/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.util.Random, its seed source), written from its caller
 * com.zalmerix.ecc.jcae.ExtendedSecureRandom. Seeds come from the JDK.
 */
package com.zalmerix.ecc.util;

import java.security.SecureRandom;

/**
 * Source of seed bytes: the JDK's seed generator (the operating system's entropy).
 */
public final class Random
{
    private static final SecureRandom SOURCE = new SecureRandom();

    private Random()
    {
    }

    /** @return numBytes fresh seed bytes */
    public static byte[] generateSeed(int numBytes)
    {
        return SOURCE.generateSeed(numBytes);
    }
}
