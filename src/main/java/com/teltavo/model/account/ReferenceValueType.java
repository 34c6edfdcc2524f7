/*
 * Names the four ways a portfolio's reference value can be measured, each with a display name and
 * a description.
 */
package com.teltavo.model.account;

public enum ReferenceValueType 
{
    NET_VALUE("Net Value", "Net Value of the Portfolio Holdings"),
    ABSOLUTE_VALUE("Absolute Value", "Absolute Value of the Portfolio Holdings"),
    LONG_VALUE("Long Value", "Long Value of the Portfolio Holdings"),
    SHORT_VALUE("Short Value", "Short Value of the Portfolio Holdings");
    
    private String name;
    private String description;
    
    ReferenceValueType(String name, String description)
    {
        this.name = name;
        this.description = description;
    }
    
    public static ReferenceValueType fromName(String name)
    {
        // Matching uses the display name, ignoring case, so "net value" gives NET_VALUE, while
        // "NET_VALUE" with its underscore matches nothing and returns null, as does a null
        // argument.
        for (ReferenceValueType t : ReferenceValueType.values())
            if (t.name.equalsIgnoreCase(name))
                return t;
        
        return null;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

}
