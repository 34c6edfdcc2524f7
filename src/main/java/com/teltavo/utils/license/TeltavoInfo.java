package com.teltavo.utils.license;

import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.misc.FlexlmPublicKey;

import java.security.PublicKey;

/**
 * Information about the vendor. Used to get license information from this vendor, from a license file.
 */
public class TeltavoInfo extends VendorInfo implements FlexlmConstants
{

  /**
   * Constructor.
   * 
   * @throws FlexlmException
   */
  public TeltavoInfo() throws FlexlmException
  {
    super();
  }

  /**
   * Returns the vendor name String.
   * 
   * @return the vendor name String.
   */
  public String getVendorName()
  {
    // This name is also passed into every public key built below, so changing it changes the key
    // identity as well as the reported vendor.
    return "TELTAVO";
  }

  /**
   * Returns the public encryption key for the vendor.
   * 
   * @param strength
   *          the desired encryption strength.
   * @return the desired encryption PublicKey, or null for an unsupported strength.
   */
  public PublicKey getPublicKey(int strength)
  {
    FlexlmPublicKey publicKey = null;
    // Only strengths 2, 3 and 4 have a key; any other value falls through and the method returns
    // null.
    switch (strength)
    {
      case 2:
        publicKey = new FlexlmPublicKey(getVendorName(), "43A953FB1E8FA6092F681307A7621F22");
        break;
      case 3:
        publicKey = new FlexlmPublicKey(getVendorName(), "44ACE92BFA3D64D56853ED558CBB4D4EDBFCB8FCB845");
        break;
      case 4:
        publicKey = new FlexlmPublicKey(getVendorName(), "4427EE098FDEF1A0D9B312BDDE9788D6749905DD6689FD279D42FE6AAA70D8");
        break;
    }
    return publicKey;
  }

  /**
   * Returns the vendor's encryption seeds.
   * 
   * @return two element int[] containing the encryption seeds.
   */
  public int[] getEncryptionSeeds()
  {
    return new int[]
    { 0, 0 };
  }

  /**
   * Returns the vendor's encryption vendor keys.
   * 
   * @return a 4 element int[] containing the vendor keys.
   */
  public int[] getVendorKeys()
  {
    return new int[]
    { 0, 0, 0, 0 };
  }

  /**
   * Returns the 2 element int[] containing the CRO keys.
   * 
   * @return the 2 element int[] containing the CRO keys.
   */
  public int[] getCroKeys()
  {
    return new int[]
    { 0, 0 };
  }

  /**
   * Returns the default encryption strength.
   * 
   * @return int, the default encryption strength.
   */
  public int getDefaultStrength()
  {
    // This must be one of the strengths handled in getPublicKey, or the default strength has no
    // key.
    return 4;
  }

}
