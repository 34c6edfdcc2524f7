/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.interfaces.ECPrivateKey), written from the callers in com.zalmerix.ecc.jcae.
 */
package com.zalmerix.ecc.interfaces;

/**
 * A private elliptic curve key inside the library.
 */
public interface ECPrivateKey
    extends ECKey
{
    /** @return the private value, unsigned big-endian */
    byte[] getExp();
}
