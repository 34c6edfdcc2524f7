/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc: its own
 * package javax.security.interfaces (not a JDK package), written from the callers in
 * com.zalmerix.ecc.jcae.
 */
package javax.security.interfaces;

import java.security.PrivateKey;

/**
 * A private elliptic curve key with its curve parameters.
 */
public interface ECPrivateKey
    extends PrivateKey
{
    ECParams getParams();
}
