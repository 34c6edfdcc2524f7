package com.teltavo.dataaccess.dto;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Base class for DTO (Data Transfer Objects).  Primary implemented for the
 * benefit of a readable toString().
 *
 */
public class BaseDTO implements Serializable {

    /**
     * Using the most readable version of toString, with field names and 
     * values written out at separate lines.  This makes it easier for
     * direct visual inspection.
     */
    @Override
    public String toString() {
        // Reflection picks up every field, including those declared in subclasses. New DTO fields
        // therefore appear in the output without overriding this.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
}
