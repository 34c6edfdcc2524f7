/*
 * Serves a time-series evaluation one period at a time over an IDataController, holding the
 * current period and its start date so callers ask for data by name alone. startPeriod must run
 * first: it sets currentDate to the period's previous trading day and prefetches the needed
 * attributes for both ends of the period. Single-date lookups query currentDate; when nothing is
 * found and rollForwardDays is non-zero, they retry on the latest available date in the window
 * from currentDate minus rollForwardDays up to currentDate. endPeriod clears the date and the
 * per-period asset cache, and composite-asset expansion is passed to a CompositeAssetExpander
 * built on the same data controller.
 */
package com.teltavo.timeseries;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datacontroller.util.CompositeAssetExpander;
import com.teltavo.event.EventFactory;
import com.teltavo.event.EventHandler;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.asset.CompositeAsset;
import com.teltavo.model.asset.ICompositeAssetExpander;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.currency.Converter;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.metadata.AttributeTimeSeriesMetadata;
import com.teltavo.model.riskmodel.FactorAttribute;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.teltavo.model.riskmodel.FactorRiskModelUtils;
import com.teltavo.timeseries.returns.AssetReturnCalculator;
import com.teltavo.timeseries.returns.ReturnsAnalytics;
import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * A DataController that is simply a wrapper for an IDataController
 * All the methods simply call the corresponding IDataController method with the current date.
 * The responsibility of the TimeSeriesDataController is to adjust all the demand dates based
 * on the period being evaluated.
 */
public class TimeSeriesDataController implements ICompositeAssetExpander {
	
	private static final Logger LOG = Logger.getLogger(TimeSeriesDataController.class);
	private static final String FOR = " for "; // used in output
	/**
	 * Maps each required attribute name to its DataElementType; startPeriod rebuilds it and keeps
	 * only types listed in DataElementType.ATTRIBUTE_TYPES.
	 */
	private final Map<String,DataElementType> attributeDET;
    private final int rollForwardDays;          // the number of days to roll forward to find data
    /**
     * Built lazily by getAsset and keyed by symbol; null between endPeriod and the first getAsset
     * call of the next period.
     */
    private Map<String,Asset> periodAssets;     // assets found during this period
    private final IDataController dc;
    private final ICompositeAssetExpander compositeExpander;
    /**
     * Start date of the period being evaluated; every single-date lookup here uses it, and
     * endPeriod sets it to null.
     */
    private LocalDate currentDate;
    /**
     * Unlike currentDate, endPeriod leaves this set, so getCurrentPeriod still returns the last
     * period after it ends.
     */
    private SinglePeriod currentPeriod;
    /**
     * Either this or eventFactory may be null; roll-forward events are broadcast only when both
     * are set.
     */
    private final EventHandler<Void> eventHandler;
    private final EventFactory<Void> eventFactory;
    
    public TimeSeriesDataController(IDataController dc, int dataRollforwardDays, EventFactory<Void> eventFactory, EventHandler<Void> eventHandler) {
        this.dc = dc;
        this.attributeDET = new HashMap<>();
        this.eventFactory = eventFactory;
        this.eventHandler = eventHandler;
        
        // The expander reads from the same data controller as this wrapper, so expansions and
        // lookups see the same source.
        compositeExpander = new CompositeAssetExpander(this.dc);
        
        this.rollForwardDays = dataRollforwardDays;
    }
    
    /**
     * With no event factory or handler, roll-forward substitutions are only logged.
     */
    public TimeSeriesDataController(IDataController dc, int dataRollforwardDays) {
    	this(dc, dataRollforwardDays, null, null);
    }

    public void checkData(TimeSeriesPeriodData data) {
    }
    
    public EventHandler<Void> getEventHandler() {
    	return eventHandler;
    }
    
    public EventFactory<Void> getEventFacory() {
    	return eventFactory;
    }
    
    /**
     * Calls must be paired with endPeriod; the prefetched attributes are only logged here, not
     * stored, and lookups later go back to the data controller.
     */
    public void startPeriod(SinglePeriod sp, Set<DataElementInfo> requiredData) {
        LOG.info("Starting period: " + sp.getPreviousTradingDay() + " to " + sp.getLastTradingDayOfPeriod());
        currentPeriod = sp;
        currentDate = sp.getPreviousTradingDay();
        
        // initialize to hold onto the attribute DETs
        attributeDET.clear();
        for (DataElementInfo di : requiredData) {
        	// Non-attribute elements such as portfolios are logged but not added to the map, so
        	// they are not prefetched.
        	if (DataElementType.ATTRIBUTE_TYPES.contains(di.getType())) {
        		attributeDET.put(di.getName(), di.getType());
        	}
        	LOG.debug("Need " + di);
        }
        
        // prefetch the required attributes for both ends of the period
        Set<String> attNames = new HashSet<String>(attributeDET.keySet());
        Set<Attribute<?>> atts = dc.getAttributes(attNames, this.currentDate);
        for(Attribute<?> att:atts) {
           LOG.debug("Prefetched " + att.getName()+ "/" + att.getDate() + "/" + att.size());
        }
        // Second prefetch at the far end of the period, matching the end date that
        // getFactorPeriodReturn later reads.
        atts = dc.getAttributes(attNames, this.currentPeriod.getLastTradingDayOfPeriod());
        for(Attribute<?> att:atts) {
        	LOG.debug("Prefetched " + att.getName() + "/" + att.getDate() + "/" + att.size());
        }
    }
        
    /**
     * Returns whatever the data controller gives, including null when the attribute is absent; the
     * one-argument overload turns null into an exception.
     */
    public CurrencyAttribute getCurrencyAttribute(String name, LocalDate date) {
        CurrencyAttribute cattr = dc.getCurrencyAttribute(name, date);
        if (cattr == null) {
            return null;
        }
        return cattr;
    }

    /**
     * Leaves currentPeriod set; any lookup that uses currentDate needs a new startPeriod first.
     */
    public void endPeriod(SinglePeriod sp) {
        LOG.info("Ending period: " + sp.getPreviousTradingDay() + " to " + sp.getLastTradingDayOfPeriod());
        currentDate = null;
        periodAssets = null;
    }
    
    /**
     * Returns null for a symbol not valid on currentDate; if two assets share a symbol, the later
     * one in the set replaces the earlier.
     */
    public Asset getAsset(String assetID) {     
        if (periodAssets == null) {
            // get all asset for current date
            periodAssets = new HashMap<String,Asset>();
            // A start and end of the same day asks for the assets valid on that single date.
            for (Asset a : dc.getAssetSet(currentDate, currentDate)) {
                periodAssets.put(a.getSymbol(), a);
            }
        }
        return periodAssets.get(assetID);
    }
    
    /**
     * With rollForwardDays 5, a miss on currentDate leads to a search of currentDate minus 5 days
     * through currentDate, and the attribute on the latest date found is returned, so its getDate
     * may differ from currentDate.
     */
    public Attribute<?> getAttribute(String attrID, Set<Asset> restrictSet) {
        LOG.debug("get Attribute " + attrID + FOR + currentDate);
        // The name is matched case-insensitively and is reserved, because the cash benchmark is
        // built in memory and not read from the data source.
        if (attrID.equalsIgnoreCase("Cash")) {
            throw new IllegalArgumentException("Call getBenchmarkAttribute method instead");
        }
        Attribute<?> a = getAttribute(attrID, currentDate, restrictSet);
        // Zero disables the fallback; a miss then returns null straight away.
        if (a == null && rollForwardDays != 0) {
            // attempt to look back for data.
            LocalDate lookBackDay = currentDate.minusDays(rollForwardDays);
            SortedSet<LocalDate> dates = dc.getAttributeDates(attrID, lookBackDay, currentDate);
            if (!dates.isEmpty()) {
                // look for the attribute on the latest date
                    a = getAttribute(attrID, dates.last(), restrictSet);
                    if (a != null) {
                        LOG.debug(String.format("Using %s for attribute %s instead of %s", a.getDate(), attrID, currentDate));
                    }
            }
        }
        return a;        
    }
        
    public SortedSet<LocalDate> getAttributeDates(String attrId, LocalDate startDate, LocalDate endDate) {
    	return dc.getAttributeDates(attrId, startDate, endDate);
    }
    
    /**
     * For "Cash" the currency must be non-null, since its ID names the single cash asset; other
     * names are resolved by EntityRollForward within the rollForwardDays window.
     */
    public Attribute<?> getBenchmarkAttribute(String bmID, AssetReturnCalculator calc, Currency currency) {
    	if (bmID.equalsIgnoreCase("Cash")) {
    		LOG.debug(String.format("Creating cash benchmark attribute %s for date %s and currency %s", bmID, currentDate, currency.getID()));
    		// Builds a one-entry attribute dated currentDate that gives the base-currency cash
    		// asset the value 1.0.
    		Attribute<Double> cashbm = Attribute.getDoubleInstance(bmID, "cash benchmark with base currency", currentDate, UnitType.NUMBER);
    		Asset p = AssetFactory.getCashAsset(Converter.getCurrencyAssetID(currency));
    		cashbm.put(p, 1.0);
    		return cashbm;
    	}
        Attribute<?> bm = EntityRollForward.getBenchmark(dc, bmID, currentDate, this.rollForwardDays, calc, currency);
        // calc is checked only when a different date was substituted, so a null calc passes when
        // the benchmark is found on currentDate.
        if (bm != null && !bm.getDate().equals(currentDate)) {
        	Preconditions.checkNotNull(calc, "AssetReturnCalculator cannot be null");
            String msg = String.format("ROLL FORWARD: Using %s for benchmark %s instead of %s", bm.getDate(), bm.getName(), currentDate);
            LOG.info(msg);
            if (eventHandler != null && eventFactory != null) {
            	eventHandler.broadcastEvent(eventFactory.getGeneralInfoEvent(null, msg));
            }
        }
        return bm;
    }
    
    /**
     * Plain lookup on the given date with no fallback; the other lookups use it for both the first
     * try and the retry.
     */
    public Attribute<?> getAttribute(String attrID, LocalDate dt, Set<Asset> restrictSet) {
        Attribute<?> att = null;
        
        att = dc.getAttribute(attrID, dt, restrictSet);
        if (att != null) {
            LOG.debug("got Attribute (from datasource) " + attrID + FOR + dt);
        } else {
            LOG.debug("Attribute " + attrID + " not found on " + dt);
        }
        return att;
    }

    /**
     * EntityRollForward does the date search; this method only reports when the returned
     * portfolio's date is not currentDate.
     */
    public AbstractPortfolio getPortfolio(String folioID, AssetReturnCalculator calc) {
        LOG.debug("get Portfolio " + folioID);
   
        AbstractPortfolio folio = EntityRollForward.getPortfolio(dc, folioID, currentDate, this.rollForwardDays, calc);
        if (folio != null && !folio.getDate().equals(currentDate)) {
            String msg = String.format("ROLL FORWARD: Using %s for portfolio %s instead of %s", folio.getDate(), folio.getName(), currentDate);
            LOG.info(msg);
            if (eventHandler != null && eventFactory != null) {
            	eventHandler.broadcastEvent(eventFactory.getGeneralInfoEvent(null, msg));
            }
        }
        
        LOG.debug("got Portfolio (from datasource) " + folioID);
        return folio;
    }
    
    /**
     * Same fallback rule as getAttribute: only a null result with non-zero rollForwardDays
     * searches earlier dates, and only the latest one is tried.
     */
    public Classification getClassification(String clsID, Set<Asset> restrictSet) {
        LOG.debug("get Classification " + clsID + FOR + currentDate);
        Classification cls = dc.getClassification(clsID, currentDate, restrictSet);
        
        if (cls == null && this.rollForwardDays != 0) {
            // attempt to look back for data.
            LocalDate lookBackDay = this.currentDate.minusDays(this.rollForwardDays);
            SortedSet<LocalDate> dates = dc.getClassificationDates(clsID, lookBackDay, this.currentDate);
            if (!dates.isEmpty()) {
                // look for the classification on the latest date
                cls = dc.getClassification(clsID, dates.last(), restrictSet);
                if (cls != null) {
                    LOG.debug(String.format("Using %s for classification %s instead of %s", cls.getDate(), clsID, this.currentDate));
                }
            }
        } else {
            LOG.debug("got Classification (from datasource) " + clsID);
        }
        return cls;
    }

    /**
     * Schemes take no restrict set; the fallback searches scheme dates over the same window.
     */
    public ClassificationScheme getClassificationScheme(String schemeID){
        LOG.debug("get ClassificationScheme " + schemeID + FOR + currentDate);
        ClassificationScheme scheme = dc.getClassificationScheme(schemeID, currentDate);
        
        if (scheme == null && this.rollForwardDays != 0) {
            // attempt to look back for data.
            LocalDate lookBackDay = this.currentDate.minusDays(this.rollForwardDays);
            SortedSet<LocalDate> dates = dc.getClassificationSchemeDates(schemeID, lookBackDay, this.currentDate);
            if (!dates.isEmpty()) {
                // look for the classification scheme on the latest date
                scheme = dc.getClassificationScheme(schemeID, dates.last());
                if (scheme != null) {
                    LOG.debug(String.format("Using %s for classification scheme %s instead of %s", scheme.getDate(), schemeID, this.currentDate));
                }
            }
        } else {
            LOG.debug("got ClassificationScheme (from datasource) " + schemeID);
        }
        return scheme;
    }
    
    /**
     * Uses the same look-back window as the other lookups, searched through
     * getFactorAttributeDates.
     */
    public FactorAttribute getFactorAttribute(String name) {
        LOG.debug("get FactorAttribute " + name + FOR + currentDate);
        FactorAttribute fatt = dc.getFactorAttribute(name, currentDate);
        
        if (fatt == null && this.rollForwardDays != 0) {
            // attempt to look back for data.
            LocalDate lookBackDay = this.currentDate.minusDays(this.rollForwardDays);
            SortedSet<LocalDate> dates = dc.getFactorAttributeDates(name, lookBackDay, this.currentDate);
            if (!dates.isEmpty()) {
                // look for the factor attribute on the latest date
                fatt = dc.getFactorAttribute(name, dates.last());
                if (fatt != null) {
                    LOG.debug(String.format("Using %s for factor attribute %s instead of %s", fatt.getDate(), name, this.currentDate));
                }
            }
        } else {
            LOG.debug("got FactorAttribute (from datasource) " + name);
        }
        return fatt;
    }
    
    /**
     * A substituted date is logged at info level here, not debug, so risk-model substitutions show
     * in normal logs.
     */
    public FactorRiskModel getFactorRiskModel(String frmID, Set<Asset> restrictSet) {
        LOG.debug("get FactorRiskModel " + frmID + FOR + currentDate);
        FactorRiskModel frm = dc.getFactorRiskModel(frmID, currentDate, restrictSet);
        if (frm == null && this.rollForwardDays != 0) {
            // attempt to look back for data.
            LocalDate lookBackDay = this.currentDate.minusDays(this.rollForwardDays);
            SortedSet<LocalDate> dates = dc.getFactorRiskModelDates(frmID, lookBackDay,  this.currentDate);
            if (!dates.isEmpty()) {
                // look for the factor risk model on the latest date
                frm = dc.getFactorRiskModel(frmID, dates.last(), restrictSet);
                if (frm != null) {
                    LOG.info(String.format("Using %s for risk model %s instead of %s", frm.getDate(), frmID, this.currentDate));
                }
            }
        }
        LOG.debug("got FactorRiskModel (from datasource) " + frmID + FOR + currentDate);
        return frm;
    }
    
    /**
     * Expects a scheme named riskmodelName plus ".Common Factors" whose root may hold a child
     * named riskmodelName plus ".Currency"; throws if the scheme is missing even after the
     * look-back, and returns null only when the model itself is missing.
     */
    public FactorRiskModel getFactorRiskModel(String riskmodelName, boolean multiCurrency, Currency baseCurrency, Set<Asset> restrictSet) {
        FactorRiskModel factorRiskModel = getFactorRiskModel(riskmodelName, restrictSet);
        if (factorRiskModel == null) {
            return null;
        }
        String name = riskmodelName + ".Common Factors";
        ClassificationScheme mainFactorCls = getClassificationScheme(name);
        ClassificationNode currencyNode = null;
        if (mainFactorCls == null) {
            throw new IllegalArgumentException("Classification Scheme with name " + name + " on " + currentDate + " not found!");
        } else {
            for (ClassificationNode node : mainFactorCls.getRoot().getChildren() ) {
                // Matched case-insensitively; if no child matches, currencyNode stays null and no
                // currency factors are stripped.
                if ((riskmodelName + ".Currency").equalsIgnoreCase(node.getName())) {
                    currencyNode = node;
                    break;
                }
            }
        }
        // Multi-currency keeps the model's base currency and drops every currency factor;
        // single-currency instead rebases the model when its base currency differs, so
        // baseCurrency must be non-null on that path.
        if (multiCurrency) {
            if (currencyNode != null) {
                //need to exclude currency and currency cash from factor risk model
                Set<String> currencyFactorNames = new HashSet<String>(); 
                for (ClassificationNode factor : currencyNode.getChildren()) {
                    currencyFactorNames.add(factor.getName());
                }
                factorRiskModel = FactorRiskModelUtils.stripFactors(factorRiskModel, currencyFactorNames);
            }
        } else {
            //check if we need to fix the base currency factors
            if (!baseCurrency.equals(factorRiskModel.getBaseCurrency())) {
                factorRiskModel = FactorRiskModelUtils.getNewBaseCurrencyFactorRiskModel(factorRiskModel, baseCurrency, currencyNode);
            } 
        }
       return factorRiskModel;
    }
        
    /**
     * Builds factor returns over the current period from the cumulative-return factor attribute on
     * currentDate and on the last trading day; neither date uses the look-back, and either one
     * missing logs an error and returns null.
     */
    public FactorAttribute getFactorPeriodReturn(FactorRiskModel frm, Currency baseCurrency) {
        FactorAttribute fret = null;
        
        //return nothing for statistical risk model
        if (frm.getTags().contains(Tag.STATISTICAL_MODEL)) {
            return fret;
        }
        
        String name = frm.getName() + ".Cumulative Returns";
        LocalDate end = currentPeriod.getLastTradingDayOfPeriod();
        FactorAttribute fattEnd = dc.getFactorAttribute(name, end); 
        FactorAttribute fattStart = dc.getFactorAttribute(name, currentDate); 
        //expect risk model scheme in date and name
        ClassificationScheme factorScheme = dc.getClassificationScheme(frm.getName() + ".Common Factors", currentDate);
        
        if (fattEnd == null) {
            LOG.error(String.format("no FactorAttribute %s for factor cumulative returns on %s", name, end));
        } else if (fattStart == null) {
            LOG.error(String.format("no FactorAttribute %s for factor cumulative returns on %s", name, currentDate));
        } else {
            //need to exclude currency and cash from factor period return
            Set<String> currencyFactors = new HashSet<String>();
            if (factorScheme != null) {
                Iterator<ClassificationNode> it = factorScheme.getRoot().getChildren().iterator();
                while (it.hasNext()) {
                    ClassificationNode fType = it.next();
                    if (fType.getName().equals(frm.getName() + ".Currency")) {
                        for (ClassificationNode currencyFactor : fType.getChildren()) {
                            currencyFactors.add(currencyFactor.getName());
                        }
                    }
                }
            }
            // The base currency is passed as the model name, a dot and the currency's ID, which
            // must name a factor in the cumulative returns.
            fret = com.teltavo.model.currency.Converter.calculateFactorReturnsNew(frm.getName() + "." + "Factor Period Return", 
                    fattStart, fattEnd, frm.getName() + "." + baseCurrency.getID(), currencyFactors);
            LOG.debug(String.format("created ClassificationNode %s for factor cumulative returns", fret.getName()));
        }
        return fret;
    }

    /**
     * Unlike the two-argument form, a missing attribute raises DataException, so callers never get
     * null.
     */
    public CurrencyAttribute getCurrencyAttribute(String name) {
        LOG.debug("get CurrencyAttribute " + name + FOR + this.currentDate);
        CurrencyAttribute ca = getCurrencyAttribute(name, currentDate);
        if (ca == null) {
        	throw new DataException("Null Currency attribute " + name);
        }
        LOG.debug("got CurrencyAttribute (from datasource) " + ca.getName() + "/" + ": " + ca.size() + " currencies");
       return ca;
    }
    
    public Currency getCurrency(String isoCode) {
        return dc.getCurrency(isoCode);
    }
    
    /**
     * Adds asset to asset cache for current period.
     */
    public void addAsset(Asset a) {
        // Expects getAsset to have built the cache earlier in the period, since the cache is null
        // until then.
        periodAssets.put(a.getSymbol(), a);
    }
    
    public SinglePeriod getCurrentPeriod() {
        return this.currentPeriod;
    }
    
    public IDataController getDataController() {
        return dc;
    }
    
    /**
     * Passes this controller itself, so the risk-free returns are read for the current period
     * through its lookups.
     */
    public CurrencyAttribute getRiskFreeRatePeriodReturns () {            
        return ReturnsAnalytics.getRiskFreeRatePeriodReturns(this, "Risk-Free Return");
    }

	@Override
	public Attribute<Double> getExpandedAttribute(Attribute<Double> src) {
		return this.compositeExpander.getExpandedAttribute(src);
	}

	@Override
	public Attribute<Double> getExpandedCompositionAttribute(CompositeAsset asset, LocalDate date) {
		return this.compositeExpander.getExpandedCompositionAttribute(asset, date);
	}
    
	/**
	 * Compounds daily returns from the named "returns" time series over every calendar day after
	 * the previous trading day through the last trading day. Days with no value are skipped; daily
	 * returns 0.01 and 0.02 give 1.01 × 1.02 − 1 = 0.0302.
	 */
	public Double getUserReturns(String attributeName, SinglePeriod sp) {
		
		// Returns null when no such time series exists.
		AttributeTimeSeriesMetadata<Double> returns = AttributeTimeSeriesMetadata.cast(dc.getAttributeTimeSeriesMetadata("returns", attributeName), Double.class);
		if (returns == null)
			return null;
		
		LocalDate d = sp.getPreviousTradingDay().plusDays(1);
		Double userRet = null;
		while (!d.isAfter(sp.getLastTradingDayOfPeriod())) {
			Double dayRet = returns.getValue(d);
			if (dayRet != null) {
				// The first value found starts the product at 1 + dayRet, so userRet stays null
				// until at least one day has data.
				userRet = userRet == null ? 1 + dayRet : userRet * (1 + dayRet);
			}
			d = d.plusDays(1);
		}
		
		// Null when no day in the period had a value, which keeps it distinct from a true zero
		// return.
		return userRet == null ? null : (userRet - 1);
	}
}
