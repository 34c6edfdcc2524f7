/*
 * Adapts the library's RSA CryptoTransform to the JCE Cipher SPI. All input for one RSA operation
 * is buffered and processed at doFinal. initKey reads the mode and padding names only when
 * engineInit runs, so engineSetMode and engineSetPadding must be called before it. initKey picks
 * the scheme name and its options from the key type, direction and padding, stores them in params,
 * initializes the transform and sizes the buffer from the transform's input size. Update calls
 * append to that buffer without output, and each doFinal transforms the buffer, re-initializes the
 * transform with the same params and empties the buffer, so the cipher can be reused without
 * another init.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.rsa.RSAPrivateKey;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.util.b;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public final class RSACipherSpi extends GenericCipher {

  /**
   * Obtained from CryptoManager at construction; checkInitialized treats a getMode() of 0 on it as
   * not initialized.
   */
  private CryptoTransform transform;
  /**
   * Three slots handed to transform.init: the library key object at index 0, the scheme name at 1
   * and its options at 2, all filled by initKey and reused on every re-init after doFinal.
   */
  private Object params[];
  /**
   * May be null after engineInit when the caller passes no generator; getRandom then creates a
   * default SecureRandom on first use.
   */
  private SecureRandom random;
  /**
   * Stored already normalized, with ECB turned into PKCS1 and SHA1 into SHA-1; initKey places it
   * first in the default option array.
   */
  private String modeName = "ECB";
  private String paddingName = "PKCS1";
  /**
   * Holds the input collected since the last doFinal; its length is the transform's inputSize
   * after init, so it caps the bytes one operation can take, and bufferOffset counts the bytes
   * filled.
   */
  private byte[] buffer;
  private int bufferOffset;
  /**
   * Direction after WRAP_MODE and UNWRAP_MODE are folded into ENCRYPT_MODE and DECRYPT_MODE.
   */
  private int cipherType;
  /**
   * Value passed to transform.init: 3 when the folded direction is encryption, 4 otherwise.
   */
  private int transformMode;

  public RSACipherSpi() {
    transform = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "RSA");
    params = new Object[3];
  }

  private SecureRandom getRandom() {
    if(random == null) {
      random = new SecureRandom();
    }
    return random;
  }

  /**
   * Appends the final chunk, if any, and transforms the whole buffer. Example: with a 20-byte
   * buffer already holding 10 bytes, len 5 is copied and 15 bytes are transformed, while len 15
   * throws IllegalBlockSizeException before anything is copied.
   */
  protected final byte[] engineDoFinal(byte[] input, int pos, int len) throws IllegalBlockSizeException, BadPaddingException {
    checkInitialized();
    if(input != null) {
      if(len > buffer.length - bufferOffset) {
        throw new IllegalBlockSizeException("too big.");
      }
      System.arraycopy(input, pos, buffer, bufferOffset, len);
      bufferOffset = bufferOffset + len;
    }

    byte[] result;
    try {
      result = transform.transform(buffer, 0, bufferOffset, true);
      // Re-initializing with the stored params and zeroing the offset returns the cipher to its
      // freshly initialized state for the next operation with the same key and scheme.
      transform.init(transformMode, params, getRandom());
      bufferOffset = 0;
    }
    catch(RuntimeException e) {
      bufferOffset = bufferOffset - len;
      throw new BadPaddingException(e.getMessage());
    }
    return result;
  }

  /**
   * Same flow as the array-returning doFinal, but the result goes into output at offset and the
   * byte count from the transform is returned.
   */
  protected final int engineDoFinal(byte[] input, int pos, int len, byte[] output, int offset) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
    checkInitialized();
    if(input != null) {
      if(input == output) {
        input = b.a(input);
      }
      if(len > buffer.length - bufferOffset) {
        throw new IllegalBlockSizeException("too big.");
      }
      // The space check runs before the copy, so a ShortBufferException leaves buffer and offset
      // unchanged and the caller can retry with a larger array.
      if(output.length - offset < transform.outputSize(bufferOffset + len, true)) {
        throw new ShortBufferException();
      }
      System.arraycopy(input, pos, buffer, bufferOffset, len);
      bufferOffset = bufferOffset + len;
    }

    int result = 0;
    try {
      result = transform.transform(buffer, 0, bufferOffset, output, offset, true);
      transform.init(transformMode, params, getRandom());
      bufferOffset = 0;
    }
    catch(RuntimeException e) {
      bufferOffset = bufferOffset - len;
      throw new BadPaddingException(e.getMessage());
    }
    return result;

  }

  /**
   * Reports the free space left in the buffer rather than a fixed block size, and 0 before the
   * first init; a 20-byte buffer holding 5 bytes gives 15.
   */
  protected final int engineGetBlockSize() {
    return buffer == null ? 0 : buffer.length - bufferOffset;
  }

  protected final byte[] engineGetIV() {
    return null;
  }

  /**
   * Key size is the modulus bit length, so a 2048-bit modulus gives 2048; only CRT private keys
   * and RSA public keys are accepted.
   */
  protected final int engineGetKeySize(Key key) throws InvalidKeyException {
    if(key instanceof RSAPrivateCrtKey) {
      return ((RSAPrivateCrtKey)key).getModulus().bitLength();
    }
    else if(key instanceof java.security.interfaces.RSAPublicKey) {
      return ((java.security.interfaces.RSAPublicKey)key).getModulus().bitLength();
    }
    else {
      throw new InvalidKeyException("Invalid RSA key.");
    }
  }

  /**
   * Asks the transform for the output size of everything buffered plus pos more input bytes.
   */
  protected final int engineGetOutputSize(int pos) {
    return transform.outputSize(bufferOffset + pos, true);
  }

  protected final AlgorithmParameters engineGetParameters() {
    return null;
  }

  /**
   * Delegates with a null parameter spec, turning InvalidAlgorithmParameterException into
   * IllegalArgumentException because this overload cannot declare it.
   */
  protected final void engineInit(int type, Key key, SecureRandom random) throws InvalidKeyException {
    try
    {
      engineInit(type, key, (AlgorithmParameterSpec)null, random);
    }
    catch(InvalidAlgorithmParameterException e)
    {
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  /**
   * The AlgorithmParameters are ignored; initialization follows the key-and-random overload.
   */
  protected final void engineInit(int transformType, Key key, AlgorithmParameters params, SecureRandom rng) throws InvalidKeyException, InvalidAlgorithmParameterException {
    engineInit(transformType, key, rng);
  }

  /**
   * The parameter spec is not read; only the key type is checked. Private keys must be CRT keys,
   * so a plain RSA private key is rejected here.
   */
  protected final void engineInit(int transformType, Key key, AlgorithmParameterSpec params, SecureRandom rng) throws InvalidKeyException, InvalidAlgorithmParameterException {
    if(!(key instanceof RSAPrivateCrtKey) && !(key instanceof java.security.interfaces.RSAPublicKey)) {
      throw new InvalidKeyException("wrong key.");
    }
    // Stored before initKey because initKey hands getRandom() to transform.init.
    this.random = rng;
    initKey(transformType, key);
  }

  /**
   * Accepts PKCS1, ECB, RAW and the listed digest names in any case; the name reaches the
   * transform only at the next init, through the option array built for non-PKCS1 padding.
   */
  protected final void engineSetMode(String modeName) throws NoSuchAlgorithmException {
    if(!modeName.equalsIgnoreCase("PKCS1") && !modeName.equalsIgnoreCase("ECB") && !modeName.equalsIgnoreCase("MD2") && !modeName.equalsIgnoreCase("MD5") && !modeName.equalsIgnoreCase("SHA-1") && !modeName.equalsIgnoreCase("SHA1") && !modeName.equalsIgnoreCase("SHA-224") && !modeName.equalsIgnoreCase("SHA224") && !modeName.equalsIgnoreCase("SHA-256") && !modeName.equalsIgnoreCase("SHA256") && !modeName.equalsIgnoreCase("SHA-384") && !modeName.equalsIgnoreCase("SHA384") && !modeName.equalsIgnoreCase("SHA-512") && !modeName.equalsIgnoreCase("SHA512") && !modeName.equalsIgnoreCase("RAW")) {
      throw new NoSuchAlgorithmException(new StringBuffer().append("mode not supported: ").append(modeName).toString());
    }
    if(modeName.equalsIgnoreCase("ECB")) {
      modeName = "PKCS1";
    }
    if(modeName.equalsIgnoreCase("SHA1")) {
      modeName = "SHA-1";
    }
    this.modeName = modeName;
  }

  /**
   * Accepts PKCS1, PKCS1Padding, OAEP and NOPADDING in any case, folding PKCS1Padding into PKCS1.
   * initKey compares case-insensitively and sends any name other than PKCS1 or OAEP, including
   * NOPADDING, to RawExpRsa.
   */
  protected final void engineSetPadding(String padding) throws NoSuchPaddingException {
    if(!padding.equalsIgnoreCase("PKCS1") && !padding.equalsIgnoreCase("PKCS1Padding") && !padding.equalsIgnoreCase("OAEP") && !padding.equalsIgnoreCase("NOPADDING")) {
      throw new NoSuchPaddingException(new StringBuffer().append("padding not supported: ").append(padding).toString());
    }
    if(padding.equalsIgnoreCase("PKCS1Padding")) {
      padding = "PKCS1";
    }
    paddingName = padding;
  }

  /**
   * Only buffers and returns null, since RSA output appears at doFinal. Calls with len 0, null
   * input or a range past the end of input are ignored, while overflowing the buffer throws
   * IllegalArgumentException.
   */
  protected final byte[] engineUpdate(byte[] input, int pos, int len) {
    checkInitialized();
    if(len > 0 && input != null && input.length - pos >= len) {
      if(len > buffer.length - bufferOffset) {
        throw new IllegalArgumentException("too big.");
      }
      System.arraycopy(input, pos, buffer, bufferOffset, len);
      bufferOffset = bufferOffset + len;
    }
    return null;
  }

  /**
   * Writes nothing into output and returns 0, since all data waits for doFinal.
   */
  protected final int engineUpdate(byte[] input, int pos, int len, byte[] output, int offset) throws ShortBufferException {
    engineUpdate(input, pos, len);
    return 0;
  }

  private void checkInitialized() {
    if(transform.getMode() == 0) {
      throw new IllegalStateException("not initialized.");
    }
  }

  /**
   * Builds the transform parameters from key type, direction and padding, then initializes the
   * transform and allocates a buffer of its input size.
   */
  private void initKey(int type, Key key) throws InvalidKeyException {
    this.i = type;
    cipherType = type;
    if(cipherType == Cipher.WRAP_MODE) {
      cipherType = Cipher.ENCRYPT_MODE;
    }
    else if(cipherType == Cipher.UNWRAP_MODE) {
      cipherType = Cipher.DECRYPT_MODE;
    }
    transformMode = cipherType == Cipher.ENCRYPT_MODE ? 3 : 4;
    // Default options pair the mode name with MGF1 and stay for OAEP and raw padding; the PKCS1
    // branches overwrite index 2 with a single Boolean.
    params[2] = ((new Object[] {
      modeName, "MGF1"
    }));

    if(key instanceof RSAPrivateCrtKey) {
      // For PKCS1 the Boolean is TRUE for private-key decryption and public-key encryption, and
      // FALSE for private-key encryption and public-key decryption.
      if(cipherType == Cipher.DECRYPT_MODE) {
        if(paddingName.equalsIgnoreCase("PKCS1")) {
          params[1] = ("EME-PKCS1-v1_5-Decode");
          params[2] = ((new Object[] {
            Boolean.TRUE
          }));
        }
        else if(paddingName.equalsIgnoreCase("OAEP")) {
          params[1] = ("EME-OAEP-Decode");
        }
        else {
          params[1] = ("RawExpRsa");
        }
      }
      else {
        if(paddingName.equalsIgnoreCase("PKCS1")) {
          params[1] = ("EME-PKCS1-v1_5-Encode");
          params[2] = ((new Object[] {
            Boolean.FALSE
          }));
        }
        else if(paddingName.equalsIgnoreCase("OAEP")) {
          params[1] = ("EME-OAEP-Encode");
        }
        else {
          params[1] = ("RawExpRsa");
        }
      }
      RSAPrivateCrtKey crtkey = (RSAPrivateCrtKey)key;
      // The JCA CRT key is copied field by field into the library's own RSAPrivateKey, so the
      // transform only sees library key types.
      params[0] = ((new RSAPrivateKey(crtkey.getModulus(), crtkey.getPublicExponent(), crtkey.getPrivateExponent(), crtkey.getPrimeP(), crtkey.getPrimeQ(), crtkey.getPrimeExponentP(), crtkey.getPrimeExponentQ(), crtkey.getCrtCoefficient())));
    }
    else if(key instanceof java.security.interfaces.RSAPublicKey) {
      if(cipherType == Cipher.ENCRYPT_MODE) {
        if(paddingName.equalsIgnoreCase("PKCS1")) {
          params[1] = ("EME-PKCS1-v1_5-Encode");
          params[2] = ((new Object[] {
            Boolean.TRUE
          }));
        }
        else if(paddingName.equalsIgnoreCase("OAEP")) {
          params[1] = ("EME-OAEP-Encode");
        }
        else {
          params[1] = ("RawExpRsa");
        }
      }
      else {
        if(paddingName.equalsIgnoreCase("PKCS1")) {
          params[1] = ("EME-PKCS1-v1_5-Decode");
          params[2] = ((new Object[] {
            Boolean.FALSE
          }));
        }
        else if(paddingName.equalsIgnoreCase("OAEP")) {
          params[1] = ("EME-OAEP-Decode");
        }
        else {
          params[1] = ("RawExpRsa");
        }
      }
      java.security.interfaces.RSAPublicKey pubkey = (java.security.interfaces.RSAPublicKey)key;
      params[0] = ((new com.zalmerix.ecc.rsa.RSAPublicKey(pubkey.getModulus(), pubkey.getPublicExponent())));
    }
    try
    {
      // Runtime failures while initializing the transform surface as InvalidKeyException.
      transform.init(transformMode, params, getRandom());
    }
    catch(RuntimeException e)
    {
      throw new InvalidKeyException(e.getMessage());
    }
    int inputSize = transform.inputSize();
    // A non-positive input size is rejected as too small a key, so an allocated buffer always has
    // at least one byte.
    if(inputSize <= 0) {
      throw new InvalidKeyException("key too small");
    }
    buffer = new byte[inputSize];
    bufferOffset = 0;
  }
}
