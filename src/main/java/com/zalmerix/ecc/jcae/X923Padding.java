/*
 * Pads data in the ANSI X9.23 style, with filler bytes followed by one final byte that holds the
 * pad length; unpad reads that final byte back to get the count.
 */
package com.zalmerix.ecc.jcae;

import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class X923Padding extends Padding {

    public final static String ALGORITHM_NAME = "X923Padding";

    private SecureRandom random = null; // (use zeros)

    public X923Padding(int blockSize) throws NoSuchPaddingException {
        super(ALGORITHM_NAME, blockSize);
        // The pad length must fit in one unsigned byte, so block sizes above 255 are refused.
        if (blockSize < 1 || blockSize > 255) {
            throw new NoSuchPaddingException("Invalid block size");
        }
        // The constructor replaces the null initial value, so filler bytes come from this
        // SecureRandom.
        random = new SecureRandom();
    }

    public int pad(byte[] buff, int off, int dataLen)
            throws ShortBufferException, IllegalBlockSizeException {
        // For example, with a = 8, a dataLen of 13 gives padSize 3, and a dataLen of 16 gives 8, a
        // whole extra block.
        int padSize = a - (dataLen % a);
        byte encodedPadSize = (byte) padSize;
		int start = off + dataLen;

		if (buff.length - start < padSize) {
            throw new ShortBufferException("Output buffer too small");
		}
		
        for (int i = 0; i < padSize - 1; i++) {
			if (random == null) {
                buff[start + i] = (byte) 0;  // Pad with all 0's
			} else {
                buff[start + i] = (byte) random.nextInt();  // pad with random numbers
            }
		}

        // Writing the length last is what unpad relies on.
        buff[start + padSize - 1] = encodedPadSize;
        return padSize;
    }

    public int unpad(byte[] buff, int off, int dataLen)
        throws BadPaddingException, ShortBufferException {

        // Empty input returns a pad count of 0.
        if (dataLen == 0) {
            return 0;
        }
        int padSize = buff[off + dataLen - 1] & 0xFF;
        // Only the range of the stored length is checked.
        if (padSize < 1 || padSize > a) {
			throw new BadPaddingException("Invalid pad size");
        }

        if (dataLen < padSize) {
            throw new ShortBufferException("Output buffer too small");
        }
        return padSize;

    } 

}
