/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.interfaces.ECPublicKey), written from the callers in com.zalmerix.ecc.jcae.
 */
package com.zalmerix.ecc.interfaces;

import com.zalmerix.ecc.spec.PointSpec;

/**
 * A public elliptic curve key inside the library.
 */
public interface ECPublicKey
    extends ECKey
{
    PointSpec getPoint();
}
