/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.a.c.c, an X.509 SubjectPublicKeyInfo), written from its caller
 * com.zalmerix.ecc.jcae.RSAKeyFactorySpi. Encoding goes to BouncyCastle.
 */
package com.zalmerix.ecc.a.c;

import com.zalmerix.ecc.a.d.r;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * SubjectPublicKeyInfo: the algorithm and the key data as a BIT STRING.
 */
public class c
{
    private final d algorithm;
    private final byte[] keyData;

    public c(d algorithm, byte[] keyData)
    {
        this.algorithm = algorithm;
        this.keyData = keyData.clone();
    }

    /** Writes the DER encoding to out. */
    public void encode(com.zalmerix.ecc.a.d.c out)
        throws r
    {
        try {
            out.write(new SubjectPublicKeyInfo(algorithm.toASN1(), keyData)
                .getEncoded(ASN1Encoding.DER));
        }
        catch (IOException e) {
            throw new r(e.getMessage());
        }
    }
}
