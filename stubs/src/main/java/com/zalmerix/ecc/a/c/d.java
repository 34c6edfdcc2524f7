/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.a.c.d, an ASN.1 AlgorithmIdentifier), written from its caller
 * com.zalmerix.ecc.jcae.RSAKeyFactorySpi. Encoding goes to BouncyCastle.
 */
package com.zalmerix.ecc.a.c;

import com.zalmerix.ecc.a.d.q;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * An AlgorithmIdentifier: an object identifier and optional parameters.
 */
public class d
{
    private final AlgorithmIdentifier id;

    /**
     * @param oid the object identifier in dotted form, e.g. "1.2.840.113549.1.1.1"
     * @param params the DER encoding of the parameters, or null for none
     * @throws q if the identifier or the parameters cannot be parsed
     */
    public d(String oid, byte[] params)
        throws q
    {
        try {
            ASN1ObjectIdentifier algorithm = new ASN1ObjectIdentifier(oid);
            id = params == null ? new AlgorithmIdentifier(algorithm)
                : new AlgorithmIdentifier(algorithm, ASN1Primitive.fromByteArray(params));
        }
        catch (IOException | RuntimeException e) {
            throw new q("bad algorithm identifier: " + e.getMessage());
        }
    }

    /** @return the identifier as a BouncyCastle structure */
    public AlgorithmIdentifier toASN1()
    {
        return id;
    }
}
