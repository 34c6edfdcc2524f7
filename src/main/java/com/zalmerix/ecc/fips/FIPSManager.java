package com.zalmerix.ecc.fips;

import com.zalmerix.ecc.fips.impl.a;
import com.zalmerix.ecc.fips.impl.b;
import com.zalmerix.ecc.fips.impl.c;

/** This class is the API to toggle and query the state of the FIPS mode.
 */
public class FIPSManager
{

  /** This is the singleton */
  private static FIPSManager instance = null;

  /** A reference to the underlying FIPS implementation delegate */
  private c impl = null;
  /** Track the state of the FIPS mode */
  private boolean fipsMode = false;

  /** Self test setting passed to the self test runner */
  private static int failSelfTest = 0;
  
  protected FIPSManager()
  {
    super();
  }

  /** Get the singleton instance
   * 
   * @return the singleton 
   */
  public static synchronized FIPSManager getInstance()
  {
    if (instance == null)
      instance = new FIPSManager();
    return instance;
  }

  /** Check to see if the request crypto operation can proceed. The answer depends on whether the FIPS mode is active.
   *
   * @return <code>true</code> when the crypto operation may proceed, otherwise the implementation decides.
   * @throws FIPSException if the implementation refuses the crypto operation while in FIPS mode.
   */
  public synchronized boolean requestCryptoOperation() throws FIPSException
  {
    // Outside FIPS mode every operation is allowed without consulting impl, which stays null until
    // activateFIPSMode runs.
    if (fipsMode)
      return impl.f();
    else
      return true;
  }

  /** Activates the FIPS mode, verifying the given JAR file and running the self tests.
   * The FIPS mode flag is set even if verification or the self tests fail.
   *
   * @param jarFile the JAR file to verify
   * @throws FIPSException if already in FIPS mode, the JAR file cannot be verified or the self tests fail
   */
  public synchronized void activateFIPSMode(String jarFile) throws FIPSException
  {
    // This guard stops a second activation from replacing the current impl; deactivateFIPSMode
    // must be called first.
    if (fipsMode)
      throw new FIPSException("Already in FIPS mode - deactivate first");
    impl = new c();

    try
    {
      impl.b();

      b verifier = new b();
      if (!verifier.b("com.zalmerix.ecc.scheme.ECDSA", jarFile))
      {
        impl.d();
        throw new FIPSException("Could not verify JAR file");
      }

      a selfChecker = new a(failSelfTest);
      if (!selfChecker.a())
      {
        impl.d();
        throw new FIPSException("Self tests failed");
      }

      impl.c();
    }
    finally
    {
      // This runs on every exit past the guard, including the verification and self-test failures
      // thrown above. After that, requestCryptoOperation defers to impl.
      fipsMode = true;
    }
  }

  /** Turns the FIPS mode off */
  public synchronized void deactivateFIPSMode()
  {
    fipsMode = false;
    // Until activateFIPSMode runs again, condTestFailed and runSelfTests have no impl to call, so
    // they must only be used after activation.
    impl = null;
  }

  /**
   * Reports a failed conditional test to the FIPS implementation.
   * 
   * @throws FIPSException
   */
  public void condTestFailed() throws FIPSException
  {
    impl.a();
  }

  /*
   * ------------------------------------------------------------------------ SELF TESTS
   * ------------------------------------------------------------------------
   */

  /**
   * Verifies the given JAR file and runs the self tests again on the current implementation.
   * The FIPS mode flag is set afterwards, even if verification or the self tests fail.
   */

  public synchronized void runSelfTests(String jarFile) throws FIPSException
  {
    // The flag is cleared while the tests run, so requestCryptoOperation allows operations without
    // impl until the finally block sets the flag again.
    fipsMode = false;
    try
    {
      impl.e();

      b verifier = new b();
      if (!verifier.b("com.zalmerix.ecc.scheme.ECDSA", jarFile))
      {
        impl.d();
        throw new FIPSException("Could not verify JAR file");
      }

      a selfChecker = new a(failSelfTest);
      if (!selfChecker.a())
      {
        impl.d();
        throw new FIPSException("Self tests failed");
      }

      impl.c();
    }
    finally
    {
      fipsMode = true;
    }
  }

  /** Return the state of the FIPS flag
   * 
   * @return <code>true</code> if the manager is in FIPS mode
   */
  public boolean isFIPSMode()
  {
    return fipsMode;
  }

}
