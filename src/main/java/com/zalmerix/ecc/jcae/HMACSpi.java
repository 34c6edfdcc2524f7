/*
 * Serves as the base for MAC SPIs that delegate to a CryptoTransform obtained under "HMAC", with
 * the hash algorithm name supplied by each subclass. The transform is initialized once at
 * construction to measure the MAC length, and again by engineInit with the real key's encoded
 * bytes; updates feed it data and engineDoFinal finishes it.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;

abstract class HMACSpi
    extends MacSpi
{
    private String algorithm;
    private CryptoTransform transform;
    private int macLength;

    // CONSTRUCTOR
    protected HMACSpi(String algorithm)
    {
        transform = (CryptoTransform)CryptoManager.getInstance(
            CryptoTransform.TYPE, "HMAC");
        this.algorithm = algorithm;
        // initialize with a dummy key to learn the MAC length
        transform.init(5,
            new Object[]{algorithm, new byte[]{1,}},
            null);
        // The length is the output size of a final call with no input, and it stays fixed for this
        // instance whatever key is used later.
        macLength = transform.outputSize(0, true);
    }

    protected final byte[] engineDoFinal()
    {
        return transform.transform(null, 0, 0, true);
    }

    protected final int engineGetMacLength()
    {
        return macLength;
    }

    protected final void engineInit(Key key,
        AlgorithmParameterSpec params)
        throws InvalidKeyException,
            InvalidAlgorithmParameterException
    {
        // params is ignored; only the algorithm name and the encoded key bytes reach the
        // transform.
        transform.init(5,
            new Object[]{algorithm, key.getEncoded()},
            null);
    }

    protected final void engineReset()
    {
        // A reset finishes any pending computation and discards its output, which clears buffered
        // input; nothing happens while the transform reports mode 0.
        if (transform.getMode() != 0) {
            transform.transform(null, 0, 0, true);
        }
    }

    protected final void engineUpdate(byte input)
    {
        byte[] b = new byte[1];
        b[0] = input;
        transform.transform(b, 0, 1, false);
    }

    protected final void engineUpdate(byte[] input,
        int offset,
        int len)
    {
        transform.transform(input, offset, len, false);
    }
}
