package com.teltavo.analytics;

/**
 * Scaling values of various types of risk measures. Some scaling mechanism can be applied
 * to risk values before they are returned.
 *
 */
public enum RiskScalingType
{
    
    /**
     * No scaling of the risk values.
     */
    CUMULATIVE("Cumulative"),
    
    /**
     * Annualized risk values are returned
     */
    ANNUALIZED("Annualized");

    private final String name;
    /**
     * Filled once on first use and then shared; every caller gets the same array instance.
     */
    private static String[] namesArray = null;

    RiskScalingType(String name)
    {
        this.name = name;
    }

    /**
     * Accepts either the display name or the constant name, case-insensitively, e.g. "annualized"
     * or "ANNUALIZED". Unknown keys, null included, throw IllegalArgumentException.
     */
    public static RiskScalingType fromName(String nameKey)
    {
        for (RiskScalingType rst : RiskScalingType.values())
        {
            if (rst.name.equalsIgnoreCase(nameKey) || rst.toString().equalsIgnoreCase(nameKey))
            {
                return rst;
            }
        }

        throw new IllegalArgumentException(nameKey + " not allowed for risk scaling");
    }

    /**
     * @return list of supported names
     */
    public static String[] names()
    {
        // The lock makes the array get filled only once when first calls overlap.
        synchronized (RiskScalingType.class)
        {
            if (namesArray == null)
            {
                namesArray = new String[RiskScalingType.values().length];
                int i = 0;
                for (RiskScalingType rt : RiskScalingType.values())
                {
                    // Holds display names, not constant names, in declaration order.
                    namesArray[i++] = rt.name;
                }
            }
        }
        return namesArray;
    }

    public String toName()
    {
        return name;
    }
}
