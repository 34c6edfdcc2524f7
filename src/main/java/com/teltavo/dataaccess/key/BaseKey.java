package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Common base for keys. It supplies only toString, not equality.
 */
public class BaseKey
{
    // you pick a hard-coded, randomly chosen, non-zero, odd number
    // ideally different for each class
    protected static final int SEVENTEEN = 17;
    
    protected static final int THIRTYSEVEN = 37;
    
    @Override
    public String toString() {
    	// Reflection lists every field, subclass fields included, one per line.
    	return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
}
