/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.util.b, its array copy helper), written from the callers in
 * com.zalmerix.ecc.jcae.
 */
package com.zalmerix.ecc.util;

/**
 * Byte array helper.
 */
public final class b
{
    private b()
    {
    }

    /** @return a copy of the array, or null for null */
    public static byte[] a(byte[] in)
    {
        return in == null ? null : in.clone();
    }
}
