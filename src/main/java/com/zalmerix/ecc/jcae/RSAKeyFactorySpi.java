/*
 * Converts between RSA key specs, DER encodings and key objects. Keys are returned as nested
 * classes that extend the library's RSA key types and implement the JCA RSA interfaces. Spec
 * objects are copied straight into those classes. PKCS8 and X509 encodings are decoded by the
 * library's key-factory transform, which is re-initialized before each decode with the library key
 * class to produce. engineGetKeySpec reads the JCA getters or getEncoded, and the nested keys
 * build their encodings with the library's ASN.1 classes. SystemConfig's format setting decides
 * whether the nested keys report a raw format and refuse to encode.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.a.b.a.a;
import com.zalmerix.ecc.a.c.d;
import com.zalmerix.ecc.a.d.c;
import com.zalmerix.ecc.a.d.q;
import com.zalmerix.ecc.a.d.r;
import com.zalmerix.ecc.rsa.RSAPrivateKey;
import com.zalmerix.ecc.rsa.RSAPublicKey;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

public final class RSAKeyFactorySpi extends KeyFactorySpi
{

  /**
   * Resolved once when the class loads; the key-class entries tell the decoding transform what to
   * produce, and the spec entries are matched with isAssignableFrom in engineGetKeySpec.
   */
  private static final Class privateCrtSpecClass;
  private static final Class publicSpecClass;
  private static final Class pkcs8SpecClass;
  private static final Class x509SpecClass;
  private static final Class rsaPublicKeyClass;
  private static final Class rsaPrivateKeyClass;
  /**
   * One transform per factory instance, re-initialized before each decode so options from an
   * earlier call never remain.
   */
  private CryptoTransform transform;

  public RSAKeyFactorySpi()
  {
    transform = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "RSAKEYFAC");
  }

  /**
   * A CRT spec is copied into a new key and a PKCS8 spec is decoded over its full byte range; any
   * other spec type, including a plain RSAPrivateKeySpec, is rejected.
   */
  protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
    throws InvalidKeySpecException
  {
    if(keySpec instanceof RSAPrivateCrtKeySpec)
    {
      return new _RSAPrivateKey((RSAPrivateCrtKeySpec)keySpec);
    }
    if(keySpec instanceof PKCS8EncodedKeySpec)
    {
      byte bytes[] = ((PKCS8EncodedKeySpec)keySpec).getEncoded();
      transform.init(5, new Object[] {
        rsaPrivateKeyClass
      }, null);
      // The decoded library RSAPrivateKey is copied into the JCA-facing nested class.
      RSAPrivateKey rsaKey = (RSAPrivateKey)transform.transformToObject(bytes, 0, bytes.length, true);
      return new _RSAPrivateKey(rsaKey);
    }
    else
    {
      throw new InvalidKeySpecException(new StringBuffer().append("does not support ").append(keySpec.getClass().getName()).toString());
    }
  }

  protected PublicKey engineGeneratePublic(KeySpec keySpec)
    throws InvalidKeySpecException
  {
    if(keySpec instanceof RSAPublicKeySpec)
    {
      return new _RSAPublicKey((RSAPublicKeySpec)keySpec);
    }
    if(keySpec instanceof X509EncodedKeySpec)
    {
      byte bytes[] = ((X509EncodedKeySpec)keySpec).getEncoded();
      transform.init(5, new Object[] {
        rsaPublicKeyClass
      }, null);
      // Only the modulus and exponent of the decoded library key are carried into the returned
      // key.
      Object rsaKey = (RSAPublicKey)transform.transformToObject(bytes, 0, bytes.length, true);
      return new _RSAPublicKey(((RSAPublicKey) (rsaKey)).n(), ((RSAPublicKey) (rsaKey)).e());
    }
    else
    {
      throw new InvalidKeySpecException(new StringBuffer().append("does not support ").append(keySpec.getClass().getName()).toString());
    }
  }

  /**
   * Public keys are checked before private ones, and a request matching neither spec for the key's
   * type falls through to the final exception; asking a public key for PKCS8EncodedKeySpec throws
   * InvalidKeySpecException naming both classes.
   */
  protected KeySpec engineGetKeySpec(Key key, Class keyspecClass)
    throws InvalidKeySpecException
  {
    if(key instanceof java.security.interfaces.RSAPublicKey)
    {
      // isAssignableFrom holds when the requested class is RSAPublicKeySpec or a subclass of it.
      if(publicSpecClass.isAssignableFrom(keyspecClass))
      {
        java.security.interfaces.RSAPublicKey rSAPublicKey = (java.security.interfaces.RSAPublicKey)key;
        return new RSAPublicKeySpec(rSAPublicKey.getModulus(), rSAPublicKey.getPublicExponent());
      }
      if(x509SpecClass.isAssignableFrom(keyspecClass))
      {
        // Relies on the key's getEncoded, so for the nested key class under format 10 this throws
        // IllegalStateException instead of returning a spec.
        return new X509EncodedKeySpec(((java.security.interfaces.RSAPublicKey)key).getEncoded());
      }
    }
    else
    if(key instanceof RSAPrivateCrtKey)
    {
      if(privateCrtSpecClass.isAssignableFrom(keyspecClass))
      {
        RSAPrivateCrtKey rSAPrivateCrtKey = (RSAPrivateCrtKey)key;
        return new RSAPrivateCrtKeySpec(rSAPrivateCrtKey.getModulus(), rSAPrivateCrtKey.getPublicExponent(), rSAPrivateCrtKey.getPrivateExponent(), rSAPrivateCrtKey.getPrimeP(), rSAPrivateCrtKey.getPrimeQ(), rSAPrivateCrtKey.getPrimeExponentP(), rSAPrivateCrtKey.getPrimeExponentQ(), rSAPrivateCrtKey.getCrtCoefficient());
      }
      if(pkcs8SpecClass.isAssignableFrom(keyspecClass))
      {
        return new PKCS8EncodedKeySpec(((RSAPrivateCrtKey)key).getEncoded());
      }
    }
    throw new InvalidKeySpecException(new StringBuffer().append("does not support ").append(key.getClass().getName()).append(" or ").append(keyspecClass.getName()).toString());
  }

  /**
   * Keys already of the nested classes come back unchanged; other CRT private keys and RSA public
   * keys are copied into new instances, and anything else, including a non-CRT private key, is
   * rejected.
   */
  protected Key engineTranslateKey(Key key)
    throws InvalidKeyException
  {
    if(key instanceof _RSAPrivateKey)
    {
      return key;
    }
    if(key instanceof _RSAPublicKey)
    {
      return key;
    }
    if(key instanceof RSAPrivateCrtKey)
    {
      return new _RSAPrivateKey((RSAPrivateCrtKey)key);
    }
    if(key instanceof java.security.interfaces.RSAPublicKey)
    {
      return new _RSAPublicKey((java.security.interfaces.RSAPublicKey)key);
    }
    else
    {
      throw new InvalidKeyException(new StringBuffer().append("invalid key").append(key.getClass().getName()).toString());
    }
  }

  /**
   * Turns a missing class into NoClassDefFoundError, so a failed lookup in the static block stops
   * this class from initializing.
   */
  static Class loadClass(String s)
  {
    try
    {
      return Class.forName(s);
    }
    catch(ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static
  {
    privateCrtSpecClass = loadClass("java.security.spec.RSAPrivateCrtKeySpec");
    publicSpecClass = loadClass("java.security.spec.RSAPublicKeySpec");
    pkcs8SpecClass = loadClass("java.security.spec.PKCS8EncodedKeySpec");
    x509SpecClass = loadClass("java.security.spec.X509EncodedKeySpec");
    rsaPublicKeyClass = loadClass("com.zalmerix.ecc.rsa.RSAPublicKey");
    rsaPrivateKeyClass = loadClass("com.zalmerix.ecc.rsa.RSAPrivateKey");
  }

  /**
   * Library private key exposed through RSAPrivateCrtKey, each getter returning the matching
   * library value, for example getCrtCoefficient returning qInv().
   */
  static class _RSAPrivateKey extends RSAPrivateKey
    implements RSAPrivateCrtKey
  {

    protected _RSAPrivateKey(RSAPrivateCrtKey rsaPrivateCrtKey)
    {
      super(rsaPrivateCrtKey.getModulus(), rsaPrivateCrtKey.getPublicExponent(), rsaPrivateCrtKey.getPrivateExponent(), rsaPrivateCrtKey.getPrimeP(), rsaPrivateCrtKey.getPrimeQ(), rsaPrivateCrtKey.getPrimeExponentP(), rsaPrivateCrtKey.getPrimeExponentQ(), rsaPrivateCrtKey.getCrtCoefficient());
    }

    protected _RSAPrivateKey(RSAPrivateCrtKeySpec rsaPrivateCrtKeySpec)
    {
      super(rsaPrivateCrtKeySpec.getModulus(), rsaPrivateCrtKeySpec.getPublicExponent(), rsaPrivateCrtKeySpec.getPrivateExponent(), rsaPrivateCrtKeySpec.getPrimeP(), rsaPrivateCrtKeySpec.getPrimeQ(), rsaPrivateCrtKeySpec.getPrimeExponentP(), rsaPrivateCrtKeySpec.getPrimeExponentQ(), rsaPrivateCrtKeySpec.getCrtCoefficient());
    }

    protected _RSAPrivateKey(RSAPrivateKey rsaPrivateKey)
    {
      super(rsaPrivateKey.n(), rsaPrivateKey.e(), rsaPrivateKey.d(), rsaPrivateKey.p(), rsaPrivateKey.q(), rsaPrivateKey.dP(), rsaPrivateKey.dQ(), rsaPrivateKey.qInv());
    }

    public BigInteger getModulus()
    {
      return n();
    }

    public BigInteger getPublicExponent()
    {
      return e();
    }

    public BigInteger getPrivateExponent()
    {
      return d();
    }

    public BigInteger getPrimeP()
    {
      return p();
    }

    public BigInteger getPrimeQ()
    {
      return q();
    }

    public BigInteger getPrimeExponentP()
    {
      return dP();
    }

    public BigInteger getPrimeExponentQ()
    {
      return dQ();
    }

    public BigInteger getCrtCoefficient()
    {
      return qInv();
    }

    /**
     * Format 10 from SystemConfig makes the key report RAW, matching getEncoded, which refuses to
     * encode under that setting.
     */
    public String getFormat()
    {
      if (SystemConfig.getConfig().getFormat() == 10) {
        return "RAW";
      } else {
        return "PKCS#8";
      }

    }

    public String getAlgorithm()
    {
      return "RSA";
    }

    /**
     * Encodes the key fields with ASNRSAPrivateKey into one c instance, then passes those bytes
     * with the algorithm identifier into a second structure, encodes that into a new c instance
     * and returns its bytes. Failures of type r or q become IllegalStateException.
     */
    public byte[] getEncoded()
    {
      if (SystemConfig.getConfig().getFormat() == 10) {
        throw new IllegalStateException("Cannot encode in RAW mode.");
      }
      try
      {
        c out = new c();
        ASNRSAPrivateKey asnRSAPrivateKeyStructure =
                new ASNRSAPrivateKey(
                        n(),
                        e(), d(), p(), q(), dP(), dQ(), qInv());

        asnRSAPrivateKeyStructure.encode(out);
        byte[] data = out.a();
        // rsaEncryption OID, no parameters
        a o = new a(
                new d("1.2.840.113549.1.1.1", null),
                data);
        out = new c();
        o.encode(out);
        return out.a();
      }
      catch (r e)
      {
        throw new IllegalStateException("Could not encode private key");
      }
      catch (q e)
      {
        throw new IllegalStateException("Could not encode private key");
      }
    }


  }

  /**
   * Library public key exposed through the JCA RSAPublicKey interface, with getModulus returning
   * n() and getPublicExponent returning e().
   */
  static class _RSAPublicKey extends RSAPublicKey
    implements java.security.interfaces.RSAPublicKey
  {

    protected _RSAPublicKey(BigInteger bigInteger, BigInteger exp)
    {
      super(bigInteger, exp);
    }

    protected _RSAPublicKey(java.security.interfaces.RSAPublicKey publicKey)
    {
      super(publicKey.getModulus(), publicKey.getPublicExponent());
    }

    protected _RSAPublicKey(RSAPublicKeySpec publicKeySpec)
    {
      super(publicKeySpec.getModulus(), publicKeySpec.getPublicExponent());
    }

    public BigInteger getModulus()
    {
      return n();
    }

    public BigInteger getPublicExponent()
    {
      return e();
    }

    /**
     * Reports X.509 unless the configured format is 10, in which case RAW is reported and
     * getEncoded throws.
     */
    public String getFormat()
    {
      if (SystemConfig.getConfig().getFormat() == 10) {
        return "RAW";
      } else {
        return "X.509";
      }
    }

    public String getAlgorithm()
    {
      return "RSA";
    }

    /**
     * Same two-stage encoding as the private key, with ASNRSAPublicKey holding only the modulus
     * and exponent and com.zalmerix.ecc.a.c.c building the outer structure.
     */
    public byte[] getEncoded()
    {
      if (SystemConfig.getConfig().getFormat() == 10) {
        throw new IllegalStateException("Cannot encode in RAW mode.");
      }
      try
      {
        c out = new c();
        ASNRSAPublicKey asnRSAPublicKeyStructure =
                new ASNRSAPublicKey(
                        n(),
                        e());
        asnRSAPublicKeyStructure.encode(out);
        byte[] data = out.a();
        // rsaEncryption OID, no parameters
        com.zalmerix.ecc.a.c.c o = new com.zalmerix.ecc.a.c.c(
                new d("1.2.840.113549.1.1.1", null),
                data);
        out = new c();
        o.encode(out);
        return out.a();
      }
      catch (r e)
      {
        throw new IllegalStateException("Could not encode public key");
      }
      catch (q e)
      {
        throw new IllegalStateException("Could not encode public key");
      }
    }
  }

}
