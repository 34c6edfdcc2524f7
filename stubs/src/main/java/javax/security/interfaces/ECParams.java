/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc: its own
 * package javax.security.interfaces (not a JDK package), written from the callers in
 * com.zalmerix.ecc.jcae.
 */
package javax.security.interfaces;

/**
 * Elliptic curve parameters as the library shows them to applications.
 */
public interface ECParams
{
    /** @return the x co-ordinate of the base point, unsigned big-endian */
    byte[] getGx();

    /** @return the y co-ordinate of the base point, unsigned big-endian */
    byte[] getGy();
}
