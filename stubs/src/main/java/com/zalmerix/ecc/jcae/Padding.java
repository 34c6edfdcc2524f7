/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.jcae.Padding), written from its subclass X923Padding.
 */
package com.zalmerix.ecc.jcae;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * A block cipher padding scheme.
 */
public abstract class Padding
{
    /** The name of the padding, e.g. "X923Padding". */
    protected final String algorithm;
    /** The block size in bytes. */
    protected final int a;

    protected Padding(String algorithm, int blockSize)
    {
        this.algorithm = algorithm;
        this.a = blockSize;
    }

    /**
     * Pads the dataLen bytes at off in place.
     *
     * @return the number of pad bytes added
     */
    public abstract int pad(byte[] buff, int off, int dataLen)
        throws ShortBufferException, IllegalBlockSizeException;

    /**
     * @return the number of pad bytes at the end of the dataLen bytes at off
     */
    public abstract int unpad(byte[] buff, int off, int dataLen)
        throws BadPaddingException, ShortBufferException;
}
