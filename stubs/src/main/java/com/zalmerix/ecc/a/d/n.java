/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.a.d.n, an ASN.1 OCTET STRING), written from its caller
 * com.zalmerix.ecc.jcae.IVParamsSpi. Encoding goes to BouncyCastle.
 */
package com.zalmerix.ecc.a.d;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;

/**
 * An ASN.1 OCTET STRING.
 */
public class n
{
    private byte[] value;

    public n()
    {
    }

    public n(byte[] value)
    {
        this.value = value.clone();
    }

    /**
     * Reads the value from its DER encoding.
     *
     * @throws q if the bytes are not a single OCTET STRING
     */
    public void decode(byte[] encoded)
        throws q
    {
        try {
            value = ASN1OctetString.getInstance(ASN1Primitive.fromByteArray(encoded)).getOctets();
        }
        catch (IOException | RuntimeException e) {
            throw new q("not an OCTET STRING: " + e.getMessage());
        }
    }

    /** @return the value */
    public byte[] a()
    {
        return value.clone();
    }

    /** @return the DER encoding */
    public byte[] encode()
        throws r
    {
        try {
            return new DEROctetString(value).getEncoded();
        }
        catch (IOException e) {
            throw new r(e.getMessage());
        }
    }
}
