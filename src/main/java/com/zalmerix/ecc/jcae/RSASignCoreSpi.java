/*
 * Signs and verifies with RSA through a single "RSA" CryptoTransform, using either raw RSA or
 * PKCS#1 v1.5 encoding. The constructors fill slots 1 and 2 of the shared params array with the
 * encoding name and hash description. Each init method puts the converted key into slot 0 and
 * re-initialises the same transform, with mode 1 for sign or 2 for verify. Updates go straight
 * into the transform, and sign or verify finishes it with an empty final call.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.rsa.RSAPrivateKey;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;

class RSASignCoreSpi extends SignatureSpi {

    private CryptoTransform transform;
    /**
     * Slot 0 holds the key set at init, slot 1 the encoding name, and slot 2 the hash description
     * from the constructor.
     */
    private Object[] params = new Object[3];

    /**
     * pad false selects raw RSA; pad true selects PKCS#1 v1.5 encoding.
     */
    protected RSASignCoreSpi(boolean pad, String hashName, int hashSize) {
        if (!pad) {
            params[1] = "RawRSA";
        } else {
            params[1] = "EMSA-PKCS1-v1_5-Encode";
        }
        // Hash type 17 keeps only the hash name; any other value wraps the name and size behind
        // "NOHASH", so ("SHA256", 32) gives {"NOHASH", {"SHA256", 32}}.
        if (SystemConfig.getConfig().getHashType() == 17) {
            params[2] = new Object[] { hashName };
        } else {
            Object[] inner = new Object[2];
            inner[0] = hashName;
            inner[1] = new Integer(hashSize);
            params[2] = new Object[] { "NOHASH", inner };
        }
        transform = (CryptoTransform) CryptoManager.getInstance(
                CryptoTransform.TYPE, "RSA");
    }

    /**
     * The NoHash encoding takes the name and size pair directly, without the NOHASH marker.
     */
    protected RSASignCoreSpi(String hashName, int hashSize) {
        params[1] = "EMSA-PKCS1-v1_5-Encode-NoHash";
        Object[] inner = new Object[2];
        inner[0] = hashName;
        inner[1] = new Integer(hashSize);
        params[2] = inner;
        transform = (CryptoTransform) CryptoManager.getInstance(
                CryptoTransform.TYPE, "RSA");
    }

    /**
     * Reports no parameter for any name.
     */
    protected Object engineGetParameter(String arg0) {
        return null;
    }

    protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
        if (!(key instanceof RSAPrivateCrtKey)) {
            throw new InvalidKeyException("Only support RSAPrivateCrtKey.");
        }
        RSAPrivateCrtKey rsaKey = ((RSAPrivateCrtKey) key);
        RSAPrivateKey rsaPriKey = new RSAPrivateKey(rsaKey.getModulus(), rsaKey
                .getPublicExponent(), rsaKey.getPrivateExponent(), rsaKey
                .getPrimeP(), rsaKey.getPrimeQ(), rsaKey.getPrimeExponentP(),
                rsaKey.getPrimeExponentQ(), rsaKey.getCrtCoefficient());
        // Overwriting slot 0 switches the shared params to the new key, and the same transform is
        // re-initialised in place.
        params[0] = rsaPriKey;
        // Mode 1 signs.
        transform.init(1, params,
                getRandom());
    }

    protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
        if (!(key instanceof RSAPublicKey)) {
            throw new InvalidKeyException("not RSA public key.");
        }
        RSAPublicKey rsaKey = ((RSAPublicKey) key);
        BigInteger modulus = rsaKey.getModulus();
        BigInteger exp = rsaKey.getPublicExponent();
        // A zero modulus or exponent has signum 0 and passes this check.
        if (modulus.signum() == -1 || exp.signum() == -1) {
            throw new InvalidKeyException("Invalid key: moduls and public exponent must be positive");
        }
        com.zalmerix.ecc.rsa.RSAPublicKey CRPublicKey = new com.zalmerix.ecc.rsa.RSAPublicKey(rsaKey
                .getModulus(), rsaKey.getPublicExponent());
        // Verification is initialised without a random.
        params[0] = CRPublicKey;
        // Mode 2 verifies.
        transform.init(2, params, null);
    }

    protected void engineSetParameter(String arg0, Object arg1)
            throws InvalidParameterException {
        throw new InvalidParameterException("this method is not supported.");
    }

    protected byte[] engineSign() throws SignatureException {
        // The null, zero-length final call ends the message and returns the signature.
        return transform.transform(null, 0, 0, true);
    }

    protected void engineUpdate(byte arg0) throws SignatureException {
        // A new one-byte array is allocated for each call.
        transform.transform(new byte[] { arg0 }, 0, 1, false);
    }

    protected void engineUpdate(byte[] arg0, int arg1, int arg2)
            throws SignatureException {
        transform.transform(arg0, arg1, arg2, false);
    }

    protected boolean engineVerify(byte[] arg0) throws SignatureException {
        // Ends the message, then compares the whole array as the signature.
        transform.transform(null, 0, 0, true);
        return transform.verify(arg0, 0, arg0.length);
    }

    private SecureRandom getRandom() {
        // Created on the first sign init and reused by later ones.
        if (appRandom == null) {
            appRandom = new SecureRandom();
        }
        return appRandom;
    }
}
