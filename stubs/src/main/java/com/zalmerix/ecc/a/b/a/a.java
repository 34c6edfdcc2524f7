/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.a.b.a.a, a PKCS#8 PrivateKeyInfo), written from its caller
 * com.zalmerix.ecc.jcae.RSAKeyFactorySpi. Encoding goes to BouncyCastle.
 */
package com.zalmerix.ecc.a.b.a;

import com.zalmerix.ecc.a.c.d;
import com.zalmerix.ecc.a.d.c;
import com.zalmerix.ecc.a.d.r;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

/**
 * PrivateKeyInfo (PKCS#8, version 0): the algorithm and the key data as an OCTET STRING.
 */
public class a
{
    private final d algorithm;
    private final byte[] keyData;

    public a(d algorithm, byte[] keyData)
    {
        this.algorithm = algorithm;
        this.keyData = keyData.clone();
    }

    /** Writes the DER encoding to out. */
    public void encode(c out)
        throws r
    {
        try {
            out.write(new DERSequence(new ASN1Encodable[] {
                new ASN1Integer(0), algorithm.toASN1(), new DEROctetString(keyData)
            }).getEncoded(ASN1Encoding.DER));
        }
        catch (IOException e) {
            throw new r(e.getMessage());
        }
    }
}
