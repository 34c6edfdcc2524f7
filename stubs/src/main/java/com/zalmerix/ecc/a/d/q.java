/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.a.d.q, its ASN.1 parsing exception), written from the callers in
 * com.zalmerix.ecc.jcae.
 */
package com.zalmerix.ecc.a.d;

import java.io.IOException;

/**
 * Thrown when ASN.1 input cannot be parsed.
 */
public class q
    extends IOException
{
    private static final long serialVersionUID = 1L;

    public q(String message)
    {
        super(message);
    }
}
