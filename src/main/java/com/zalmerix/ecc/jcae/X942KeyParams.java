/*
 * Holds ANS X9.42 Diffie-Hellman domain parameters, adding q, j, the generation seed and counter
 * to the p and g kept by DHKeyParams.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.fips.Zeroizeable;

import java.math.BigInteger;

public class X942KeyParams extends DHKeyParams
    implements Zeroizeable
{
    // Parameters for Diffie-Hellman agreement defined in ANS X9.42
    //
    private BigInteger q;
    
    /**
     * In X9.42, j is the cofactor, so (p - 1) = j * q.
     */
    private BigInteger j;

    /**
     * The seed and counter are the values recorded from parameter generation, which X9.42 uses to
     * validate the parameters.
     */
    private BigInteger seed;

    // Instance variable.
    //
    private int counter;
    private boolean zeroized = false;
    
    public X942KeyParams()
    {
        super();
    }

    public X942KeyParams(BigInteger p, final BigInteger g, final BigInteger q,
        final BigInteger j, final BigInteger seed, final int counter)
    {
        super(p, g);
        this.q = q;
        this.j = j;
        this.seed = seed;
        this.counter = counter;
    }

    public X942KeyParams(X942KeyParams src)
    {
        super(src);
        // BigInteger is immutable, so sharing the references does not let either object change the
        // other's values.
        this.q = src.getQ();
        this.j = src.getJ();
        this.seed = src.getSeed();
        this.counter = src.getCounter();
    }

    public BigInteger getQ()
    {
        return q;
    }

    public BigInteger getJ()
    {
        return j;
    }

    public BigInteger getSeed()
    {
        return seed;
    }

    public int getCounter()
    {
        return counter;
    }

    public String toString()
    {
        // Values are printed in hex, so q, j and seed must be non-null here.
        return super.toString() + " [Q: " + q.toString(16) + " J: " + 
            j.toString(16) + " Seed: " + seed.toString(16) + " Counter: " + counter + "]";
    }
}
