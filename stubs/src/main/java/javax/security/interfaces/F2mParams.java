/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc: its own
 * package javax.security.interfaces (not a JDK package), written from the callers in
 * com.zalmerix.ecc.jcae.
 */
package javax.security.interfaces;

/**
 * Parameters of a curve over a binary field.
 */
public interface F2mParams
    extends ECParams
{
}
