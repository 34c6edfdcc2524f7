/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.rsa.RSAPrivateKey), written from the callers in com.zalmerix.ecc.jcae.
 */
package com.zalmerix.ecc.rsa;

import java.math.BigInteger;

/**
 * An RSA private key in CRT form.
 */
public class RSAPrivateKey
{
    private final BigInteger n;
    private final BigInteger e;
    private final BigInteger d;
    private final BigInteger p;
    private final BigInteger q;
    private final BigInteger dP;
    private final BigInteger dQ;
    private final BigInteger qInv;

    public RSAPrivateKey(BigInteger n, BigInteger e, BigInteger d, BigInteger p, BigInteger q,
        BigInteger dP, BigInteger dQ, BigInteger qInv)
    {
        this.n = n;
        this.e = e;
        this.d = d;
        this.p = p;
        this.q = q;
        this.dP = dP;
        this.dQ = dQ;
        this.qInv = qInv;
    }

    public BigInteger n()
    {
        return n;
    }

    public BigInteger e()
    {
        return e;
    }

    public BigInteger d()
    {
        return d;
    }

    public BigInteger p()
    {
        return p;
    }

    public BigInteger q()
    {
        return q;
    }

    public BigInteger dP()
    {
        return dP;
    }

    public BigInteger dQ()
    {
        return dQ;
    }

    public BigInteger qInv()
    {
        return qInv;
    }
}
