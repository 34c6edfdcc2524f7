/*
 * Compares two attributes and logs where they differ, without returning anything or stopping at
 * the first difference. Name, description, date, unit type, tags and asset count are each checked
 * in turn, and each mismatch is logged at info. The tag and asset set differences are handed to
 * LogUtils. Per-asset values are then compared and logged at debug, so they only appear when debug
 * logging is on.
 */
package com.teltavo.model.attribute;

import com.teltavo.model.LogUtils;
import com.teltavo.model.Tag;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.currency.CurrencyValue;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public final class AttributeLogUtils 
{
    private static final Logger LOG = Logger.getLogger(AttributeLogUtils.class);

    private static final String NAME_NOT_EQUAL = "names not equal: %s != %s";
    private static final String DESC_NOT_EQUAL = "descriptions not equal: %s != %s";
    private static final String DATE_NOT_EQUAL = "dates not equal: %s != %s";
    private static final String UNITTYPE_NOT_EQUAL = "unit types not equal: %s != %s";
    private static final String TAG_ONLY_IN_ONE_ATTRIBUTE = "tag only exists in %s attribute: %s";
    private static final String ASSETCOUNT_NOT_EQUAL = "asset count not equal: %d != %d";
    private static final String ASSET_ONLY_IN_ONE_ATTRIBUTE = "asset only exists in %s attribute: %s";
    private static final String ASSETVALUES_NOT_EQUAL_STRING = "asset values for %s not equal: %s != %s";
    private static final String ASSETVALUES_NOT_EQUAL_DOUBLE = "asset values for %s not equal: %f != %f";

    private AttributeLogUtils()
    {
    	
    }
    
    public static void logDifferences(Attribute<?> attribute1, Attribute<?> attribute2)
    {
        // Names are compared ignoring case, so "Price" and "PRICE" log nothing.
        if (!attribute1.getName().equalsIgnoreCase(attribute2.getName()))
        {
        	String msg=String.format(NAME_NOT_EQUAL, attribute1.getName(), attribute2.getName());
        	LOG.info(msg);
        }
        
        if (!attribute1.getDescription().equals(attribute2.getDescription()))
        {
        	String msg=String.format(DESC_NOT_EQUAL, attribute1.getDescription(), attribute2.getDescription());
        	LOG.info(msg);
        }

        if (!attribute1.getDate().equals(attribute2.getDate()))
        {
        	String msg=String.format(DATE_NOT_EQUAL, attribute1.getDate().toString(), attribute2.getDate().toString());
        	LOG.info(msg);
        }

        if (!attribute1.getUnitType().equals(attribute2.getUnitType()))
        {
        	String msg=String.format(UNITTYPE_NOT_EQUAL, attribute1.getUnitType().toString(), attribute2.getUnitType().toString());
        	LOG.info(msg);
        }

        // Tags are compared as objects first, and only on a mismatch are both reduced to name sets
        // for the detailed log.
        if (!attribute1.getTags().equals(attribute2.getTags()))
        {
            Set<String> tagNames1 = buildTagNamesSet(attribute1.getTags());
            Set<String> tagNames2 = buildTagNamesSet(attribute2.getTags());
            
            LogUtils.logDifferences(TAG_ONLY_IN_ONE_ATTRIBUTE, tagNames1, tagNames2);
        }

        if (attribute1.getAssetCount() != attribute2.getAssetCount())
        {
        	String msg=String.format(ASSETCOUNT_NOT_EQUAL, attribute1.getAssetCount(), attribute2.getAssetCount());
        	LOG.info(msg);
        }

        // The set difference is skipped when either attribute has no assets; in that case only the
        // count mismatch above is logged.
        if (attribute1.getAssetCount()!=0 && attribute2.getAssetCount()!=0 && !attribute1.getAssets().equals(attribute2.getAssets()))
            LogUtils.logDifferences(ASSET_ONLY_IN_ONE_ATTRIBUTE, attribute1.getAssets(), attribute2.getAssets());

        logDifferencesInAttributeData(attribute1, attribute2);
    }

    /**
     * Walks only attribute1's assets, so an asset that exists only in attribute2 never has its
     * value compared. The value type is chosen from attribute1's value. If attribute2 holds a
     * value of another type for the same asset, the cast throws ClassCastException.
     */
    private static void logDifferencesInAttributeData(Attribute<?> attribute1, Attribute<?> attribute2)
    {
    	for(Asset asset:attribute1.getAssets())
        {
    		// An absolute tolerance of 1e-14. For example 0.1+0.2 and 0.3 differ by about 5.6e-17
    		// and are treated as equal, while 1.0 and 1.0000000000001 differ by 1e-13 and are
    		// logged.
    		final double epsilon = 0.00000000000001;

    		Object aVal=attribute1.get(asset);
    		if(aVal instanceof Double)
    		{
    			double d1=(Double)attribute1.get(asset);
    			// A value missing from attribute2 is skipped, not reported as a difference.
    			if(attribute2.get(asset)==null)continue;
    			double d2=(Double)attribute2.get(asset);
    			if(Math.abs(d1-d2) > epsilon)
    			{
    				String msg = String.format(ASSETVALUES_NOT_EQUAL_DOUBLE,asset.getSymbol(),d1,d2);
    				LOG.debug(msg);
    			}
    		}
    		if(aVal instanceof String)
    		{
    			String s1=(String)attribute1.get(asset);
    			if(attribute2.get(asset)==null)continue;
    			String s2=(String)attribute2.get(asset);
    			if(!s1.equals(s2))
    			{
    				String msg = String.format(ASSETVALUES_NOT_EQUAL_STRING, asset.getSymbol(),s1,s2);
    				LOG.debug(msg);
    			}
    		}
    		if(aVal instanceof CurrencyValue)
    		{
    			CurrencyValue cv1=(CurrencyValue)attribute1.get(asset);
    			if(attribute2.get(asset)==null)continue;
    			CurrencyValue cv2=(CurrencyValue)attribute2.get(asset);
    			if(!cv1.equals(cv2))
    			{
    				// Each currency value is rendered as currency ID, a hyphen, then the amount,
    				// for example "USD-12.5".
    				String msg = String.format(ASSETVALUES_NOT_EQUAL_STRING, asset.getSymbol(),cv1.getCurrency().getID()+"-"+cv1.getValue(),cv2.getCurrency().getID()+"-"+cv2.getValue());
    				LOG.debug(msg);
    			}
    		}
        }
    }

    /**
     * Tags that share a name collapse into one entry here.
     */
    private static Set<String> buildTagNamesSet(Set<Tag> tags)
    {
        Set<String> tagNames = new HashSet<String>();
        
        for (Tag tag : tags)
            tagNames.add(tag.getName());
        
        return tagNames;
    }
}
