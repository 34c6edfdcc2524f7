package com.teltavo.utils.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;
import org.joda.time.LocalDate;

/**
 * Reversible scrambling of stored values. A value is combined (XOR) with a key stream drawn from
 * SHA-256 digests of the asset symbol, the date and the column name, so it is restored only with
 * the same symbol, date and column it was scrambled with. Null values stay null.
 */
public class DigestUtil {

    private static final String DIGEST_ALGORITHM = "SHA-256";

    /**
     * @return the bits of the double scrambled into a long
     */
    public Long scrambleDouble(Double value, String symbol, LocalDate date, String column) {
        if (value == null) {
            return null;
        }
        return Double.doubleToRawLongBits(value) ^ keyLong(symbol, date, column);
    }

    /**
     * Reverses {@link #scrambleDouble(Double, String, LocalDate, String)}.
     */
    public Double unscrambleDouble(Long value, String symbol, LocalDate date, String column) {
        if (value == null) {
            return null;
        }
        return Double.longBitsToDouble(value ^ keyLong(symbol, date, column));
    }

    /**
     * The string is padded to maxLength characters before scrambling, so all values scrambled with
     * the same maxLength have the same length; a longer string is kept whole.
     *
     * @return two bytes a character
     */
    public byte[] scrambleString(String value, int maxLength, String symbol, LocalDate date, String column) {
        if (value == null) {
            return null;
        }
        byte[] bytes = new byte[2 * Math.max(maxLength, value.length())];
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            bytes[2 * i] = (byte) (c >>> 8);
            bytes[2 * i + 1] = (byte) c;
        }
        applyKeyStream(bytes, symbol, date, column);
        return bytes;
    }

    /**
     * Reverses {@link #scrambleString(String, int, String, LocalDate, String)}; the padding is
     * removed.
     */
    public String unscrambleString(byte[] value, String symbol, LocalDate date, String column) {
        if (value == null) {
            return null;
        }
        byte[] bytes = value.clone();
        applyKeyStream(bytes, symbol, date, column);
        StringBuilder sb = new StringBuilder(bytes.length / 2);
        for (int i = 0; i + 1 < bytes.length; i += 2) {
            sb.append((char) (((bytes[i] & 0xff) << 8) | (bytes[i + 1] & 0xff)));
        }
        int end = sb.length();
        while (end > 0 && sb.charAt(end - 1) == '\0') {
            end--;
        }
        return sb.substring(0, end);
    }

    /**
     * Restores a value kept in a configuration file: the Base64 text of
     * {@link #scrambleString(String, int, String, LocalDate, String)} with an empty symbol, no date
     * and an empty column.
     */
    public String unscrambleString(String value) {
        return unscrambleString(Base64.decodeBase64(value), "", null, "");
    }

    private long keyLong(String symbol, LocalDate date, String column) {
        byte[] key = new byte[8];
        applyKeyStream(key, symbol, date, column);
        long result = 0;
        for (byte b : key) {
            result = (result << 8) | (b & 0xff);
        }
        return result;
    }

    /**
     * XORs the bytes in place with the digests of seed + block number, block after block.
     */
    private void applyKeyStream(byte[] bytes, String symbol, LocalDate date, String column) {
        byte[] seed = (symbol + '\0' + (date == null ? "" : date.toString()) + '\0' + column).getBytes(StandardCharsets.UTF_8);
        MessageDigest digest = newDigest();
        int block = 0;
        int pos = 0;
        while (pos < bytes.length) {
            digest.update(seed);
            digest.update(new byte[] {(byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block});
            byte[] keyBlock = digest.digest();
            for (int i = 0; i < keyBlock.length && pos < bytes.length; i++, pos++) {
                bytes[pos] ^= keyBlock[i];
            }
            block++;
        }
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance(DIGEST_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to support SHA-256.
            throw new IllegalStateException(e);
        }
    }

}
