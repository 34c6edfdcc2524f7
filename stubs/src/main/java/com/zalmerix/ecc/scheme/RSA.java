/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.scheme.RSA, its RSA engine), written from the callers
 * com.zalmerix.ecc.jcae.RSACipherSpi and RSASignCoreSpi. Encryption and signing go to the JDK.
 */
package com.zalmerix.ecc.scheme;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.jcajce.provider.util.DigestFactory;

/**
 * RSA. Init params: {key (com.zalmerix.ecc.rsa), encoding, encoding params}. Modes 3 and 4
 * encrypt and decrypt with the encodings "EME-PKCS1-v1_5-Encode"/"-Decode" ({Boolean}),
 * "EME-OAEP-Encode"/"-Decode" ({hash, "MGF1"}; MGF1 uses the same hash) and "RawExpRsa";
 * modes 1 and 2 sign and verify with "EMSA-PKCS1-v1_5-Encode" ({hash}) and
 * "EMSA-PKCS1-v1_5-Encode-NoHash" ({hash, Integer hash length}: the data is the hash).
 */
public final class RSA
    extends CryptoTransform
{
    private Cipher cipher;
    private Signature signature;
    /** The hash given as data, for the NoHash encoding; null otherwise. */
    private ByteArrayOutputStream hash;
    private String hashName;
    private int hashLength;
    private int modulusBytes;
    private int maxInput;

    protected void engineInit(int mode, Object[] params, Random random)
    {
        String encoding = (String)params[1];
        Object[] encodingParams = (Object[])params[2];
        Key key = RSAKeys.toJdk(params[0]);
        modulusBytes = RSAKeys.modulusBytes(params[0]);
        maxInput = modulusBytes;
        cipher = null;
        signature = null;
        hash = null;
        try {
            if (encoding.equals("EME-PKCS1-v1_5-Encode") || encoding.equals("EME-PKCS1-v1_5-Decode")) {
                // The Boolean is TRUE for block type 2 (public-key encryption) and FALSE for type 1
                // (private-key encryption); the JDK cipher takes the same type from the key.
                initCipher("RSA/ECB/PKCS1Padding", null, mode, key, random);
                if (mode == 3)
                    maxInput = modulusBytes - 11;
            }
            else if (encoding.equals("EME-OAEP-Encode") || encoding.equals("EME-OAEP-Decode")) {
                if (!"MGF1".equals(encodingParams[1]))
                    throw new IllegalArgumentException("unsupported mask function " + encodingParams[1]);
                String h = digestName((String)encodingParams[0]);
                initCipher("RSA/ECB/OAEPPadding", new OAEPParameterSpec(h, "MGF1",
                    new MGF1ParameterSpec(h), PSource.PSpecified.DEFAULT), mode, key, random);
                if (mode == 3)
                    maxInput = modulusBytes - 2 * MessageDigest.getInstance(h).getDigestLength() - 2;
            }
            else if (encoding.equals("RawExpRsa")) {
                initCipher("RSA/ECB/NoPadding", null, mode, key, random);
            }
            else if (encoding.equals("EMSA-PKCS1-v1_5-Encode")) {
                String h = digestName((String)encodingParams[0]).replace("-", "");
                initSignature(Signature.getInstance(h + "withRSA", "SunRsaSign"), mode, key, random);
            }
            else if (encoding.equals("EMSA-PKCS1-v1_5-Encode-NoHash")) {
                hashName = (String)encodingParams[0];
                hashLength = ((Integer)encodingParams[1]).intValue();
                // NONEwithRSA pads the DigestInfo built at the end as PKCS#1 v1.5 block type 1.
                initSignature(Signature.getInstance("NONEwithRSA", "SunJCE"), mode, key, random);
                hash = new ByteArrayOutputStream();
            }
            else {
                throw new IllegalArgumentException("unsupported encoding " + encoding);
            }
        }
        catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private void initCipher(String transformation, AlgorithmParameterSpec spec, int mode, Key key,
        Random random)
        throws GeneralSecurityException
    {
        Cipher c = Cipher.getInstance(transformation, "SunJCE");
        c.init(mode == 3 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key, spec, secure(random));
        cipher = c;
    }

    private void initSignature(Signature s, int mode, Key key, Random random)
        throws GeneralSecurityException
    {
        if (mode == 1)
            s.initSign((PrivateKey)key, secure(random));
        else
            s.initVerify((PublicKey)key);
        signature = s;
    }

    /**
     * @return the cipher result, or the signature in sign mode, on the last call; null otherwise
     * @throws IllegalArgumentException if the data is refused, e.g. bad padding on decryption
     */
    public byte[] transform(byte[] in, int off, int len, boolean last)
    {
        boolean data = in != null && len > 0;
        try {
            if (cipher != null) {
                if (data)
                    cipher.update(in, off, len);
                return last ? cipher.doFinal() : null;
            }
            if (data && hash != null)
                hash.write(in, off, len);
            else if (data)
                signature.update(in, off, len);
            if (!last)
                return null;
            if (hash != null) {
                signature.update(digestInfo());
                hash.reset();
            }
            return getMode() == 1 ? signature.sign() : null;
        }
        catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private byte[] digestInfo()
    {
        byte[] h = hash.toByteArray();
        if (h.length != hashLength)
            throw new IllegalArgumentException("the hash must be " + hashLength + " bytes");
        try {
            return new DigestInfo(new AlgorithmIdentifier(DigestFactory.getOID(hashName),
                DERNull.INSTANCE), h).getEncoded(ASN1Encoding.DER);
        }
        catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** A signature that is not even well formed does not verify. */
    public boolean verify(byte[] sig, int off, int len)
    {
        try {
            return signature.verify(sig, off, len);
        }
        catch (SignatureException e) {
            return false;
        }
    }

    public int outputSize(int len, boolean last)
    {
        return cipher != null ? cipher.getOutputSize(len) : modulusBytes;
    }

    public int inputSize()
    {
        return maxInput;
    }
}
