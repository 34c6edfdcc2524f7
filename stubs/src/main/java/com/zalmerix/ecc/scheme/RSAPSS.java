/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.scheme.RSAPSS, its RSA-PSS engine), written from the caller
 * com.zalmerix.ecc.jcae.RSAPSSSignatureSpi. PSS over data goes to the JDK; PSS over a given hash,
 * which the JDK does not offer, goes to BouncyCastle.
 */
package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.rsa.RSAPrivateKey;
import com.zalmerix.ecc.rsa.RSAPublicKey;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Arrays;
import java.util.Random;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.crypto.signers.PSSSigner;
import org.bouncycastle.jcajce.provider.util.DigestFactory;

/**
 * RSASSA-PSS with MGF1 over the same hash. Init params: {key (com.zalmerix.ecc.rsa), hash name,
 * unused, Integer salt length or null for the hash length, Boolean TRUE if the data is the hash};
 * mode 1 signs, 2 verifies.
 */
public final class RSAPSS
    extends CryptoTransform
{
    private Signature signature;
    private PSSSigner preHashedSigner;
    private int modulusBytes;

    protected void engineInit(int mode, Object[] params, Random random)
    {
        Object key = params[0];
        String hash = digestName((String)params[1]);
        modulusBytes = RSAKeys.modulusBytes(key);
        try {
            int saltLength = params[3] != null ? ((Integer)params[3]).intValue()
                : MessageDigest.getInstance(hash).getDigestLength();
            if (Boolean.TRUE.equals(params[4])) {
                PSSSigner signer = PSSSigner.createRawSigner(new RSABlindedEngine(),
                    DigestFactory.getDigest(hash), DigestFactory.getDigest(hash), saltLength,
                    PSSSigner.TRAILER_IMPLICIT);
                SecureRandom r = secure(random);
                CipherParameters k = bouncyCastleKey(key);
                signer.init(mode == 1, mode == 1 && r != null ? new ParametersWithRandom(k, r) : k);
                preHashedSigner = signer;
                signature = null;
            }
            else {
                Signature s = Signature.getInstance("RSASSA-PSS", "SunRsaSign");
                s.setParameter(new PSSParameterSpec(hash, "MGF1", new MGF1ParameterSpec(hash),
                    saltLength, PSSParameterSpec.TRAILER_FIELD_BC));
                if (mode == 1)
                    s.initSign((PrivateKey)RSAKeys.toJdk(key), secure(random));
                else
                    s.initVerify((PublicKey)RSAKeys.toJdk(key));
                signature = s;
                preHashedSigner = null;
            }
        }
        catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private static CipherParameters bouncyCastleKey(Object key)
    {
        if (key instanceof RSAPrivateKey) {
            RSAPrivateKey k = (RSAPrivateKey)key;
            return new RSAPrivateCrtKeyParameters(k.n(), k.e(), k.d(), k.p(), k.q(), k.dP(), k.dQ(),
                k.qInv());
        }
        RSAPublicKey k = (RSAPublicKey)key;
        return new RSAKeyParameters(false, k.n(), k.e());
    }

    /** @return the signature on the last call in sign mode, null otherwise */
    public byte[] transform(byte[] in, int off, int len, boolean last)
    {
        try {
            if (in != null && len > 0) {
                if (signature != null)
                    signature.update(in, off, len);
                else
                    preHashedSigner.update(in, off, len);
            }
            if (!last || getMode() != 1)
                return null;
            return signature != null ? signature.sign() : preHashedSigner.generateSignature();
        }
        catch (SignatureException | CryptoException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** A signature that is not even well formed does not verify. */
    public boolean verify(byte[] sig, int off, int len)
    {
        if (signature == null)
            return preHashedSigner.verifySignature(Arrays.copyOfRange(sig, off, off + len));
        try {
            return signature.verify(sig, off, len);
        }
        catch (SignatureException e) {
            return false;
        }
    }

    public int outputSize(int len, boolean last)
    {
        return modulusBytes;
    }
}
