/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.jcae.ASNRSAPublicKey), written from its caller RSAKeyFactorySpi. Encoding
 * goes to BouncyCastle.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.a.d.c;
import com.zalmerix.ecc.a.d.r;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;

/**
 * The PKCS#1 RSAPublicKey structure: modulus and public exponent.
 */
final class ASNRSAPublicKey
{
    private final RSAPublicKey structure;

    ASNRSAPublicKey(BigInteger n, BigInteger e)
    {
        structure = new RSAPublicKey(n, e);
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
