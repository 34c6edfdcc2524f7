/*
 * Binds the names held by BaseContext to one date and resolves them through the data controller.
 * The base currency is looked up eagerly in the constructor, while prices, exchange rates and
 * descriptions are fetched on first use and then kept in fields. The named lookups first replace
 * ${key} placeholders with the context parameters, then query the controller at this date. The
 * risk model lookup also tries to convert the model into the context base currency; if the needed
 * classification data is missing or the conversion fails, it logs a warning and returns the model
 * unchanged.
 */
package com.teltavo.ati;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.ClassificationUtils;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.currency.CurrencyValue;
import com.teltavo.model.riskmodel.FactorAttribute;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.teltavo.model.riskmodel.FactorRiskModelUtils;
import com.google.common.base.Preconditions;

import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class AnalyticsContext extends BaseContext {
    private static final Logger LOG = Logger.getLogger(AnalyticsContext.class);
    private final LocalDate date;
    private final Currency baseCurrency;
    /**
     * These three fields stay null until their getter is first called, and that getter fills them.
     */
    private Attribute<CurrencyValue> prices;
    private CurrencyAttribute exchangeRates;
    private Attribute<String> assetDescriptions;

    /**
     * The super call runs first, so a null controller, currency code, price name or rate name
     * fails there, before the date check. An unknown currency code makes getCurrency return null,
     * and checkNotNull then throws.
     */
    public AnalyticsContext(IDataController controller, LocalDate date, String baseCurrency, String prices,
                            String exchangeRates, String assetDesc) {
        super(controller, baseCurrency, prices, exchangeRates, assetDesc);
        Preconditions.checkNotNull(date, "Date cannot be null");
        this.date = date;

        Preconditions.checkNotNull((this.baseCurrency = controller.getCurrency(baseCurrency)), 
            "Invalid base currency code: " + baseCurrency);
    }

    public LocalDate getDate() {
        return date;
    }
    
    public Currency getBaseCurrency() {
        return baseCurrency;
    }

    public Attribute<CurrencyValue> getPrices() {
        // If the lookup returns null, the field is set to null and checkNotNull throws, so the
        // next call tries the lookup again. The price, rate and description names are used as
        // given, without parameter substitution.
        if (this.prices == null) {
            Preconditions.checkNotNull(
                (this.prices = Attribute.cast(controller.getAttribute(pricesName, date), CurrencyValue.class)),
                    "Invalid base price attribute: " + pricesName);
        }
        return prices;
    }
    
    
    public Attribute<String> getAssetDescriptions()
    {
    	// Descriptions are optional: when no name was given, this returns null without asking the
    	// controller.
    	if(assetDescriptions == null && assetDescriptionsName != null)
    	{
    		assetDescriptions = Attribute.cast(controller.getAttribute(assetDescriptionsName, date), String.class);
            Preconditions.checkNotNull(assetDescriptions,
                    "Invalid asset description attribute: " + assetDescriptionsName);
    	}
    	return assetDescriptions;
    }

    public CurrencyAttribute getExchangeRates() {
        if (this.exchangeRates == null) {
            Preconditions.checkNotNull(
                (this.exchangeRates = controller.getCurrencyAttribute(exchangeRatesName, date)),
                "Invalid exchange rates attribute: " + exchangeRatesName);
        }
        return this.exchangeRates;
    }

    public Classification getClassification(String clsName, Set<Asset> restrictedSet) {
        // A null restrictedSet selects the two-argument overload; the set overload is called only
        // when a set is supplied.
        String classID = super.substituteParameters(clsName);
        Classification classification =
                restrictedSet == null ? this.controller.getClassification(classID, date) : this.controller
                        .getClassification(classID, date, restrictedSet);
        return classification;
    }

    public ClassificationScheme getClassificationScheme(String schemeName) {
        return this.controller.getClassificationScheme(super.substituteParameters(schemeName), date);
    }

    public FactorAttribute getFactorAttribute(String factorAtt) {
        return this.controller.getFactorAttribute(super.substituteParameters(factorAtt), date);
    }

    /**
     * Example: with parameter region=US, the name "${region}" resolves to frmID "US". A conversion
     * then looks for scheme "US.Common Factors" and node "US.Currency".
     */
    public FactorRiskModel getFactorRiskModel(String riskModelName, Set<Asset> restrictedSet) {    	
    	Preconditions.checkNotNull(riskModelName, "Risk model name cannot be null.");
        String frmID = super.substituteParameters(riskModelName);
        // restrictedSet is passed through unchanged, and it may be null.
        FactorRiskModel frm = controller.getFactorRiskModel(frmID, date, restrictedSet);
        
        // Do not attempt to change base currency if the risk model has the same base currency
        // as the user-specified one.
        if (frm != null && !baseCurrency.equals(frm.getBaseCurrency())) {
        	Currency frmCurr = frm.getBaseCurrency();
                	
        	// Get the currency factor scheme of the risk model
        	// The scheme should have ID:
        	// <risk model name>.Common Factors
        	String schemeID = frmID + ".Common Factors";
        	// The scheme is read at the risk model's own date, not at the context date.
        	ClassificationScheme commonFactorsScheme = controller.getClassificationScheme(schemeID, frm.getDate());
        	
        	// If we cannot get the common factors scheme, we cannot proceed with changing the base currency
        	if (commonFactorsScheme == null) {
        		LOG.warn("Could not find common factors scheme for factor risk model \"" + riskModelName + "\"");
        		return frm;
        	}
        	        	        	        	        	
        	// Get the currency factors classification node from the scheme
        	// This is the node with the name:
        	// <risk model name>.Currency
        	String currencyFactorsNodeID = frmID + ".Currency";
        	// The node is searched for by name, starting from the scheme root.
        	ClassificationNode currencyFactors = ClassificationUtils.getClassificationNodeByName(currencyFactorsNodeID, commonFactorsScheme.getRoot());
        	
        	// If we cannot get the currency factors, we cannot proceed with changing the base currency
        	if (currencyFactors == null) {
        		LOG.warn("Cannot change risk model currency from \"" + frmCurr + "\" to user-specified \"" + baseCurrency + "\" because currency factors could not be found.");
        		return frm;
        	}        	        	       
        	
        	// Only IllegalStateException is caught. In that case frm keeps the unconverted model,
        	// which is returned; any other exception propagates.
        	try {
        		frm = FactorRiskModelUtils.getNewBaseCurrencyFactorRiskModel(frm, baseCurrency, currencyFactors);
        		LOG.info("Changed risk model currency from \"" + frmCurr + "\" to user-specified \"" + baseCurrency + "\"");
        	} catch (IllegalStateException ex) {
        		LOG.warn("Cannot change risk model currency from \"" + frmCurr + "\" to user-specified \"" + baseCurrency + "\":" + ex.getMessage());
        	}
        }
        
        return frm;
    }

    public AbstractPortfolio getPortfolio(String portfolioName) {
        return this.controller.getPortfolio(super.substituteParameters(portfolioName), date);
    }

    public Attribute<?> getAttribute(String attributeName, Set<Asset> restrictedSet) {
        String attID = super.substituteParameters(attributeName);
        // As in getClassification, the set overload is used only when a set is given.
        return restrictedSet == null ? this.controller.getAttribute(attID, date) : this.controller.getAttribute(
                attID, date, restrictedSet);
    }
}
