/*
 * Generates RSA key pairs by running the library's key-generation transform and turning its result
 * into keys built by the provider's RSA KeyFactory. The key size and random source set by
 * initialize are read on each generateKeyPair call, which re-initializes the transform every time.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.rsa.RSAPrivateKey;
import com.zalmerix.ecc.rsa.RSAPublicKey;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

public final class RSAKPGenSpi extends KeyPairGeneratorSpi
{

  /**
   * The key size, 2048 by default.
   */
  private int keySize;
  /**
   * The key factory.
   */
  KeyFactory keyFactory;
  /**
   * The random source.
   */
  private SecureRandom random;
  /**
   * The underlying keypair generator.
   */
  CryptoTransform transform;

  public RSAKPGenSpi() throws InstantiationException
  {
    keySize = 2048;
    try
    {
      // Both lookups happen once per instance; any failure, including a missing provider, becomes
      // InstantiationException.
      keyFactory = KeyFactory.getInstance("RSA", "Zalmerix");
      transform = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "RSAKEYGEN");
    }
    catch(Exception e)
    {
      throw new InstantiationException(e.getMessage());
    }
  }

  public KeyPair generateKeyPair()
  {
    if(random == null)
    {
      random = new SecureRandom();
    }
    // The transform gets the current key size as its only option, so a size changed by initialize
    // applies to the next pair.
    transform.init(5, new Object[] {
      new Integer(keySize)
    }, random);
    // The private key is read from index 0 and the public key from index 1; both go through specs
    // so the KeyFactory builds the returned keys.
    Object v[] = (Object[])transform.transformToObject(null, 0, 0, true);
    RSAPrivateKey rsaKey = (RSAPrivateKey)v[0];
    RSAPublicKey publicKey = (RSAPublicKey)v[1];
    RSAPrivateCrtKeySpec keySpec1 = new RSAPrivateCrtKeySpec(rsaKey.n(), rsaKey.e(), rsaKey.d(), rsaKey.p(), rsaKey.q(), rsaKey.dP(), rsaKey.dQ(), rsaKey.qInv());
    RSAPublicKeySpec keySpec2 = new RSAPublicKeySpec(publicKey.n(), publicKey.e());

    try {
      PrivateKey privateKey = keyFactory.generatePrivate(keySpec1);
      PublicKey publicKey1 = keyFactory.generatePublic(keySpec2);
      return new KeyPair(publicKey1, privateKey);
    }
    catch(InvalidKeySpecException ikse)
    {
      // A rejected spec is printed and null is returned in place of a pair.
      ikse.printStackTrace();
      return null;
    }

  }

  public void initialize(int keySize, SecureRandom random)
  {
    // Sizes below 512 bits are rejected; a null random is accepted and replaced by a default
    // SecureRandom at generation.
    if(keySize < 512)
    {
      throw new IllegalArgumentException("minimal size is 512");
    }
    else
    {
      this.keySize = keySize;
      this.random = random;
      return;
    }
  }

  public void initialize(AlgorithmParameterSpec paramSpec, SecureRandom random)
          throws InvalidAlgorithmParameterException
  {
    throw new InvalidAlgorithmParameterException("invalid method");
  }

}
