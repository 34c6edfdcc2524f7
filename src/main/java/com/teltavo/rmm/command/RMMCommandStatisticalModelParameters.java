package com.teltavo.rmm.command;

import com.google.common.collect.Multimap;

/**
 * This class contains the input parameters needed by the RMMCommand. Every field can be set manually simply by
 * calling setX() where X is the field below. Further, this class is designed to translate to/from a
 * string multimap.
 */
public class RMMCommandStatisticalModelParameters extends BaseRMMCommandParameters
{
    /**
     * Defaults to 0, not UNSET, so an unsupplied factor count reads as 0.
     */
    private int numberOfFactors;
    
    /**
     * fromStringMultimap fills the new instance; the cast assumes it returns that same instance.
     */
    public static RMMCommandStatisticalModelParameters getInstance( Multimap<String, String> map )
    {
        RMMCommandStatisticalModelParameters params = new RMMCommandStatisticalModelParameters();
        return (RMMCommandStatisticalModelParameters) params.fromStringMultimap( map, params );
    }

    public void setNumberOfFactors( int numberOfFactors )
    {
        this.numberOfFactors = numberOfFactors;
    }
    
    public int getNumberOfFactors()
    {
        return this.numberOfFactors;
    }

}
