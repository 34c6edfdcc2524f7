/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.util.Conversion), written from the callers in com.zalmerix.ecc.jcae.
 */
package com.zalmerix.ecc.util;

/**
 * Conversions of octet strings.
 */
public final class Conversion
{
    private Conversion()
    {
    }

    /**
     * Octet string to hex, e.g. {0x0a, 0xff, 0x01} gives "0aff01" with group 0 and "0aff 01" with
     * group 2.
     *
     * @param data the octets
     * @param group the number of octets between spaces, 0 for no spaces
     */
    public static String OS2Hex(byte[] data, int group)
    {
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (group > 0 && i > 0 && i % group == 0)
                sb.append(' ');
            sb.append(Character.forDigit((data[i] >> 4) & 0xf, 16));
            sb.append(Character.forDigit(data[i] & 0xf, 16));
        }
        return sb.toString();
    }
}
