package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.util.b;

import java.security.Key;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

/**
 * A class that implements SecretKey using Zeroizeable as the secret
 * is always represented as a byte[].
 */
final class SecretKeyZeroizeable extends SecretKeySpec
    implements Zeroizeable
{

    private byte[] secret;
    private boolean zeroized = false;
    
    public SecretKeyZeroizeable(byte[] key, String algorithm)
    {
        // SecretKeySpec needs a non-empty key; the real secret is
        // kept separately.
        super(new byte[]{0}, algorithm);
        // Checked after super(), which must come first. The placeholder given to super is never
        // the real key.
        if (key == null || algorithm == null)
        {
            throw new IllegalArgumentException("bad arguments");
        }
        secret = b.a(key);
    }

    public SecretKeyZeroizeable(byte[] key, int offset, int len,
        String algorithm)
    {
        super(new byte[]{0}, algorithm);
        if (algorithm == null || key == null ||
            offset < 0 || len < 0 || offset + len > key.length)
        {
            throw new IllegalArgumentException("bad arguments");
        }
        // Copied, so later changes to the caller's array do not alter the key.
        secret = new byte[len];
        System.arraycopy(key, offset, secret, 0, len);
    }

    public byte[] getEncoded()
    {
        return b.a(secret);

    }

    /**
     * Return true only if other is non null, implements Key, has same algorithm
     * as this and encoded forms are the same
     */
    public boolean equals(Object o)
    {
        if (o instanceof Key)
        {
            Key key = (Key)o;
            // Compares against the real secret, not the placeholder. Algorithm case is ignored.
            byte[] encoded = key.getEncoded();
            return getAlgorithm().equalsIgnoreCase(key.getAlgorithm()) &&
                Arrays.equals(encoded, secret);
        }
        return false;
    }

    // zeroizeable methods
    //
    public boolean isZeroized()
    {
        return zeroized;
    }

    public boolean testZeroizationState()
    {
        return zeroized;
    }

    /**
     * Once zeroized, the key cannot be used again.
     */
    public boolean canReuse()
    {
        return false;
    }

    public void zeroize() throws FIPSException
    {
        // After this, getEncoded returns only zero bytes.
        Arrays.fill(secret, (byte)0);
        zeroized = true;
    }
    
    // add memory clean in case zeroize is not called before
    // dropping any reference
    //
    protected void finalize() throws Throwable
    {
        super.finalize();

        // Zeroizes only if that has not already been done.
        if (isZeroized() == false)
        {
            zeroize();
        }
    }
   
    /**
     * @return a description of the key that omits the secret
     */
    public String toString()
    {
        return getAlgorithm() + " secret key";
    }
}
