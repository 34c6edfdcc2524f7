/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.scheme.ECDSA, its ECDSA engine), written from the caller
 * com.zalmerix.ecc.jcae.ECDSASignatureSpi. Signing goes to BouncyCastle, which knows prime and
 * binary curves.
 */
package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.util.JDKVersion;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Random;

/**
 * ECDSA. Init params: {key, hash name such as "SHA256"}; mode 1 signs, 2 verifies. Signatures
 * are DER SEQUENCE {r, s}, as the JDK makes them.
 */
public final class ECDSA
    extends CryptoTransform
{
    private Signature signature;

    protected void engineInit(int mode, Object[] params, Random random)
    {
        ECKey key = (ECKey)params[0];
        String hashName = getHashMode() == 2 ? (String)params[1] : "NONE";
        try {
            Signature s = Signature.getInstance(hashName + "withECDSA", CryptoManager.bouncyCastle());
            Object jdkKey = JDKVersion.getTranslator().translateECKey_1_3_to_1_5(key);
            if (mode == 1)
                s.initSign((PrivateKey)jdkKey, secure(random));
            else
                s.initVerify((PublicKey)jdkKey);
            signature = s;
        }
        catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** @return the signature on the last call in sign mode, null otherwise */
    public byte[] transform(byte[] in, int off, int len, boolean last)
    {
        try {
            if (in != null && len > 0)
                signature.update(in, off, len);
            return last && getMode() == 1 ? signature.sign() : null;
        }
        catch (SignatureException e) {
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
}
