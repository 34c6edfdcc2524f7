/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.fips.impl.a, the self tests), written from its caller
 * com.zalmerix.ecc.fips.FIPSManager. The tests run the library's own engines.
 */
package com.zalmerix.ecc.fips.impl;

import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.jcae.CurveList;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.util.encoders.Hex;

/**
 * The power-up self tests: known-answer tests of HMAC-SHA-1, HMAC-SHA-256 and HMAC-SHA-512
 * (RFC 2202 / RFC 4231 test case 2), and pairwise consistency tests of ECDSA on sect163k1,
 * RSA PKCS#1 v1.5 signatures and RSA-OAEP encryption.
 */
public class a
{
    private static final byte[] KEY = "Jefe".getBytes(StandardCharsets.US_ASCII);
    private static final String DATA = "what do ya want for nothing?";

    /** Number (1 to 6) of a test to make fail on purpose, 0 for none. */
    private final int failSelfTest;
    private final SecureRandom random = new SecureRandom();

    /**
     * @param failSelfTest the number (1 to 6) of a test whose input is corrupted so that it fails,
     *        to show that a failing self test is caught; 0 for none
     */
    public a(int failSelfTest)
    {
        this.failSelfTest = failSelfTest;
    }

    /** @return <code>true</code> if every test passes */
    public boolean a()
    {
        try {
            return hmac(1, "HmacSHA1", "effcdf6ae5eb2fa2d27416d5f184df9c259a7c79")
                && hmac(2, "HmacSHA256", "5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843")
                && hmac(3, "HmacSHA512", "164b7a7bfcf819e2e395fbe73b56e0a387bd64222e831fd610270cd7ea250554"
                    + "9758bf75c05a994a6d034f65f8f0e6fdcaeab1a34d4a6b4b636e070a38bce737")
                && ecdsa(4)
                && rsa(5, 6);
        }
        catch (RuntimeException e) {
            return false;
        }
    }

    /** @return the test data, corrupted if test is the one to fail; test 0 is never corrupted */
    private byte[] data(int test)
    {
        byte[] data = DATA.getBytes(StandardCharsets.US_ASCII);
        if (test != 0 && failSelfTest == test)
            data[0] ^= 1;
        return data;
    }

    private static CryptoTransform engine(String name)
    {
        return (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, name);
    }

    private boolean hmac(int test, String algorithm, String expected)
    {
        CryptoTransform mac = engine("HMAC");
        mac.init(5, new Object[] {algorithm, KEY}, null);
        byte[] data = data(test);
        return Arrays.equals(Hex.decode(expected), mac.transform(data, 0, data.length, true));
    }

    private boolean ecdsa(int test)
    {
        CryptoTransform keyGen = engine("KEYGEN");
        keyGen.init(5, new Object[] {CurveList.byName("sect163k1")}, random);
        ECKey[] keys = (ECKey[])keyGen.transformToObject(null, 0, 0, true);
        byte[] message = data(0);
        CryptoTransform ecdsa = engine("ECDSA");
        ecdsa.init(1, new Object[] {keys[0], "SHA256"}, random);
        byte[] sig = ecdsa.transform(message, 0, message.length, true);
        message = data(test);
        ecdsa = engine("ECDSA");
        ecdsa.init(2, new Object[] {keys[1], "SHA256"}, random);
        ecdsa.transform(message, 0, message.length, false);
        return ecdsa.verify(sig, 0, sig.length);
    }

    private boolean rsa(int signTest, int oaepTest)
    {
        CryptoTransform keyGen = engine("RSAKEYGEN");
        keyGen.init(5, new Object[] {Integer.valueOf(1024)}, random);
        Object[] keys = (Object[])keyGen.transformToObject(null, 0, 0, true);
        Object[] sha256 = new Object[] {"SHA256"};
        byte[] message = data(0);

        CryptoTransform rsa = engine("RSA");
        rsa.init(1, new Object[] {keys[0], "EMSA-PKCS1-v1_5-Encode", sha256}, random);
        byte[] sig = rsa.transform(message, 0, message.length, true);
        message = data(signTest);
        rsa.init(2, new Object[] {keys[1], "EMSA-PKCS1-v1_5-Encode", sha256}, random);
        rsa.transform(message, 0, message.length, true);
        if (!rsa.verify(sig, 0, sig.length))
            return false;

        Object[] oaep = new Object[] {"SHA-256", "MGF1"};
        message = data(0);
        rsa.init(3, new Object[] {keys[1], "EME-OAEP-Encode", oaep}, random);
        byte[] cipherText = rsa.transform(message, 0, message.length, true);
        rsa.init(4, new Object[] {keys[0], "EME-OAEP-Decode", oaep}, random);
        return Arrays.equals(data(oaepTest), rsa.transform(cipherText, 0, cipherText.length, true));
    }
}
