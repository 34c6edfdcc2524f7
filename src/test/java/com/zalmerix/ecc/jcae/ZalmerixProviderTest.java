/*
 * Registers the provider under test once and checks its signatures, RSA ciphers, key generation
 * and key factories, HMAC, random generators and size limits. Most checks pair it with the JDK's
 * own providers, so each side must read what the other writes. One 1024-bit RSA pair and one
 * secp256r1 EC pair are made in setup and shared by all tests. The helpers at the end sign, verify
 * or decrypt the same fixed message. The last test switches FIPS mode on and off, and it must
 * restore the self-test state whatever happens.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.FIPSManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the "Zalmerix" provider and the rules they rest on, checked against the JDK's own
 * providers.
 */
public class ZalmerixProviderTest {

    /**
     * The name the provider is registered under and looked up by in every getInstance call.
     */
    private static final String Z = "Zalmerix";
    private static final byte[] MESSAGE = "Portfolio risk report".getBytes(StandardCharsets.UTF_8);
    /**
     * Set once in registerProvider and read by every test, so no test may change them.
     */
    private static KeyPair rsa;
    private static KeyPair ec;

    @BeforeClass
    public static void registerProvider() throws Exception {
        // Security.addProvider puts the provider at the end of the list, and every lookup here
        // names its provider, so the list position does not matter.
        if (Security.getProvider(Z) == null) {
            Security.addProvider(new ZalmerixProvider());
        }
        KeyPairGenerator rsaGen = KeyPairGenerator.getInstance("RSA", Z);
        // A 1024-bit key has a 128-byte modulus, the size the PKCS#1 limit check in
        // keySizesAreBounded relies on.
        rsaGen.initialize(1024);
        rsa = rsaGen.generateKeyPair();
        KeyPairGenerator ecGen = KeyPairGenerator.getInstance("EC", Z);
        ecGen.initialize(new ECGenParameterSpec("secp256r1"));
        ec = ecGen.generateKeyPair();
    }

    @Test
    public void ecdsaOnANamedCurveInteroperatesWithTheJdk() throws Exception {
        // The provider signs and SunEC verifies on P-256, then SunEC signs with its own P-384 key
        // and the provider verifies, covering both directions and two curves.
        assertTrue(verify("SHA256withECDSA", "SunEC", ec.getPublic(), sign("SHA256withECDSA", Z, ec.getPrivate())));
        KeyPairGenerator jdkGen = KeyPairGenerator.getInstance("EC", "SunEC");
        jdkGen.initialize(new ECGenParameterSpec("secp384r1"));
        KeyPair jdk = jdkGen.generateKeyPair();
        assertTrue(verify("SHA384withECDSA", Z, jdk.getPublic(), sign("SHA384withECDSA", "SunEC", jdk.getPrivate())));
    }

    @Test
    public void rsaEncryptsAndDecryptsWithPkcs1AndOaep() throws Exception {
        // SunJCE encrypts with PKCS#1 v1.5 and the provider decrypts. The OAEP pair below runs the
        // other way, with the provider encrypting and SunJCE decrypting.
        Cipher jdkPkcs1 = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        jdkPkcs1.init(Cipher.ENCRYPT_MODE, rsa.getPublic());
        assertArrayEquals(MESSAGE, decrypt("RSA/ECB/PKCS1Padding", jdkPkcs1.doFinal(MESSAGE)));
        // The provider's RSA/SHA1/OAEP must use SHA-1 for both the hash and MGF1, as SunJCE's
        // transformation does, or the decryption below fails.
        Cipher oaep = Cipher.getInstance("RSA/SHA1/OAEP", Z);
        oaep.init(Cipher.ENCRYPT_MODE, rsa.getPublic());
        Cipher jdkOaep = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding", "SunJCE");
        jdkOaep.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        assertArrayEquals(MESSAGE, jdkOaep.doFinal(oaep.doFinal(MESSAGE)));
    }

    @Test
    public void rsaPssSignaturesInteroperateWithTheJdk() throws Exception {
        Signature jdk = Signature.getInstance("RSASSA-PSS", "SunRsaSign");
        // SHA-256 for the hash and for MGF1, a 32-byte salt and trailer field 1 are the parameters
        // the provider's SHA256withRSAandMGF1 must match for SunRsaSign to accept its signature.
        jdk.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
        jdk.initVerify(rsa.getPublic());
        jdk.update(MESSAGE);
        assertTrue(jdk.verify(sign("SHA256withRSAandMGF1", Z, rsa.getPrivate())));
        // Pre-hashed: the signature over the SHA-256 hash is a signature over the message.
        Signature preHashed = Signature.getInstance("SHA256withRSAandMGF1/NoHash", Z);
        preHashed.initSign(rsa.getPrivate());
        // The NoHash form takes the 32-byte SHA-256 digest as input in place of the message.
        preHashed.update(MessageDigest.getInstance("SHA-256").digest(MESSAGE));
        // verify() reset the JDK verifier, so the message is fed again before checking the
        // pre-hashed signature.
        jdk.update(MESSAGE);
        assertTrue(jdk.verify(preHashed.sign()));
        // The last step runs the other way: SunRsaSign signs and the provider verifies.
        jdk.initSign(rsa.getPrivate());
        jdk.update(MESSAGE);
        assertTrue(verify("SHA256withRSAandMGF1", Z, rsa.getPublic(), jdk.sign()));
    }

    @Test
    public void keyPairsAreGeneratedAndRsaKeysRebuiltFromTheirEncodings() throws Exception {
        // Without initialize, the generator uses its default curve, a binary-field curve unlike
        // the prime curve of the shared pair.
        KeyPair binary = KeyPairGenerator.getInstance("EC", Z).generateKeyPair(); // sect163k1
        assertTrue(verify("SHA1withECDSA", Z, binary.getPublic(), sign("SHA1withECDSA", Z, binary.getPrivate())));
        KeyFactory factory = KeyFactory.getInstance("RSA", Z);
        // The shared RSA keys are rebuilt from their PKCS#8 and X.509 encodings. SunRsaSign then
        // decodes the provider's re-encoding of the private key, and matching private exponents
        // show nothing was lost.
        PrivateKey rebuilt = factory.generatePrivate(new PKCS8EncodedKeySpec(rsa.getPrivate().getEncoded()));
        PublicKey rebuiltPublic = factory.generatePublic(new X509EncodedKeySpec(rsa.getPublic().getEncoded()));
        RSAPrivateCrtKey jdk = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA", "SunRsaSign")
                .generatePrivate(new PKCS8EncodedKeySpec(rebuilt.getEncoded()));
        assertEquals(((RSAPrivateCrtKey) rsa.getPrivate()).getPrivateExponent(), jdk.getPrivateExponent());
        // The rebuilt public key must encode back to the same bytes it was built from.
        assertArrayEquals(rsa.getPublic().getEncoded(), rebuiltPublic.getEncoded());
        assertTrue(verify("SHA256withRSA", "SunRsaSign", rebuiltPublic, sign("SHA256withRSA", Z, rebuilt)));
    }

    @Test
    public void hmacEqualsTheJdks() throws Exception {
        // The key comes from the provider's generator and then serves both Macs, so equal outputs
        // show the two compute the same function.
        SecretKey key = KeyGenerator.getInstance("HmacSHA512", Z).generateKey();
        Mac mac = Mac.getInstance("HmacSHA512", Z);
        mac.init(key);
        Mac jdk = Mac.getInstance("HmacSHA512", "SunJCE");
        jdk.init(key);
        // 128 bytes is the SHA-512 block size.
        assertEquals(128, key.getEncoded().length);
        assertArrayEquals(jdk.doFinal(MESSAGE), mac.doFinal(MESSAGE));
    }

    @Test
    public void randomBytesAreDrawnAndReseeded() throws Exception {
        // The two names differ only in case, so the extended lookup ignores case.
        ExtendedSecureRandom first = ExtendedSecureRandom.getExtendedInstance("hmacsha256random");
        ExtendedSecureRandom second = ExtendedSecureRandom.getExtendedInstance("HmacSHA256Random");
        byte[] nonce = new byte[16];
        // The lambda returns n zero bytes for any request, and both generators get the same nonce
        // and null, so they begin alike.
        first.init(false, n -> new byte[n], nonce, null); // fixed inputs give fixed output
        second.init(false, n -> new byte[n], nonce, null);
        byte[] a = new byte[40];
        byte[] b = new byte[40];
        first.nextBytes(a);
        second.nextBytes(b);
        assertArrayEquals(a, b);
        // Reseeding only the second generator must make the next outputs differ, showing that
        // reseed changes its state.
        second.reseed("more".getBytes(StandardCharsets.UTF_8));
        first.nextBytes(a);
        second.nextBytes(b);
        assertFalse(Arrays.equals(a, b));
        // Looked up through the standard SecureRandom API, the provider's SHA512Random must not
        // leave the 40-byte buffer all zeros.
        SecureRandom sha512 = SecureRandom.getInstance("SHA512Random", Z);
        sha512.nextBytes(a);
        assertFalse(Arrays.equals(new byte[40], a));
    }

    @Test
    public void aTamperedSignatureFailsToVerify() throws Exception {
        // Each algorithm signs with the matching shared pair. Flipping the lowest bit of the
        // middle byte must make verify return false rather than throw.
        for (String algorithm : new String[] {"SHA256withECDSA", "SHA256withRSA", "SHA256withRSAandMGF1"}) {
            KeyPair keys = algorithm.endsWith("ECDSA") ? ec : rsa;
            byte[] sig = sign(algorithm, Z, keys.getPrivate());
            sig[sig.length / 2] ^= 1;
            assertFalse(algorithm, verify(algorithm, Z, keys.getPublic(), sig));
        }
    }

    @Test(expected = BadPaddingException.class)
    public void wrongPaddingOnDecryptIsRefused() throws Exception {
        // PKCS#1 ciphertext decrypted as OAEP must fail the padding check, which the expected
        // BadPaddingException asserts.
        Cipher pkcs1 = Cipher.getInstance("RSA/ECB/PKCS1Padding", Z);
        pkcs1.init(Cipher.ENCRYPT_MODE, rsa.getPublic());
        decrypt("RSA/SHA1/OAEP", pkcs1.doFinal(MESSAGE));
    }

    @Test
    public void keySizesAreBounded() throws Exception {
        try {
            // 511 is one bit under the 512-bit minimum the failure message states.
            KeyPairGenerator.getInstance("RSA", Z).initialize(511);
            fail("RSA keys under 512 bits");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // No named curve has 100 bits, so EC initialization by that size must be refused.
            KeyPairGenerator.getInstance("EC", Z).initialize(100);
            fail("no curve of 100 bits");
        } catch (IllegalArgumentException expected) {
        }
        Cipher pkcs1 = Cipher.getInstance("RSA/ECB/PKCS1Padding", Z);
        pkcs1.init(Cipher.ENCRYPT_MODE, rsa.getPublic());
        try {
            // With the 1024-bit key the limit is 128 - 11 = 117 bytes, so 118 bytes is one too
            // many.
            pkcs1.doFinal(new byte[128 - 10]);
            fail("PKCS#1 takes at most the modulus length less 11 bytes");
        } catch (IllegalBlockSizeException expected) {
        }
    }

    @Test
    public void fipsModeRefusesOperationsAfterAFailedSelfTest() throws Exception {
        // A jar holding only the ECDSA class is written to a temporary file, and its path is what
        // FIPS mode is activated with.
        File jar = File.createTempFile("zalmerix", ".jar");
        jar.deleteOnExit();
        String entry = "com/zalmerix/ecc/scheme/ECDSA.class";
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
                InputStream in = getClass().getClassLoader().getResourceAsStream(entry)) {
            out.putNextEntry(new JarEntry(entry));
            in.transferTo(out);
        }
        FIPSManager fips = FIPSManager.getInstance();
        // The static failSelfTest field is reached by reflection. A nonzero value picks a self
        // test to fail, and 0 returns to normal runs, as the finally block sets it.
        Field failSelfTest = FIPSManager.class.getDeclaredField("failSelfTest");
        failSelfTest.setAccessible(true);
        try {
            fips.activateFIPSMode(jar.getPath());
            // With every self test passing, activation succeeds and crypto operations are granted.
            assertTrue(fips.requestCryptoOperation());
            fips.deactivateFIPSMode();
            failSelfTest.setInt(null, 4); // the ECDSA self test
            try {
                // With the forced self-test failure, activation throws, and the provider stays in
                // an error state that the next step depends on.
                fips.activateFIPSMode(jar.getPath());
                fail("self test 4 was made to fail");
            } catch (FIPSException e) {
                assertEquals("Self tests failed", e.getMessage());
            }
            Signature ecdsa = Signature.getInstance("SHA256withECDSA", Z);
            try {
                // Any later operation through the provider, here ECDSA signing with the shared
                // key, must be refused with a ProviderException.
                ecdsa.initSign(ec.getPrivate());
                fail("FIPS mode in error must refuse");
            } catch (ProviderException expected) {
            }
        } finally {
            // Resetting the field and leaving FIPS mode here, even after a failed assertion, keeps
            // the error state from reaching other tests that share the provider.
            failSelfTest.setInt(null, 0);
            fips.deactivateFIPSMode();
        }
    }

    /**
     * Decrypts through the provider with the shared RSA private key, whatever the transformation.
     */
    private static byte[] decrypt(String transformation, byte[] cipherText) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation, Z);
        cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        return cipher.doFinal(cipherText);
    }

    /**
     * Signs MESSAGE through any named provider, so tests can pair the provider under test with a
     * JDK one.
     */
    private static byte[] sign(String algorithm, String provider, PrivateKey key) throws Exception {
        Signature signature = Signature.getInstance(algorithm, provider);
        signature.initSign(key);
        signature.update(MESSAGE);
        return signature.sign();
    }

    /**
     * Checks a signature over MESSAGE. It returns false for a signature that does not match, while
     * Signature.verify may throw for one it cannot decode.
     */
    private static boolean verify(String algorithm, String provider, PublicKey key, byte[] sig) throws Exception {
        Signature signature = Signature.getInstance(algorithm, provider);
        signature.initVerify(key);
        signature.update(MESSAGE);
        return signature.verify(sig);
    }
}
