/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.a.d.r, its ASN.1 encoding exception), written from the callers in
 * com.zalmerix.ecc.jcae.
 */
package com.zalmerix.ecc.a.d;

import java.io.IOException;

/**
 * Thrown when a value cannot be ASN.1-encoded.
 */
public class r
    extends IOException
{
    private static final long serialVersionUID = 1L;

    public r(String message)
    {
        super(message);
    }
}
