/*
 * Adapts an RSA-PSS CryptoTransform from the library's scheme package to the JCA SignatureSpi
 * contract. engineInitSign or engineInitVerify copies the JCA key into the library's own RSA key
 * type and then calls initTransform. initTransform gets a fresh "RSAPSS" transform from
 * CryptoManager and initialises it with the key, digest name, optional salt length and hashing
 * flag. engineUpdate streams message bytes into that transform, and engineSign or engineVerify
 * finishes it and rebuilds a new one at once, so the same object can take the next message with
 * the same key. A failed init or sign sets needsInit, which makes later sign and verify calls
 * throw until an init succeeds. engineSetParameter only accepts specs whose digest and MGF1 digest
 * match the digest fixed at construction, and it takes the salt length from them.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.rsa.RSAPrivateKey;
import com.zalmerix.ecc.rsa.RSAPublicKey;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.util.HashRandom;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

public class RSAPSSSignatureSpi extends SignatureSpi
{
    /**
     * After a successful init only the key of that kind is set, because each init clears the other
     * one; initTransform relies on this to choose sign or verify mode.
     */
    private RSAPrivateKey privateKey;
    private RSAPublicKey publicKey;
    private String digestName = null;
    /**
     * -1 means no salt length has been set, and initTransform then passes null in its place.
     */
    private int saltLength = -1;
    private CryptoTransform transform;
    /**
     * True for the plain digest variants and false for the "No" variants; initTransform passes its
     * negation as the last transform parameter.
     */
    private boolean hashed = false;
    /**
     * Set when an init with the wrong key type, a sign or a key check fails; sign and verify
     * refuse to run while it is set, and only initTransform clears it.
     */
    private boolean needsInit = false;
    private Random random;
    /**
     * Shared one-byte scratch array: engineUpdate(byte) writes into it, and sign and verify pass
     * it with length zero as the empty final input.
     */
    private byte[] singleByte = new byte[1];

    // Cached lookup of the CryptoTransform class.
    //
    static Class cryptoTransformClass;
    
    // Constructor.
    //
    public RSAPSSSignatureSpi()
    {
        this("SHA1", true);
    }

    public RSAPSSSignatureSpi(String digestName, boolean hashed)
    {
        this.digestName = digestName;
        this.hashed = hashed;
    }

    public RSAPSSSignatureSpi(String digestName)
    {
        this(digestName, true);
    }

    protected Object engineGetParameter(String s)
        throws InvalidParameterException
    {
        throw new InvalidParameterException("Method is not supported");
    }

    protected void engineSetParameter(AlgorithmParameterSpec par)
        throws InvalidAlgorithmParameterException
    {
        if (par == null)
            throw new IllegalArgumentException("null");

        // Reflection lets any spec class that exposes getSaltLength be accepted; a spec without
        // that method is rejected before anything else is read.
        Method getSaltLength = null;
        try { getSaltLength = par.getClass().getMethod("getSaltLength"); }
        catch (Throwable t) { ; }
        if (getSaltLength == null)
            throw new InvalidAlgorithmParameterException("Could not invoke getSaltLength()");
        
        try
        {
            // We don't support any of the getParameters(), except the
            // digest and MGF.
            //
            Object digest = invokeGetter(par, "getDigestAlgorithm");
            Object mgf = invokeGetter(par, "getMGFAlgorithm");
            Object mgfParameters = invokeGetter(par, "getMGFParameters");
            // invokeGetter returns null when mgfParameters is null or lacks the getter, so the MGF
            // digest then falls back to SHA1 below.
            Object mgfDigest = invokeGetter(mgfParameters, "getDigestAlgorithm");

            // A missing digest defaults to SHA1, so a spec without one only passes on a SHA1
            // instance.
            String digestAlgorithm = null;
            if (digest == null)
                digestAlgorithm = "SHA1";
            else
                digestAlgorithm = toAlgorithmName(digest);

            String mgfAlgorithm = null;
            if (mgf == null)
                mgfAlgorithm = "MGF1";
            else
                mgfAlgorithm = toAlgorithmName(mgf);

            String mgfDigestAlgorithm = null;
            if (mgfDigest == null)
                mgfDigestAlgorithm = "SHA1";
            else
                mgfDigestAlgorithm = toAlgorithmName(mgfDigest);

            // First part of check: make sure the encoding is supported.
            //
            if (digestName.equals(digestAlgorithm) == false)
                throw new IllegalArgumentException("Already configured for " + digestName);

            if ("MGF1".equals(mgfAlgorithm) == false)
                throw new IllegalArgumentException(mgfAlgorithm + " not supported");

            // Example: on a SHA256 instance, digest "SHA-256" with MGF1 over "SHA-256" normalises
            // to SHA256 on both sides and passes, while MGF1 over SHA-1 gives SHA1 and is rejected
            // here.
            if (mgfDigestAlgorithm.equals(digestAlgorithm) == false)
                throw new IllegalArgumentException("Unsupported combination: " + 
                    digestAlgorithm + " " + mgfAlgorithm + " " + mgfDigestAlgorithm);
        }
        catch (Throwable t)
        {
            // Only the IllegalArgumentException from these checks escapes; any other throwable
            // from the lookups is discarded and the salt length is still read.
            if (t instanceof IllegalArgumentException)
            {
                // Rethrow.
                //
                throw (IllegalArgumentException)t;
            }
        }

        // Any failure to read the salt length, including a null or non-Integer return, becomes
        // InvalidAlgorithmParameterException carrying the original message.
        try
        {
            // We can ignore the if configured correctly, we can ignore the
            // get digest and the mgf, so now we just want the salt length.
            //
            saltLength = ((Integer)getSaltLength.invoke(par, (Object[])null)).intValue();
        }
        catch (Throwable t)
        {
            throw new InvalidAlgorithmParameterException(t.getMessage());
        }
        
        // With a key already set, the new salt length takes effect at once; before any init it is
        // applied by the next init.
        if (privateKey != null || publicKey != null)
            // In case they change the parameters in midstream.
            //
            initTransform();
    }

    /**
     * The name comes from String.valueOf, so a non-String digest object is named by its toString;
     * only '-' is removed and case is kept, so "SHA-512/256" becomes "SHA512/256".
     */
    private String toAlgorithmName(Object digest)
    {
        if (digest == null)
            return null;
        
        String rawName = String.valueOf(digest);

        // Remove the hyphens, e.g. "SHA-256" becomes "SHA256".
        //
        String result = "";
        for (int i = 0; i < rawName.length(); i++)
        {
            char ch = rawName.charAt(i);

            if (ch != '-')
                result = result + ch;
        }

        return result;
    }
    
    /**
     * Returns null for any failure, including a null parent, a missing or non-public method, or an
     * exception thrown by the getter itself.
     */
    private Object invokeGetter(Object parent, String name)
    {
        try { return parent.getClass().getMethod(name).invoke(parent); }
        catch (Throwable t) 
        {
           
            return null; 
        }
    }
    
    protected void engineInitSign(PrivateKey pk, SecureRandom random)
        throws InvalidKeyException
    {
        // A non-CRT key marks the object as needing init, so a later sign or verify fails rather
        // than using the previous key.
        if (!(pk instanceof RSAPrivateCrtKey))
        {
            needsInit= true;
            throw new InvalidKeyException("Only RSAPrivateCrtKey is supported");
        }
        
        RSAPrivateCrtKey rpck = (RSAPrivateCrtKey)pk;

        // Copies every CRT component into the library key type that the transform is given.
        privateKey = new RSAPrivateKey(rpck.getModulus(), rpck.getPublicExponent(),
            rpck.getPrivateExponent(), rpck.getPrimeP(), rpck.getPrimeQ(),
            rpck.getPrimeExponentP(), rpck.getPrimeExponentQ(), rpck.getCrtCoefficient());
        // Clearing the public key makes initTransform choose sign mode.
        publicKey = null;
        // Without a caller random, the transform is given a HashRandom.SHA512Random.
        if (random == null)
            this.random = new HashRandom.SHA512Random();
        else 
            this.random = random;
        
        initTransform();
    }

    protected void engineInitSign(PrivateKey pk)
        throws InvalidKeyException
    {
        engineInitSign(pk, null);
    }

    protected void engineInitVerify(PublicKey pk)
        throws InvalidKeyException
    {
        if (!(pk instanceof java.security.interfaces.RSAPublicKey))
        {
            needsInit = true;
            throw new InvalidKeyException("not RSA public key.");
        }

        java.security.interfaces.RSAPublicKey rpk = (java.security.interfaces.RSAPublicKey)pk;
        BigInteger modulus = rpk.getModulus();
        BigInteger publicExponent = rpk.getPublicExponent();
        // Only a negative modulus or exponent is rejected; a zero value has signum 0 and passes
        // this check.
        if (modulus.signum() == -1 || publicExponent.signum() == -1)
            throw new InvalidKeyException("Invalid key: moduls and public exponent must be positive");
        publicKey = new RSAPublicKey(modulus, publicExponent);
        // Clearing the private key makes initTransform choose verify mode.
        privateKey = null;
        
        initTransform();
    }

    protected void engineSetParameter(String s, Object obj)
        throws InvalidParameterException
    {
        throw new InvalidParameterException("Not supported");
    }

    private void checkSignKey()
    {
        if (privateKey == null)
            throw new IllegalStateException("Not initialised for sign");
    }

    private void checkVerifyKey()
    {
        if (publicKey == null)
            throw new IllegalStateException("Not initialised for verify");
    }

    protected byte[] engineSign()
        throws SignatureException
    {
        // The needsInit check runs first, so a failed earlier init or sign is reported before the
        // key check.
        checkNotNeedsInit();
        checkSignKey();

        boolean ok = false;;
        
        try
        {
            // Sized by the transform's output size for a final call with no more input, the same
            // bound the buffer version checks len against.
            byte[] ret = new byte[transform.outputSize(0, true)];
            engineSign(ret, 0, ret.length);
            ok = true;
            return ret;
        }
        finally
        {
            // Any exception from sizing or signing leaves needsInit set, so the object must be
            // re-initialised before the next sign or verify.
            if (!ok)
                needsInit = true;
        }
    }

    private void checkNotNeedsInit()
    {
        if (needsInit)
            throw new IllegalStateException("Initialization Required");
    }

    protected int engineSign(byte[] buffer, int offset, int len)
        throws SignatureException
    {
        checkNotNeedsInit();
        checkSignKey();

        boolean ok = false;
        
        try
        {
            // A len shorter than the final output size is refused before any signing is done.
            if (len < transform.outputSize(0, true))
                throw new IllegalArgumentException("len < " + transform.outputSize(0, true));

            // Obtain the signature over the hashed or expected length.
            //
            int rc = transform.transform(singleByte, 0, 0, buffer, offset, true);
    

            // The RSA-PSS transform cannot chain two messages.  Refresh the transform.
            //
            transform = null;
            // The rebuilt transform keeps the same key, digest, salt length and flag for the next
            // message.
            initTransform();
            
            ok = true;
            // rc is the count the transform reports for the signature written into buffer.
            return rc;
        }
        finally
        {
            if (!ok)
                needsInit = true;
        }
    }

    protected void engineUpdate(byte data)
        throws SignatureException
    {
        // Reuses the shared scratch array instead of allocating one per byte.
        singleByte[0] = data;
        engineUpdate(singleByte, 0, 1);
    }

    private void initTransform()
    {
    	// Reached only after a key is set; with neither key there is no mode to choose.
    	if (privateKey == null && publicKey == null)
    		throw new IllegalStateException("Not initialized");
    	
        // The init array order is key, digest name, null, salt length or null, then the negated
        // hashed flag; for example a SHA256No instance with salt length 32 passes {key, "SHA256",
        // null, 32, TRUE}.
        transform = (CryptoTransform)CryptoManager.getInstance(
        	cryptoTransformClass == null ? (cryptoTransformClass = loadClass("com.zalmerix.ecc.scheme.CryptoTransform")) : 
        			cryptoTransformClass, "RSAPSS");
        // Mode 1 signs, mode 2 verifies.
        transform.init(privateKey != null ? 1 : 2,
        	               new Object[] { 
        	                   privateKey != null ? (Object)privateKey : (Object)publicKey,
        	                   digestName,
        	                   null,
        	                   saltLength != -1 ? Integer.valueOf(saltLength) : null,
        	                   hashed ? Boolean.FALSE : Boolean.TRUE },
                       random);
        // This is the only place needsInit is cleared, so each successful init or refresh
        // re-enables sign and verify.
        needsInit = false;
    }
    
    protected void engineUpdate(byte[] buffer, int offset, int len)
        throws SignatureException
    {
        boolean ok = true;
        try
        {
            // transform stays null until the first successful init, so updates before init fail
            // here.
            if (transform == null)
                // Reinitialized on last invocation??
                //
                throw new IllegalStateException("Not initialised");

            // Input is only absorbed: no output buffer and not final, so nothing is produced until
            // sign or verify.
            transform.transform(buffer, offset, len, null, 0, false);
        }
        finally
        {
            if (!ok)
                // Just in case, though this should never happen.
                //
                needsInit = true;
        }
    }

    protected boolean verifyData(byte[] buffer, int offset, int len)
        throws SignatureException
    {
        checkNotNeedsInit();
        checkVerifyKey();

        if (publicKey == null)
            throw new IllegalStateException("Not initialised for verify");
        
        // The zero-length final call ends the message before the signature bytes are checked.
        transform.transform(singleByte, 0, 0, true);
        boolean verified = transform.verify(buffer, offset, len);

        // The RSA-PSS transform doesn't allow you to define the
        // hash more than once, so re-init in case the caller uses this object
        // again.
        //
        transform = null;
        initTransform();
        
        return verified;
    }

    protected boolean engineVerify(byte[] buffer)
        throws SignatureException
    {
        // The whole array is checked as the signature.
        return verifyData(buffer, 0, buffer.length);
    }
    
    // Loads a class by name, turning a missing class into an error.
    //
    static Class loadClass(String name)
    {
        // Turning the checked ClassNotFoundException into an Error lets the lookup sit inside the
        // expression in initTransform without a throws clause.
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    
    /**
     * Gets hashed false through SHA1No's protected constructor; only the digest name differs.
     */
    public static class SHA512No extends SHA1No
    {
       public SHA512No() { super("SHA512"); }
    }
    public static class SHA384No extends SHA1No 
    {
        public SHA384No() { super("SHA384"); }
    }
    public static class SHA256No extends SHA1No 
    {
        public SHA256No() { super("SHA256"); }
    }
    public static class SHA224No extends SHA1No 
    {
        public SHA224No() { super("SHA224"); }
    }
    /**
     * Every "No" variant constructs with hashed false, so its transform receives Boolean.TRUE as
     * the last parameter.
     */
    public static class SHA1No extends RSAPSSSignatureSpi 
    {
        public SHA1No() { super("SHA1", false); }
        protected SHA1No(String digest)
        {
            super(digest, false);
        }
    }

    /**
     * These variants go through the one-argument constructor and so keep hashed true.
     */
    public static class SHA512 extends RSAPSSSignatureSpi
    {
       public SHA512() { super("SHA512"); }
    }
    public static class SHA384 extends RSAPSSSignatureSpi 
    {
        public SHA384() { super("SHA384"); }
    }
    public static class SHA256 extends RSAPSSSignatureSpi 
    {
        public SHA256() { super("SHA256"); }
    }
    public static class SHA224 extends RSAPSSSignatureSpi 
    {
        public SHA224() { super("SHA224"); }
    }
}
