/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.interfaces.ECParams), written from the callers in com.zalmerix.ecc.jcae.
 */
package com.zalmerix.ecc.interfaces;

import java.security.spec.ECParameterSpec;

/**
 * Elliptic curve domain parameters inside the library.
 */
public interface ECParams
{
    /** @return the curve name, or null if the curve has none */
    String getCurveName();

    /** @return the same parameters as JDK parameters (prime or binary field) */
    ECParameterSpec toECParameterSpec();
}
