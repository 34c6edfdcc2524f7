package com.teltavo.attribution.returnsbased;

import com.teltavo.analytics.Analytics;
import com.teltavo.model.task.PeriodEntityData;
import com.teltavo.model.task.PeriodEntityDataKey;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Computational information on an entity for a single period
 * 
 */
public class ReturnsPAEntityResults extends AbstractReturnsPAPeriodResults {
	
	/**
	 * Entity Period Data
	 */
	private final PeriodEntityData pEntityData;
	
	/**
	 * Allocation levels
	 */
	private final List<String> levels;

	/**
	 * Allocation effects
	 */
	private final Map<String, Double> allocationEffects = new HashMap<String, Double>();
	
	/**
	 * Constructor
	 * 
	 * @param entityName - name of entity
	 * @param periodDate - date of period
	 * @param portfolioWeight - entity's portfolio weight
	 * @param portfolioContributions - entity's portfolio contributions of return
	 * @param benchmarkWeight - entity's benchmark weight
	 * @param benchmarkContributions - entity's benchmark contributions of return
	 * @param allocationEffects - the allocation effects computed. Same count as the allocation levels.
	 * @param selectionEffect - the selection effect
	 * @param interactionEffect - the interaction effect
	 * @param levels - allocation levels used to compute allocation effects. Index matches to allocationEffects.
	 */
    public ReturnsPAEntityResults(String entityName, LocalDate periodDate, 
			double portfolioWeight, double portfolioContributions, 
			double benchmarkWeight, double benchmarkContributions, 
			Map<Integer, Double> allocationEffects, double selectionEffect, 
			double interactionEffect, List<String> levels) 
    {
    		super(portfolioWeight, portfolioContributions, benchmarkWeight, benchmarkContributions, selectionEffect, interactionEffect);
    		
    		// A read-only view of the caller's list; a null list throws here. Later changes the
    		// caller makes to that list still show through.
    		this.levels = Collections.<String> unmodifiableList(levels);
    		
    	    Map<String, Object> summaryData = new HashMap<String, Object>();
    	    summaryData.put("portfolioWeight", this.portfolioWeight);
    		summaryData.put("portfolioContributions", this.portfolioContributions);
    		summaryData.put("benchmarkWeight", this.benchmarkWeight);
    		summaryData.put("benchmarkContributions", this.benchmarkContributions);
    		summaryData.put("selectionEffect", this.selectionEffect );
    		summaryData.put("interactionEffect", this.interactionEffect);

    		// Effects are keyed by position in levels, so key 0 belongs to the first level. Levels
    		// with no entry are skipped, and keys beyond the last level are ignored. A null map
    		// leaves no allocation effects.
    		if(allocationEffects != null) {
        		int levelIndex = 0;
        		for(String lev : levels) {
        			Double alloc = allocationEffects.get(levelIndex);
        			if(alloc!=null) {
	        			this.allocationEffects.put(lev, alloc);
	        			// Stored under the level name, e.g. "allocationEffect-Sector". A repeated
	        			// level name keeps the last matching effect.
	        			summaryData.put("allocationEffect-" + lev, alloc);
        			}
        			levelIndex++;
        		}	
    		}
    		
    		pEntityData = new PeriodEntityData(new PeriodEntityDataKey(entityName, periodDate), summaryData);
	}

    /**
     * Return the allocation levels
     * @return
     */
	public List<String> getAllocationLevels() {
		return levels;
	}
	
	/**
	 * Allocation effects for each of the allocation levels
	 * 
	 * @return 
	 */
	public Map<String, Double> getAllocationEffects() {
		
		// Callers get a read-only view, not a copy.
		return Collections.unmodifiableMap(allocationEffects);
	}	
	
	@Override
	public double getTotalEffect() {
		// Total adds the allocation effects to selection and interaction, e.g. 0.001 + 0.002 +
		// (0.003 + 0.004) = 0.010.
		return interactionEffect + selectionEffect + Analytics.getSumOfElements(allocationEffects);
	}

	
	public PeriodEntityData getPeriodEntityData() {
		return pEntityData;
	}

}
