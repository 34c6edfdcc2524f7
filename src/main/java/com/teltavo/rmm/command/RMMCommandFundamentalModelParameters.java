/*
 * Holds the fundamental-model inputs: two lists of style-factor names and a list of lookback-day
 * counts. getInstance fills a new object from a string multimap through the inherited
 * fromStringMultimap and casts the result back. Each field stays null until its setter runs;
 * getters return an empty list for an unset field and an immutable copy otherwise, so callers can
 * never change the stored state.
 */
package com.teltavo.rmm.command;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.util.Collections;
import java.util.List;

/**
 * This class contains the input parameters needed by the RMMCommand. Every field can be set manually simply by
 * calling setX() where X is the field below. Further, this class is designed to translate to/from a
 * string multimap.
 */
public class RMMCommandFundamentalModelParameters extends BaseRMMCommandParameters
{
    
    private List<String> teltavoStyleFactors;
    private List<String> customStyleFactors;
    private List<Integer> numberOfCustomStyleFactorsLookbackDays;
    
    /**
     * The same object is both the target and the argument, so the cast holds only if
     * fromStringMultimap returns the object it was given.
     */
    public static RMMCommandFundamentalModelParameters getInstance( Multimap<String, String> map )
    {
        RMMCommandFundamentalModelParameters params = new RMMCommandFundamentalModelParameters();
        return (RMMCommandFundamentalModelParameters) params.fromStringMultimap( map, params );
    }
    
    public List<String> getTeltavoStyleFactors()
    {
        if ( this.teltavoStyleFactors == null )
        {
            return Collections.emptyList();
        }
        
        // Guava's copyOf rejects null elements, so a list stored with a null entry makes this
        // getter throw NullPointerException.
        return ImmutableList.copyOf( this.teltavoStyleFactors );
    }
    
    public void setTeltavoStyleFactors( List<String> teltavoStyleFactors )
    {
        // Copies the list, so later changes to the caller's list do not reach this object; Guava's
        // newArrayList throws NullPointerException for a null list.
        this.teltavoStyleFactors = Lists.newArrayList( teltavoStyleFactors );
    }
    
    public List<String> getCustomStyleFactors()
    {
        if ( this.customStyleFactors == null )
        {
            return Collections.emptyList();
        }
        
        return ImmutableList.copyOf( this.customStyleFactors );
    }
    
    public void setCustomStyleFactors( List<String> customStyleFactors )
    {
        this.customStyleFactors = Lists.newArrayList( customStyleFactors );
    }
    
    public List<Integer> getNumberOfCustomStyleFactorsLookbackDays()
    {
        if ( this.numberOfCustomStyleFactorsLookbackDays == null )
        {
            return Collections.emptyList();
        }
        
        return ImmutableList.copyOf( this.numberOfCustomStyleFactorsLookbackDays );
    }
    
    public void setNumberOfCustomStyleFactorsLookbackDays( List<Integer> numberOfCustomStyleFactorsLookbackDays )
    {
        this.numberOfCustomStyleFactorsLookbackDays = Lists.newArrayList( numberOfCustomStyleFactorsLookbackDays );
    }

    
}
