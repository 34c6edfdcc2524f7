/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.a.d.c, its ASN.1 output buffer), written from the callers in
 * com.zalmerix.ecc.jcae.
 */
package com.zalmerix.ecc.a.d;

import java.io.ByteArrayOutputStream;

/**
 * Collects DER encodings written by the ASN.1 structures.
 */
public class c
{
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** Appends an encoding. */
    public void write(byte[] encoded)
    {
        out.write(encoded, 0, encoded.length);
    }

    /** @return everything written so far */
    public byte[] a()
    {
        return out.toByteArray();
    }
}
