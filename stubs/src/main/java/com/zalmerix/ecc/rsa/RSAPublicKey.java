/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.rsa.RSAPublicKey), written from the callers in com.zalmerix.ecc.jcae.
 */
package com.zalmerix.ecc.rsa;

import java.math.BigInteger;

/**
 * An RSA public key: modulus and public exponent.
 */
public class RSAPublicKey
{
    private final BigInteger n;
    private final BigInteger e;

    public RSAPublicKey(BigInteger n, BigInteger e)
    {
        this.n = n;
        this.e = e;
    }

    public BigInteger n()
    {
        return n;
    }

    public BigInteger e()
    {
        return e;
    }
}
