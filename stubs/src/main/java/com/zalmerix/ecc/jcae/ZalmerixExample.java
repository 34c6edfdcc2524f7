/*
 * Example for the stand-in of the bundled crypto library com.zalmerix.ecc: registers the
 * "Zalmerix" provider and runs each of its jobs, checking the results against the JDK's own
 * providers.
 */
package com.zalmerix.ecc.jcae;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

/**
 * Runs the provider's jobs: <code>java -cp &lt;classpath&gt; com.zalmerix.ecc.jcae.ZalmerixExample</code>.
 */
public final class ZalmerixExample
{
    private static final String Z = ZalmerixProvider.NAME;

    private ZalmerixExample()
    {
    }

    public static void main(String[] args)
        throws Exception
    {
        Security.addProvider(new ZalmerixProvider());
        byte[] message = "Portfolio risk report".getBytes(StandardCharsets.UTF_8);

        // ECDSA on a named curve, verified by the JDK, and a JDK signature verified here.
        KeyPairGenerator ecGen = KeyPairGenerator.getInstance("EC", Z);
        ecGen.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair ec = ecGen.generateKeyPair();
        byte[] ecSig = sign("SHA256withECDSA", Z, ec.getPrivate(), message);
        KeyPairGenerator jdkEcGen = KeyPairGenerator.getInstance("EC", "SunEC");
        jdkEcGen.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair jdkEc = jdkEcGen.generateKeyPair();
        report("ECDSA secp256r1, verified by the JDK",
            verify("SHA256withECDSA", "SunEC", ec.getPublic(), message, ecSig));
        report("ECDSA secp256r1, JDK signature verified here", verify("SHA256withECDSA", Z,
            jdkEc.getPublic(), message, sign("SHA256withECDSA", "SunEC", jdkEc.getPrivate(), message)));

        // EC key pair on the default curve (sect163k1, a binary field).
        KeyPair ecDefault = KeyPairGenerator.getInstance("EC", Z).generateKeyPair();
        report("ECDSA sect163k1", verify("SHA1withECDSA", Z, ecDefault.getPublic(), message,
            sign("SHA1withECDSA", Z, ecDefault.getPrivate(), message)));

        // RSA key pair, keys rebuilt from their encodings.
        KeyPairGenerator rsaGen = KeyPairGenerator.getInstance("RSA", Z);
        rsaGen.initialize(2048);
        KeyPair rsa = rsaGen.generateKeyPair();
        KeyFactory rsaFactory = KeyFactory.getInstance("RSA", Z);
        PrivateKey rebuiltPrivate =
            rsaFactory.generatePrivate(new PKCS8EncodedKeySpec(rsa.getPrivate().getEncoded()));
        PublicKey rebuiltPublic =
            rsaFactory.generatePublic(new X509EncodedKeySpec(rsa.getPublic().getEncoded()));
        report("RSA keys rebuilt from PKCS#8 and X.509",
            Arrays.equals(rebuiltPrivate.getEncoded(), rsa.getPrivate().getEncoded())
                && Arrays.equals(rebuiltPublic.getEncoded(), rsa.getPublic().getEncoded()));

        // RSA encryption: PKCS#1 here and back, OAEP decrypted by the JDK.
        Cipher pkcs1 = Cipher.getInstance("RSA/ECB/PKCS1Padding", Z);
        pkcs1.init(Cipher.ENCRYPT_MODE, rsa.getPublic());
        byte[] pkcs1Text = pkcs1.doFinal(message);
        pkcs1.init(Cipher.DECRYPT_MODE, rebuiltPrivate);
        report("RSA PKCS#1 encrypt/decrypt", Arrays.equals(message, pkcs1.doFinal(pkcs1Text)));
        Cipher oaep = Cipher.getInstance("RSA/SHA1/OAEP", Z);
        oaep.init(Cipher.ENCRYPT_MODE, rsa.getPublic());
        Cipher jdkOaep = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding", "SunJCE");
        jdkOaep.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        report("RSA OAEP, decrypted by the JDK", Arrays.equals(message, jdkOaep.doFinal(oaep.doFinal(message))));

        // RSA-PSS, verified by the JDK.
        byte[] pssSig = sign("SHA256withRSAandMGF1", Z, rsa.getPrivate(), message);
        Signature jdkPss = Signature.getInstance("RSASSA-PSS", "SunRsaSign");
        jdkPss.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
        jdkPss.initVerify(rsa.getPublic());
        jdkPss.update(message);
        report("RSA-PSS SHA-256, verified by the JDK", jdkPss.verify(pssSig));

        // HMAC, the same as the JDK's.
        SecretKey macKey = KeyGenerator.getInstance("HmacSHA256", Z).generateKey();
        Mac mac = Mac.getInstance("HmacSHA256", Z);
        mac.init(macKey);
        Mac jdkMac = Mac.getInstance("HmacSHA256", "SunJCE");
        jdkMac.init(macKey);
        report("HMAC-SHA256 equals the JDK's", Arrays.equals(mac.doFinal(message), jdkMac.doFinal(message)));

        // Random bytes, reseed, more random bytes.
        ExtendedSecureRandom random = ExtendedSecureRandom.getExtendedInstance("HmacSHA256Random");
        byte[] before = new byte[32];
        byte[] after = new byte[32];
        random.nextBytes(before);
        random.reseed();
        random.nextBytes(after, "additional input".getBytes(StandardCharsets.UTF_8));
        report("random bytes, reseed (" + random.getAlgorithm() + ")", !Arrays.equals(before, after));
    }

    private static byte[] sign(String algorithm, String provider, PrivateKey key, byte[] message)
        throws Exception
    {
        Signature signature = Signature.getInstance(algorithm, provider);
        signature.initSign(key);
        signature.update(message);
        return signature.sign();
    }

    private static boolean verify(String algorithm, String provider, PublicKey key, byte[] message,
        byte[] sig)
        throws Exception
    {
        Signature signature = Signature.getInstance(algorithm, provider);
        signature.initVerify(key);
        signature.update(message);
        return signature.verify(sig);
    }

    private static void report(String job, boolean ok)
    {
        System.out.println((ok ? "ok    " : "FAILED") + "  " + job);
    }
}
