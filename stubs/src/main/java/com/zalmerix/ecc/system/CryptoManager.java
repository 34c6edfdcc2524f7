/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.system.CryptoManager), written from the callers in com.zalmerix.ecc.jcae.
 */
package com.zalmerix.ecc.system;

import com.zalmerix.ecc.scheme.ECDSA;
import com.zalmerix.ecc.scheme.ECKeyGen;
import com.zalmerix.ecc.scheme.HMAC;
import com.zalmerix.ecc.scheme.RSA;
import com.zalmerix.ecc.scheme.RSAKeyFactory;
import com.zalmerix.ecc.scheme.RSAKeyGen;
import com.zalmerix.ecc.scheme.RSAPSS;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Makes the library's engines by type and name. The EC engines use a private BouncyCastle
 * provider instance, which is not registered with java.security.Security.
 */
public final class CryptoManager
{
    private static final Provider BOUNCY_CASTLE = new BouncyCastleProvider();

    private CryptoManager()
    {
    }

    /**
     * @param type the engine type, e.g. CryptoTransform.TYPE
     * @param name the engine name: "ECDSA", "KEYGEN" (EC keys), "HMAC", "RSA", "RSAKEYGEN",
     *        "RSAKEYFAC" or "RSAPSS"
     * @return a new engine
     * @throws IllegalArgumentException if there is no such engine of that type
     */
    public static Object getInstance(Class type, String name)
    {
        Object engine;
        if ("ECDSA".equals(name))
            engine = new ECDSA();
        else if ("KEYGEN".equals(name))
            engine = new ECKeyGen();
        else if ("HMAC".equals(name))
            engine = new HMAC();
        else if ("RSA".equals(name))
            engine = new RSA();
        else if ("RSAKEYGEN".equals(name))
            engine = new RSAKeyGen();
        else if ("RSAKEYFAC".equals(name))
            engine = new RSAKeyFactory();
        else if ("RSAPSS".equals(name))
            engine = new RSAPSS();
        else
            engine = null;
        if (!type.isInstance(engine))
            throw new IllegalArgumentException("no engine " + name + " of type " + type.getName());
        return engine;
    }

    /** @return the BouncyCastle provider the EC engines use */
    public static Provider bouncyCastle()
    {
        return BOUNCY_CASTLE;
    }
}
