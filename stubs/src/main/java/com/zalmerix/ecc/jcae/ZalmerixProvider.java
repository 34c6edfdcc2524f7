/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc: its JCA
 * provider class, registered under the name "Zalmerix", and the concrete per-hash SPI classes it
 * lists. Written from the SPIs in com.zalmerix.ecc.jcae; the engine behind them hands the work to
 * the JDK and BouncyCastle.
 */
package com.zalmerix.ecc.jcae;

import java.security.Provider;

/**
 * The "Zalmerix" provider. Register it with
 * <code>java.security.Security.addProvider(new ZalmerixProvider())</code>; RSAKPGenSpi and
 * ExtendedSecureRandom look it up by name.
 */
public final class ZalmerixProvider
    extends Provider
{
    private static final long serialVersionUID = 1L;

    public static final String NAME = "Zalmerix";

    private static final String[] HASHES = {"SHA1", "SHA224", "SHA256", "SHA384", "SHA512"};

    public ZalmerixProvider()
    {
        super(NAME, "1.0", "Zalmerix ECC provider: ECDSA, RSA, RSA-PSS, HMAC, SP 800-90A random");
        String jcae = "com.zalmerix.ecc.jcae.";
        String self = ZalmerixProvider.class.getName() + "$";
        for (String hash : HASHES) {
            String pss = hash.equals("SHA1") ? "RSAPSSSignatureSpi" : "RSAPSSSignatureSpi$" + hash;
            put("Signature." + hash + "withECDSA", jcae + "ECDSASignatureSpi$ECDSAWith" + hash);
            put("Signature." + hash + "withRSA", self + hash + "withRSA");
            put("Signature." + hash + "withRSA/NoHash", self + hash + "withRSANoHash");
            put("Signature." + hash + "withRSAandMGF1", jcae + pss);
            put("Signature." + hash + "withRSAandMGF1/NoHash", jcae + "RSAPSSSignatureSpi$" + hash + "No");
            put("Mac.Hmac" + hash, self + "Hmac" + hash);
            put("SecureRandom." + hash + "Random", jcae + hash + "RNGSpi");
            put("SecureRandom.Hmac" + hash + "Random", jcae + "Hmac" + hash + "RNGSpi");
        }
        put("Mac.HmacMD5", self + "HmacMD5");
        put("KeyGenerator.HmacMD5", jcae + "HmacMD5KeyGenSpi");
        put("KeyGenerator.HmacSHA1", jcae + "HmacSHA1KeyGenSpi");
        put("KeyGenerator.HmacSHA224", self + "HmacSHA224KeyGen");
        put("KeyGenerator.HmacSHA256", self + "HmacSHA256KeyGen");
        put("KeyGenerator.HmacSHA384", self + "HmacSHA384KeyGen");
        put("KeyGenerator.HmacSHA512", self + "HmacSHA512KeyGen");
        put("Cipher.RSA", jcae + "RSACipherSpi");
        put("KeyPairGenerator.EC", jcae + "ECKPGenSpi");
        put("KeyPairGenerator.RSA", jcae + "RSAKPGenSpi");
        put("KeyFactory.RSA", jcae + "RSAKeyFactorySpi");
        put("AlgorithmParameters.IV", jcae + "IVParamsSpi");
    }

    /* PKCS#1 v1.5 signatures over the data; the sizes are the hash lengths in bytes. */

    public static final class SHA1withRSA extends RSASignCoreSpi
    {
        public SHA1withRSA() { super(true, "SHA1", 20); }
    }

    public static final class SHA224withRSA extends RSASignCoreSpi
    {
        public SHA224withRSA() { super(true, "SHA224", 28); }
    }

    public static final class SHA256withRSA extends RSASignCoreSpi
    {
        public SHA256withRSA() { super(true, "SHA256", 32); }
    }

    public static final class SHA384withRSA extends RSASignCoreSpi
    {
        public SHA384withRSA() { super(true, "SHA384", 48); }
    }

    public static final class SHA512withRSA extends RSASignCoreSpi
    {
        public SHA512withRSA() { super(true, "SHA512", 64); }
    }

    /* PKCS#1 v1.5 signatures over a hash the caller computed. */

    public static final class SHA1withRSANoHash extends RSASignCoreSpi
    {
        public SHA1withRSANoHash() { super("SHA1", 20); }
    }

    public static final class SHA224withRSANoHash extends RSASignCoreSpi
    {
        public SHA224withRSANoHash() { super("SHA224", 28); }
    }

    public static final class SHA256withRSANoHash extends RSASignCoreSpi
    {
        public SHA256withRSANoHash() { super("SHA256", 32); }
    }

    public static final class SHA384withRSANoHash extends RSASignCoreSpi
    {
        public SHA384withRSANoHash() { super("SHA384", 48); }
    }

    public static final class SHA512withRSANoHash extends RSASignCoreSpi
    {
        public SHA512withRSANoHash() { super("SHA512", 64); }
    }

    /* HMAC with each hash. */

    public static final class HmacMD5 extends HMACSpi
    {
        public HmacMD5() { super("HmacMD5"); }
    }

    public static final class HmacSHA1 extends HMACSpi
    {
        public HmacSHA1() { super("HmacSHA1"); }
    }

    public static final class HmacSHA224 extends HMACSpi
    {
        public HmacSHA224() { super("HmacSHA224"); }
    }

    public static final class HmacSHA256 extends HMACSpi
    {
        public HmacSHA256() { super("HmacSHA256"); }
    }

    public static final class HmacSHA384 extends HMACSpi
    {
        public HmacSHA384() { super("HmacSHA384"); }
    }

    public static final class HmacSHA512 extends HMACSpi
    {
        public HmacSHA512() { super("HmacSHA512"); }
    }

    /* HMAC key generators; the default key size is the hash's block size, as for HmacSHA1. */

    public static final class HmacSHA224KeyGen extends SecretKeyGenSpi
    {
        public HmacSHA224KeyGen() { super(512, "HmacSHA224"); }
    }

    public static final class HmacSHA256KeyGen extends SecretKeyGenSpi
    {
        public HmacSHA256KeyGen() { super(512, "HmacSHA256"); }
    }

    public static final class HmacSHA384KeyGen extends SecretKeyGenSpi
    {
        public HmacSHA384KeyGen() { super(1024, "HmacSHA384"); }
    }

    public static final class HmacSHA512KeyGen extends SecretKeyGenSpi
    {
        public HmacSHA512KeyGen() { super(1024, "HmacSHA512"); }
    }
}
