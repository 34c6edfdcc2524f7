/*
 * Enumerates the asset return strategies, each carrying a display description that toString
 * returns and that the static lookups match against.
 */
package com.teltavo.timeseries.returns;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public enum AssetReturnStrategy {

    LEGACY_TOTAL_RETURN("Total Return (Legacy)"), 
    GROSS_RETURN("Gross Return"),     
    NET_OF_FRANKING_CREDIT_RETURN("Return Net of Franking Credits"),
    PRICE_RETURN("Price Return");
    
	private final String desc;
    
    private AssetReturnStrategy(String desc) {
        this.desc = desc;
    }
    
    @Override
    public String toString() {
        return desc;
    }
    
    /**
     * @return list of all asset return strategies
     */
    public static List<AssetReturnStrategy> getAssetReturnStrategies() {
    	// The list follows declaration order.
    	return Arrays.asList(AssetReturnStrategy.class.getEnumConstants());
    }

    /**
     * Lookup of known asset return strategies.
     * 
     * @param desc string representation
     * @return AssetReturnStrategy
     */
    public static AssetReturnStrategy getAssetReturnStrategy(String desc) {
    	for (final AssetReturnStrategy ars : AssetReturnStrategy.getAssetReturnStrategies()) {
    		// Matching is case-insensitive on the description, not the constant name: "price
    		// return" finds PRICE_RETURN, while "PRICE_RETURN" throws IllegalArgumentException.
    		if (ars.toString().equalsIgnoreCase(desc)) {
    			return ars;
    		}
    	}
    	throw new IllegalArgumentException("Cannot find [" + desc + "]");
    }

    public static Set<String> getAssetReturnStrategiesDescriptions() {
        // A linked set keeps declaration order for display.
        final Set<String> strategies = Sets.newLinkedHashSet();
        for(final AssetReturnStrategy assetReturnStrategy: AssetReturnStrategy.values()){
            strategies.add(assetReturnStrategy.toString());
        }
        return strategies;
    }
}
