/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.jcae.GenericCipher), written from its subclass RSACipherSpi.
 */
package com.zalmerix.ecc.jcae;

import javax.crypto.CipherSpi;

/**
 * Base of the library's cipher SPIs.
 */
public abstract class GenericCipher
    extends CipherSpi
{
    /** The operation mode (Cipher.ENCRYPT_MODE, ...) given to the last init. */
    protected int i;
}
