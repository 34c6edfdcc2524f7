package com.teltavo.analytics;

/**
 * Various types of supported risk measures.
 *
 */
public enum RiskType
{
	/**
	 * Realized covariance matrix is used to compute variances/covariances of selected assets
	 */
    REALIZED_RISK("Realized Risk"),

    /**
     * Predicted risk model is used to compute variances/covariances of selected assets
     */
    PREDICTED_RISK("Predicted Risk"),
    
    /**
     * Bayesian covariance matrix is used to compute variances/covariances of selected assets
     */
    BAYESIAN_RISK("Bayesian Risk");

    private final String name;
    /**
     * Filled once on first use and then shared; every caller gets the same array instance.
     */
    private static String[] namesArray = null;

    RiskType(String name)
    {
        this.name = name;
    }

    /**
     * Accepts either the display name or the constant name, case-insensitively, e.g. "realized
     * risk" or "REALIZED_RISK". Unknown keys, null included, throw IllegalArgumentException.
     */
    public static RiskType fromName(String nameKey)
    {
        for (RiskType rt : RiskType.values())
        {
            if (rt.name.equalsIgnoreCase(nameKey) || rt.toString().equalsIgnoreCase(nameKey))
            {
                return rt;
            }
        }

        throw new IllegalArgumentException(nameKey + " not allowed for risk type");
    }

    /**
     * @return list of supported names
     */
    public static String[] names()
    {
        // The lock makes the array get filled only once when first calls overlap.
        synchronized (RiskType.class)
        {
            if (namesArray == null)
            {
                namesArray = new String[RiskType.values().length];
                int i = 0;
                for (RiskType rt : RiskType.values())
                {
                    namesArray[i++] = rt.name;
                }
            }
        }
        return namesArray;
    }

    /**
     * Uses the same matching as fromName but returns false instead of throwing; null gives false.
     */
    public static boolean isSupported(String key)
    {
    	for (RiskType rt : RiskType.values())
        {
            if (rt.name.equalsIgnoreCase(key) || rt.toString().equalsIgnoreCase(key))
            {
            	return true;
            }
        }
    	return false;
    }
    
    public String toName()
    {
        return name;
    }
}
