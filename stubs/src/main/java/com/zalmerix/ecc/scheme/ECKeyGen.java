/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.scheme.ECKeyGen, its EC key pair engine "KEYGEN"), written from the caller
 * com.zalmerix.ecc.jcae.ECKPGenSpi. Generation goes to BouncyCastle.
 */
package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.spec.ECPrivateKeySpec;
import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.ecc.spec.PointSpec;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPoint;
import java.util.Random;

import org.bouncycastle.util.BigIntegers;

/**
 * EC key pairs. Init params: {curve parameters (ECParams)}; transformToObject gives
 * ECKey[] {private key, public key}.
 */
public final class ECKeyGen
    extends CryptoTransform
{
    private ECParams params;
    private KeyPairGenerator generator;

    protected void engineInit(int mode, Object[] params, Random random)
    {
        ECParams curve = (ECParams)params[0];
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC", CryptoManager.bouncyCastle());
            g.initialize(curve.toECParameterSpec(), secure(random));
            generator = g;
            this.params = curve;
        }
        catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public Object transformToObject(byte[] in, int off, int len, boolean last)
    {
        KeyPair pair = generator.generateKeyPair();
        SystemConfig config = SystemConfig.getConfig();
        ECPoint w = ((ECPublicKey)pair.getPublic()).getW();
        PointSpec point = new PointSpec(BigIntegers.asUnsignedByteArray(w.getAffineX()),
            BigIntegers.asUnsignedByteArray(w.getAffineY()), params);
        return new ECKey[] {
            new ECPrivateKeySpec(config.getFormat(), ((ECPrivateKey)pair.getPrivate()).getS(), params),
            new ECPublicKeySpec(config.getFormat(), config.getPtCompression(), point, params)
        };
    }
}
