/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.system.SystemConfig), written from the callers in com.zalmerix.ecc.jcae.
 */
package com.zalmerix.ecc.system;

/**
 * The library settings the engine reads. The stand-in has fixed settings: keys encoded as
 * PKCS#8 / X.509, uncompressed EC points, and hashing done by the transforms from the hash name.
 */
public final class SystemConfig
{
    /** Key format: raw values instead of PKCS#8 / X.509 encodings. */
    public static final int FORMAT_RAW = 10;

    private static final SystemConfig CONFIG = new SystemConfig();

    private SystemConfig()
    {
    }

    public static SystemConfig getConfig()
    {
        return CONFIG;
    }

    /** @return the key format: 0 for PKCS#8 / X.509, {@link #FORMAT_RAW} for raw values */
    public int getFormat()
    {
        return 0;
    }

    /** @return 0: EC points are not compressed */
    public int getPtCompression()
    {
        return 0;
    }

    /** @return 17: the transforms hash the data themselves, with the hash named at init */
    public int getHashType()
    {
        return 17;
    }
}
