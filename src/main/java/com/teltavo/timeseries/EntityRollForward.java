package com.teltavo.timeseries;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.UnitType;
import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.account.CurrencyBasedPortfolio;
import com.teltavo.model.account.ShareBasedPortfolio;
import com.teltavo.model.account.WeightBasedPortfolio;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyValue;
import com.teltavo.timeseries.returns.AssetReturnCalculator;
import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.SortedSet;

import org.joda.time.LocalDate;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public final class EntityRollForward {
	
	private EntityRollForward(){}

    /**
     * This method returns the attribute for a given bmID as-of the date given. If it is not defined for this
     * date, the latest earlier version within rollForwardLimit days is taken and the corporate actions
     * between that version's date and the given date are applied to it.
     * 
     * If rollForwardLimit is 0, no roll forward is performed.
     * If rollForwardLimit is negative, there is no limit on how far back the earlier version may be.
     * 
     * @param <T>
     * @param dc
     * @param bmID
     * @param date
     * @param rollForwardLimit
     * @param calc
     * @param currency can be null, used for {@code CurrencyValue}
     * 
     * @return the rolled forwarded attribute
     */
    @SuppressWarnings("unchecked")
    public static <T> Attribute<T> getBenchmark(IDataController dc, String bmID, LocalDate date, int rollForwardLimit, AssetReturnCalculator calc, Currency currency){
        
        Attribute<T> bm = (Attribute<T>) dc.getAttribute(bmID, date);
        // An attribute found on the exact date is returned unchanged. Roll forward runs only when
        // none exists and the limit is not 0.
        if(bm == null && rollForwardLimit != 0){
            Preconditions.checkNotNull(calc,"AssetReturnCalculator cannot be null");
            // A null lower bound searches without limit. A limit of 5 searches from five calendar
            // days before date.
            LocalDate lookBackDate = rollForwardLimit > 0? date.minusDays(rollForwardLimit) : null;
            SortedSet<LocalDate> dates = dc.getAttributeDates(bmID, lookBackDate, date);
            // If no earlier version is found, null is returned.
            if(!dates.isEmpty()){
                // The latest date found is used both to fetch the version and as the start of the
                // corporate actions window.
                bm = (Attribute<T>) dc.getAttribute(bmID, dates.last());
                // The requested date is passed first, then the older version's date; currency may
                // be null.
                Map<Asset,T> rfbm = calc.applyCorporateActions(bm, date, dates.last(), currency);
                // The rebuilt attribute keeps the older version's date and tags, not the requested
                // date.
                bm = constructBenchmarkAttribute(rfbm, bm);
            }
        }
        
        return bm;
    }
    
    /**
     * This method returns the portfolio for a given folioID as-of the date given. If it is not defined for this
     * date, the latest earlier version within rollForwardLimit days is taken and the corporate actions
     * between that version's date and the given date are applied to it.
     * 
     * If rollForwardLimit is 0, no roll forward is performed.
     * If rollForwardLimit is negative, there is no limit on how far back the earlier version may be.
     * 
     * @param dc
     * @param folioID
     * @param date
     * @param rollForwardLimit
     * @param calc
     * 
     * @return the rolled forwarded portfolio
     */
    public static AbstractPortfolio getPortfolio(IDataController dc, String folioID, LocalDate date, int rollForwardLimit, AssetReturnCalculator calc){
        
        AbstractPortfolio folio = dc.getPortfolio(folioID, date);
        if(folio == null && rollForwardLimit != 0){
            Preconditions.checkNotNull(calc,"AssetReturnCalculator cannot be null");
            LocalDate lookBackDate = rollForwardLimit > 0? date.minusDays(rollForwardLimit) : null;
            SortedSet<LocalDate> dates = dc.getPortfolioDates(folioID, lookBackDate, date);
            if(!dates.isEmpty()){
                folio = dc.getPortfolio(folioID, dates.last());
                CurrencyValue specificRefValue = folio.getSpecificReferenceValue();
                // The currency comes from the specific reference value, and is null when there is
                // none.
                Currency currency = specificRefValue != null? specificRefValue.getCurrency() : null;
                Map<Asset,?> rfHold = calc.applyCorporateActions(folio.getHoldings(), date, dates.last(), currency);
                // The rebuilt portfolio keeps the older version's date, name and tags.
                folio = constructPortfolio(rfHold, folio);
            }
        }
        return folio;
    }
    
    @SuppressWarnings("unchecked")
    private static <T> Attribute<T> constructBenchmarkAttribute(Map<Asset,T> newholdings, Attribute<T> benchmark){
        
        Attribute<T> retAttr = null;
        // Only SHARES, NUMBER and CURRENCY are handled; any other unit type leaves retAttr null
        // and ends in a NullPointerException.
        if(benchmark.getUnitType().equals(UnitType.SHARES)){
            retAttr = (Attribute<T>) Attribute.getDoubleInstance(benchmark.getName(), benchmark.getDescription(), benchmark.getDate(), UnitType.SHARES);
        } else if (benchmark.getUnitType().equals(UnitType.NUMBER)){
            retAttr = (Attribute<T>) Attribute.getDoubleInstance(benchmark.getName(), benchmark.getDescription(), benchmark.getDate(), UnitType.NUMBER);
        } else if(benchmark.getUnitType().equals(UnitType.CURRENCY)){
            retAttr = (Attribute<T>) Attribute.getCurrencyValueInstance(benchmark.getName(), benchmark.getDescription(), benchmark.getDate(), UnitType.CURRENCY);
        }
        retAttr.setTags(benchmark.getTags());
        // The values come only from the rolled holdings; nothing from the old attribute is kept
        // except its metadata.
        retAttr.putAll(newholdings);
        return retAttr;
    }
    
    @SuppressWarnings("unchecked")
    private static AbstractPortfolio constructPortfolio(Map<Asset,?> newholdings, AbstractPortfolio folio){
        AbstractPortfolio retFolio = null;
        if(folio.getUnitType().equals(UnitType.SHARES)){
            ShareBasedPortfolio newfolio = new ShareBasedPortfolio(folio.getName(), folio.getDescription(), folio.getDate(), folio.getTags());
            for(Asset s : newholdings.keySet())
                newfolio.addAsset(s,(Double)newholdings.get(s));
            retFolio = newfolio;
            // The reference value type is carried over for share and currency portfolios, but not
            // for weight-based ones.
            retFolio.setReferenceValueType(folio.getReferenceValueType());
        } 
        else if(folio.getUnitType().equals(UnitType.NUMBER)){
            WeightBasedPortfolio newfolio = new WeightBasedPortfolio(folio.getName(), folio.getDescription(), folio.getDate(), folio.getTags());
            for(Asset s : newholdings.keySet())
                newfolio.addAsset(s,(Double)newholdings.get(s));
            retFolio = newfolio;
        }else if(folio.getUnitType().equals(UnitType.CURRENCY)){
            CurrencyBasedPortfolio newfolio = new CurrencyBasedPortfolio(folio.getName(), folio.getDescription(), folio.getDate(), folio.getTags());
            for(Map.Entry<Asset,?> entry : newholdings.entrySet()){
                CurrencyValue cv = (CurrencyValue) entry.getValue();
                // Each value must be a CurrencyValue; its currency and amount are split into
                // separate arguments.
                newfolio.addAsset(entry.getKey(), cv.getCurrency(), cv.getValue());
            }
            retFolio = newfolio;
            retFolio.setReferenceValueType(folio.getReferenceValueType());
        }
        // The specific reference value is carried over for every supported unit type.
        retFolio.setSpecificReferenceValue(folio.getSpecificReferenceValue());
        return retFolio;
    }
}
