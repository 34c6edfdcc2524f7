/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.scheme.HMAC, its HMAC engine), written from the caller
 * com.zalmerix.ecc.jcae.HMACSpi. The MAC is the JDK's.
 */
package com.zalmerix.ecc.scheme;

import java.security.GeneralSecurityException;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC. Init params: {algorithm such as "HmacSHA256", key bytes}.
 */
public final class HMAC
    extends CryptoTransform
{
    private Mac mac;

    protected void engineInit(int mode, Object[] params, Random random)
    {
        String algorithm = (String)params[0];
        try {
            Mac m = Mac.getInstance(algorithm, "SunJCE");
            m.init(new SecretKeySpec((byte[])params[1], algorithm));
            mac = m;
        }
        catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** @return the MAC on the last call, which also starts a new MAC with the same key */
    public byte[] transform(byte[] in, int off, int len, boolean last)
    {
        if (in != null && len > 0)
            mac.update(in, off, len);
        return last ? mac.doFinal() : null;
    }

    public int outputSize(int len, boolean last)
    {
        return mac.getMacLength();
    }
}
