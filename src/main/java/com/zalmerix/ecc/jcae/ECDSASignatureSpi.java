/*
 * Adapts a CryptoTransform obtained from CryptoManager under the name "ECDSA" to the JCA Signature
 * SPI. Each instance owns one transform and a hash name fixed at construction, and the nested
 * subclasses only choose that name. engineInitSign or engineInitVerify must run first: each
 * translates the key, checks its EC type and initializes the transform with the key and hash name.
 * Update calls then stream data into the transform, and engineSign or engineVerify finishes it.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.util.JDKVersion;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;

public class ECDSASignatureSpi
    extends SignatureSpi
{
    private CryptoTransform transform;
    private String hashName;

    protected ECDSASignatureSpi(int mode, String hName)
    {
        hashName = hName;
        transform = (CryptoTransform)CryptoManager.getInstance(
            CryptoTransform.TYPE, "ECDSA");
        // The hash mode is set once here, before any init call on the transform.
        transform.setHashMode(mode);
    }

    public ECDSASignatureSpi()
    {
        // Defaults to SHA1, so this behaves the same as ECDSAWithSHA1.
        this(2, "SHA1");
    }

    public ECDSASignatureSpi(String hName)
    {
        this(2, hName);
    }

    protected Object engineGetParameter(String param)
    {
        // No parameters are exposed; every name yields null.
        return null;
    }

    protected void engineInitSign(java.security.PrivateKey key)
        throws InvalidKeyException
    {
        // The key goes through the JDKVersion translator first, so the check below applies to the
        // translated object; anything that doesn't become this package's ECPrivateKey is rejected.
        key = (PrivateKey)
            JDKVersion.getTranslator().translateECKey_1_5_to_1_3(key);

        if (!(key instanceof ECPrivateKey)) {
            throw new InvalidKeyException("not ec private key.");
        }

        // Mode 1 is used for signing; key and hash name travel together in one array, and
        // randomness comes from getSecureRandom.
        transform.init(1,
            new Object[]{key, hashName},
            getSecureRandom());
    }

    protected void engineInitVerify(java.security.PublicKey key)
        throws InvalidKeyException
    {
        key = (PublicKey)
            JDKVersion.getTranslator().translateECKey_1_5_to_1_3(key);

        if (!(key instanceof ECPublicKey)) {
            throw new InvalidKeyException("not ec public key.");
        }

        // Mode 2 is used for verification, with the same argument layout as signing.
        transform.init(2,
            new Object[]{key, hashName},
            getSecureRandom());
    }

    protected void engineSetParameter(String name, Object param)
        throws InvalidParameterException
    {
        throw new InvalidParameterException("this method is not supported.");
    }

    protected byte[] engineSign()
        throws SignatureException
    {
        // A final call with no new input finishes over everything fed through engineUpdate and
        // returns the signature bytes.
        byte[] buffer = transform.transform(null, 0, 0, true);

        return buffer;
    }

    protected void engineUpdate(byte b)
        throws SignatureException
    {
        // The single byte is wrapped in a one-element array so both update overloads use the same
        // non-final transform call.
        transform.transform(new byte[]{b}, 0, 1, false);
    }

    protected void engineUpdate(byte[] b, int off, int len)
        throws SignatureException
    {
        transform.transform(b, off, len, false);
    }

    protected boolean engineVerify(byte[] sigBytes)
        throws SignatureException
    {
        // The whole array is checked as the signature against the data already passed in through
        // engineUpdate.
        return transform.verify(sigBytes, 0, sigBytes.length);
    }

    private SecureRandom getSecureRandom()
    {
        // appRandom is the SignatureSpi field that Signature.initSign(key, random) fills; when no
        // random was given, one SecureRandom is created here and reused afterwards.
        if (appRandom == null) {
            appRandom = new SecureRandom();
        }
        return appRandom;
    }

    public static class ECDSAWithSHA1
        extends ECDSASignatureSpi
    {
        public ECDSAWithSHA1()
        {
            super("SHA1");
        }
    }

    public static class ECDSAWithSHA224
        extends ECDSASignatureSpi
    {
        public ECDSAWithSHA224()
        {
            super("SHA224");
        }
    }

    public static class ECDSAWithSHA256
        extends ECDSASignatureSpi
    {
        public ECDSAWithSHA256()
        {
            super("SHA256");
        }
    }

    public static class ECDSAWithSHA384
        extends ECDSASignatureSpi
    {
        public ECDSAWithSHA384()
        {
            super("SHA384");
        }
    }

    public static class ECDSAWithSHA512
        extends ECDSASignatureSpi
    {
        public ECDSAWithSHA512()
        {
            super("SHA512");
        }
    }
}
