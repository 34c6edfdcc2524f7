/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.interfaces.ECKey), written from the callers in com.zalmerix.ecc.jcae.
 */
package com.zalmerix.ecc.interfaces;

import java.security.Key;

/**
 * An elliptic curve key inside the library.
 */
public interface ECKey
    extends Key
{
    ECParams getECParams();
}
