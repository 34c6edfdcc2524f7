/*
 * Stand-in for the missing internals of the bundled crypto library com.zalmerix.ecc
 * (com.zalmerix.ecc.fips.impl.b, the JAR verifier), written from its caller
 * com.zalmerix.ecc.fips.FIPSManager.
 */
package com.zalmerix.ecc.fips.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Verifies the library JAR: it must open as a JAR, every entry must pass the JAR signature check
 * (where the JAR is signed), and it must hold the named class with the same bytes as the class
 * this program runs.
 */
public class b
{
    /**
     * @param className the class that must be in the JAR, e.g. "com.zalmerix.ecc.scheme.ECDSA"
     * @param jarFile the path of the JAR file
     * @return <code>true</code> if the JAR verifies
     */
    public boolean b(String className, String jarFile)
    {
        if (className == null || jarFile == null)
            return false;
        String entryName = className.replace('.', '/') + ".class";
        try (JarFile jar = new JarFile(jarFile, true))
        {
            JarEntry entry = jar.getJarEntry(entryName);
            if (entry == null)
                return false;
            // Reading an entry to its end checks its signature; a tampered entry throws
            // SecurityException.
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();)
            {
                try (InputStream in = jar.getInputStream(entries.nextElement()))
                {
                    in.readAllBytes();
                }
            }
            byte[] inJar;
            try (InputStream in = jar.getInputStream(entry))
            {
                inJar = in.readAllBytes();
            }
            try (InputStream in = b.class.getClassLoader().getResourceAsStream(entryName))
            {
                return in != null && Arrays.equals(inJar, in.readAllBytes());
            }
        }
        catch (IOException | SecurityException e)
        {
            return false;
        }
    }
}
