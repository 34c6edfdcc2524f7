/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.fips.impl.c, the state of the FIPS module), written from its caller
 * com.zalmerix.ecc.fips.FIPSManager.
 */
package com.zalmerix.ecc.fips.impl;

import com.zalmerix.ecc.fips.FIPSException;

/**
 * The state of the FIPS module: self tests running, operational, or in error. Only the
 * operational state lets crypto operations proceed.
 */
public class c
{
    private static final int SELF_TEST = 0;
    private static final int OPERATIONAL = 1;
    private static final int ERROR = 2;

    private volatile int state = SELF_TEST;

    /** A conditional test failed: the module goes into the error state. */
    public void a()
    {
        state = ERROR;
    }

    /** Activation starts: self tests running. */
    public void b()
    {
        state = SELF_TEST;
    }

    /** Verification and self tests passed: the module is operational. */
    public void c()
    {
        state = OPERATIONAL;
    }

    /** Verification or a self test failed: the module goes into the error state. */
    public void d()
    {
        state = ERROR;
    }

    /** The self tests are run again: self tests running. */
    public void e()
    {
        state = SELF_TEST;
    }

    /**
     * @return <code>true</code> when the module is operational
     * @throws FIPSException in any other state
     */
    public boolean f()
        throws FIPSException
    {
        if (state == ERROR)
            throw new FIPSException("FIPS module is in the error state");
        if (state != OPERATIONAL)
            throw new FIPSException("FIPS self tests have not passed");
        return true;
    }
}
