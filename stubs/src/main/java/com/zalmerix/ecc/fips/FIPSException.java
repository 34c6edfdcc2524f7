/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.fips.FIPSException), written from the callers in com.zalmerix.ecc.fips and
 * com.zalmerix.ecc.jcae.
 */
package com.zalmerix.ecc.fips;

/**
 * Thrown when the FIPS mode refuses an operation or cannot be entered.
 */
public class FIPSException
    extends Exception
{
    private static final long serialVersionUID = 1L;

    public FIPSException(String message)
    {
        super(message);
    }
}
