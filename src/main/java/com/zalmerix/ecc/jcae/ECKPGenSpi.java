/*
 * Produces EC key pairs by driving a CryptoTransform obtained under "KEYGEN". Either initialize
 * overload translates and checks the curve parameters and then initializes the transform; if the
 * transform reports mode 0, generateKeyPair falls back to a new SecureRandom and the sect163k1
 * curve for any that are unset. The raw keys from the transform are wrapped in this package's key
 * classes, using the output format and point compression read from SystemConfig at construction,
 * and then passed back through the JDKVersion translator.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;
import com.zalmerix.ecc.util.JDKVersion;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public final class ECKPGenSpi
    extends KeyPairGeneratorSpi
{

    private SecureRandom random;
    private AlgorithmParameterSpec params;
    private CryptoTransform transform;
    private int format;
    private int ptCompression;

    public ECKPGenSpi()
    {
        transform = (CryptoTransform)CryptoManager
            .getInstance(CryptoTransform.TYPE, "KEYGEN");

        // Format and compression are read once here, so each generator keeps the values current
        // when it was created.
        format = SystemConfig.getConfig().getFormat();
        ptCompression = SystemConfig.getConfig().getPtCompression();
    }

    public KeyPair generateKeyPair()
    {
        if (random == null) {
            random = new SecureRandom();
        }
        if (params == null) {
            params = CurveList.byName("sect163k1");
        }

        // initialize with the current parameters if not yet initialized
        if (transform.getMode() == 0) {
            try {
                initialize(params, random);
            }
            catch (InvalidAlgorithmParameterException ignore) {
            }
        }

        // The final call returns the generated pair as an ECKey array, with the private key at
        // index 0 and the public key at index 1.
        ECKey[] keys = (ECKey[])transform.transformToObject(null, 0, 0, true);

        ECPublicKey pubKey = new ECPublicKey(format, ptCompression,
            (com.zalmerix.ecc.interfaces.ECPublicKey)keys[1]);
        ECPrivateKey privKey = new ECPrivateKey(format,
            (com.zalmerix.ecc.interfaces.ECPrivateKey)keys[0]);

        // Both keys pass through the same translator used on input elsewhere, in the 1_3_to_1_5
        // direction.
        PublicKey publicKey = (PublicKey)
            JDKVersion.getTranslator().translateECKey_1_3_to_1_5(pubKey);

        PrivateKey privateKey = (PrivateKey)
            JDKVersion.getTranslator().translateECKey_1_3_to_1_5(privKey);

        return new KeyPair(publicKey, privateKey);
    }

    /**
     * Cached Class for ECParams, loaded by classForName on the first initialize call.
     */
    private static Class ecParamsClass;

    /** for initializing keypair generator
     *@param random the source of randomness
     */
    public void initialize(AlgorithmParameterSpec spec, SecureRandom random)
        throws InvalidAlgorithmParameterException
    {
        // The spec is translated toward ECParams first, so a spec in another form is accepted only
        // if the translator turns it into ECParams.
        spec = (AlgorithmParameterSpec)
            JDKVersion.getTranslator().translateECParams_1_5_to_1_3(
                ecParamsClass == null ? (ecParamsClass = classForName(
                    "com.zalmerix.ecc.interfaces.ECParams")) : ecParamsClass,
                spec);

        if (!(spec instanceof ECParams)) {
            throw new InvalidAlgorithmParameterException("wrong params");
        }
        this.params = spec;
        this.random = random;

        // Mode 5 initializes the transform for key generation with the chosen curve and the given
        // random.
        transform.init(5,
            new Object[]{params},
            random);
    }

    /**
     * for initializing
     */
    public void initialize(int keysize, SecureRandom random)
    {
        try {
            // Maps a key size to a curve through CurveList, then takes the same path as the spec
            // overload; a rejected spec surfaces as IllegalArgumentException because this overload
            // declares no checked exception.
            AlgorithmParameterSpec spec =
                CurveList.bySize(keysize, 2);

            initialize(spec, random);
        }
        catch (InvalidAlgorithmParameterException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // A missing class becomes an error, since initialize cannot proceed without it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
