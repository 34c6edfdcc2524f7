/*
 * Holds an initialization vector as JCA algorithm parameters and can wipe it. The IV arrives from
 * an IvParameterSpec, from an encoded form decoded through n, or as raw bytes under the "RAW"
 * format, and leaves through the matching getters; a null format selects the encoded path in both
 * directions. zeroize overwrites the stored bytes and sets a flag that finalize checks, so an IV
 * that was not wiped explicitly is wiped when the object is collected.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.a.d.n;
import com.zalmerix.ecc.a.d.q;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.util.Conversion;
import com.zalmerix.ecc.util.b;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;

public class IVParamsSpi
    extends AlgorithmParametersSpi
    implements Zeroizeable
{
    private byte[] iv;
    private boolean zeroized = false;

    public IVParamsSpi()
    {
    }

    public IVParamsSpi(byte[] iv)
    {
        this.iv = b.a(iv);
    }

    protected void engineInit(AlgorithmParameterSpec paramSpec)
        throws InvalidParameterSpecException
    {
        if (paramSpec instanceof IvParameterSpec) {
            this.iv = ((IvParameterSpec)paramSpec).getIV();
        }
        else {
            throw new InvalidParameterSpecException("Invalid parameter spec");
        }
    }

    protected void engineInit(byte[] params)
        throws IOException
    {
        try {
            n tmp = new n();
            tmp.decode(params);
            this.iv = tmp.a();
        }
        catch (q ep) {
            // A parse failure is reported as IOException, the only checked exception this method
            // declares.
            throw new IOException("ASN1ParsingException");
        }
    }

    protected void engineInit(byte[] params, String format)
        throws IOException
    {
        // Only null and "RAW" are accepted; any other format name, such as "ASN.1", throws.
        if (format != null && !format.equals("RAW")) {
            throw new IOException("Invalid format");
        }
        if (format != null) {
            this.iv = b.a(params);
        }
        else {
            engineInit(params);
        }
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
        throws InvalidParameterSpecException
    {
        // IvParameterSpec.isAssignableFrom(paramSpec) accepts IvParameterSpec or a subclass;
        // asking for AlgorithmParameterSpec.class fails, since that interface is not a subtype of
        // IvParameterSpec.
        if (paramSpec == null ||
            (ivSpecClass == null ? (ivSpecClass = classForName(
                "javax.crypto.spec.IvParameterSpec")) :
             ivSpecClass).isAssignableFrom(paramSpec)) {
            return new IvParameterSpec(this.iv);
        }
        throw new InvalidParameterSpecException("Invalid parameter spec");
    }

    protected byte[] engineGetEncoded()
        throws IOException
    {
        return new n(iv).encode();
    }

    protected byte[] engineGetEncoded(String format)
        throws IOException
    {
        // The same format rule as engineInit applies, so encoding and decoding accept the same
        // names.
        if (format != null && !format.equals("RAW")) {
            throw new IOException("Invalid format");
        }
        if (format != null) {
            return b.a(iv);
        }
        else {
            return engineGetEncoded();
        }
    }

    protected String engineToString()
    {
        return "IV: " + Conversion.OS2Hex(iv, 0);
    }

    public String toString() {
        return engineToString();
    }



    public boolean isZeroized()
    {
        return zeroized;
    }

    /**
     * Both zeroization queries report the same flag.
     */
    public boolean testZeroizationState()
    {
        return zeroized;
    }

    public boolean canReuse() {
        return false;
    }

    public void zeroize()
        throws FIPSException
    {
        // The stored array is overwritten in place rather than just dropped, then the object is
        // marked as zeroized.
        Arrays.fill(iv, (byte)0x00);
        zeroized = true;
    }

    protected void finalize()
        throws Throwable
    {
        super.finalize();
        // The flag prevents wiping a second time when zeroize was already called.
        if (!isZeroized()) {
            zeroize();
        }
    }

    /**
     * Loaded on the first engineGetParameterSpec call and reused afterwards.
     */
    private static Class ivSpecClass;
    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
