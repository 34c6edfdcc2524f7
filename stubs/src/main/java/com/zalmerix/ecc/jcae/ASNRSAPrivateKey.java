/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.jcae.ASNRSAPrivateKey), written from its caller RSAKeyFactorySpi. Encoding
 * goes to BouncyCastle.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.a.d.c;
import com.zalmerix.ecc.a.d.r;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;

/**
 * The PKCS#1 RSAPrivateKey structure (version 0, two primes).
 */
final class ASNRSAPrivateKey
{
    private final RSAPrivateKey structure;

    ASNRSAPrivateKey(BigInteger n, BigInteger e, BigInteger d, BigInteger p, BigInteger q,
        BigInteger dP, BigInteger dQ, BigInteger qInv)
    {
        structure = new RSAPrivateKey(n, e, d, p, q, dP, dQ, qInv);
    }

    /** Writes the DER encoding to out. */
    void encode(c out)
        throws r
    {
        try {
            out.write(structure.getEncoded(ASN1Encoding.DER));
        }
        catch (IOException ex) {
            throw new r(ex.getMessage());
        }
    }
}
