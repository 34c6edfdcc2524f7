/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.scheme.CryptoTransform), written from the callers in com.zalmerix.ecc.jcae.
 */
package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.FIPSManager;

import java.security.ProviderException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * An engine of the library: initialised with a mode, a parameter array and a random source, it
 * transforms data (sign, verify, encrypt, decrypt, MAC) or makes objects (keys). Mode 0 means not
 * initialised. Failures are unchecked exceptions.
 */
public abstract class CryptoTransform
{
    public static final Class TYPE = CryptoTransform.class;

    private int mode;
    private int hashMode = 2;

    /**
     * Asks the FIPS manager first, so in FIPS mode a module that failed its self tests refuses
     * every operation.
     *
     * @param mode 1 sign, 2 verify, 3 encrypt, 4 decrypt, 5 the engine's single operation
     * @throws ProviderException if FIPS mode refuses the operation
     */
    public final void init(int mode, Object[] params, Random random)
    {
        try {
            FIPSManager.getInstance().requestCryptoOperation();
        }
        catch (FIPSException e) {
            throw new ProviderException(e.getMessage(), e);
        }
        engineInit(mode, params, random);
        this.mode = mode;
    }

    protected abstract void engineInit(int mode, Object[] params, Random random);

    /** @return the mode of the last successful init, 0 before */
    public int getMode()
    {
        return mode;
    }

    /** @param hashMode 2: the engine hashes the data; any other value: the data is the hash */
    public void setHashMode(int hashMode)
    {
        this.hashMode = hashMode;
    }

    protected int getHashMode()
    {
        return hashMode;
    }

    /**
     * Feeds data; the last call finishes the operation.
     *
     * @return the result on the last call (signature, MAC, cipher text), null otherwise
     */
    public byte[] transform(byte[] in, int off, int len, boolean last)
    {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " does not transform");
    }

    /**
     * As {@link #transform(byte[], int, int, boolean)}, writing the result to out.
     *
     * @return the number of bytes written
     */
    public int transform(byte[] in, int off, int len, byte[] out, int outOff, boolean last)
    {
        byte[] result = transform(in, off, len, last);
        if (result == null)
            return 0;
        System.arraycopy(result, 0, out, outOff, result.length);
        return result.length;
    }

    /** @return the object the engine makes (keys) */
    public Object transformToObject(byte[] in, int off, int len, boolean last)
    {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " makes no objects");
    }

    /** @return whether the signature verifies over the data fed since init */
    public boolean verify(byte[] sig, int off, int len)
    {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " does not verify");
    }

    /** @return the largest result for len more input bytes */
    public int outputSize(int len, boolean last)
    {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " has no output size");
    }

    /** @return the largest input the engine takes in one operation */
    public int inputSize()
    {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " has no input size");
    }

    /** @return random as a SecureRandom, or null (the provider's default) if it is not one */
    protected static SecureRandom secure(Random random)
    {
        return random instanceof SecureRandom ? (SecureRandom)random : null;
    }

    /**
     * @return the JDK name of a hash: "SHA256" and "SHA-256" give "SHA-256", "PKCS1" (the PKCS#1
     *         default) gives "SHA-1"
     */
    protected static String digestName(String name)
    {
        if (name.equalsIgnoreCase("PKCS1"))
            return "SHA-1";
        String upper = name.toUpperCase();
        if (upper.startsWith("SHA") && !upper.startsWith("SHA-"))
            return "SHA-" + upper.substring(3);
        return upper;
    }
}
