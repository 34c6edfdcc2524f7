/*
 * Declares the lookup and eviction contract for a cache of model objects: assets, attributes,
 * accounts, portfolios, classifications and their schemes, currencies, factor risk models and
 * factor attributes, countries, and report data. Each getter takes a CacheKey or symbols, plus a
 * closure typed to exactly the value it returns. Each eviction passes an EvictionClosure. Only the
 * signatures are fixed here, so when a closure runs is up to the implementing class.
 */
package com.teltavo.datacontroller.internal.cache;

import com.teltavo.datacontroller.cache.CacheKey;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.EvictionClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveSetClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveSetWithRestrictSetClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveSortedSetClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveWithRestrictSetClosure;
import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.account.Account;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.country.Country;
import com.teltavo.model.country.CountryAttribute;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.report.RAReportData;
import com.teltavo.model.riskmodel.FactorAttribute;
import com.teltavo.model.riskmodel.FactorRiskModel;

import java.util.Set;
import java.util.SortedSet;

import javax.annotation.Nullable;

import org.joda.time.LocalDate;

/**
 * Lookups take a CacheKey and a closure from the caller. Evictions come in several forms per model
 * type: by object, by internal symbol, by internal symbol and base date, or by a set, each with an
 * EvictionClosure.
 */
public interface IModelObjectCache {
    /**
     * Unlike every eviction method below, clearing takes no closure, so callers get no per-type
     * hook for it.
     */
    void clearCache();

    /**
     * The closure is parameterised with Asset, so the only value it can hand back is the type this
     * getter returns.
     */
    Asset getAsset(CacheKey wantedKey, RetrieveClosure<Asset> retrieveClosure);

    /**
     * Takes no key; the whole set is obtained through the closure.
     */
    SortedSet<Asset> getAssetSet(RetrieveSortedSetClosure<Asset> retrieveClosure);

    /**
     * Assets are evicted by object, by internal symbol or by set; none of these forms takes a base
     * date, unlike the portfolio and classification forms.
     */
    void evictAsset(Asset wantedAsset, EvictionClosure evictionClosure);

    void evictAsset(String internalSymbol, EvictionClosure evictionClosure);

    /**
     * The wildcard lets a caller pass a set declared with an Asset subtype, which a plain
     * Set<Asset> parameter would reject.
     */
    void evictAssets(Set<? extends Asset> wantedAssets, EvictionClosure evictionClosure);

    /**
     * The unbounded Attribute<?> result hides the attribute's value type, so a caller must know or
     * check it before using the value.
     */
    Attribute<?> getAttribute(CacheKey wantedKey, RetrieveClosure<Attribute<?>> retrieveClosure);

    /**
     * This form also restricts the lookup to the given assets.
     */
    Attribute<?> getAttribute(CacheKey wantedKey, Set<Asset> assets, RetrieveWithRestrictSetClosure<Attribute<?>> retrieveClosure);

    /**
     * Bulk lookup for several internal symbols on one base date, restricted to the given assets.
     */
    Set<Attribute<?>> getAttributes(Set<String> internalSymbols, LocalDate baseDate, Set<Asset> assets,
            RetrieveSetWithRestrictSetClosure<Attribute<?>> retrieveClosure);

    /**
     * This is the unrestricted twin of the bulk lookup above. It takes a RetrieveSetClosure rather
     * than a RetrieveSetWithRestrictSetClosure, so one closure object cannot serve both forms.
     */
    Set<Attribute<?>> getAttributes(Set<String> internalSymbols, LocalDate baseDate,
            RetrieveSetClosure<Attribute<?>> retrieveClosure);

    /**
     * Attributes are the only type here that can also be evicted directly by CacheKey.
     */
    void evictAttribute(CacheKey attributeCacheKey, EvictionClosure evictionClosure);

    void evictAttribute(Attribute<?> attribute, EvictionClosure evictionClosure);

    void evictAttributes(Set<? extends Attribute<?>> wantedAttributes, EvictionClosure evictionClosure);

    void evictAttribute(String internalSymbol, EvictionClosure evictionClosure);

    /**
     * Accounts have a single lookup form, with no asset restriction.
     */
    Account getAccount(CacheKey wantedKey, RetrieveClosure<Account> retrieveClosure);

    void evictAccount(Account wantedAccount, EvictionClosure evictionClosure);

    void evictAccounts(Set<? extends Account> wantedAccounts, EvictionClosure evictionClosure);

    void evictAccount(String internalSymbol, EvictionClosure evictionClosure);

    /**
     * Portfolios have no asset-restricted lookup, unlike attributes, classifications and factor
     * risk models.
     */
    AbstractPortfolio getPortfolio(CacheKey wantedKey, RetrieveClosure<AbstractPortfolio> retrieveClosure);

    void evictPortfolio(AbstractPortfolio wantedPortfolio, EvictionClosure evictionClosure);

    /**
     * Evicting one portfolio by symbol requires a base date. The plural form further down takes
     * the symbol alone.
     */
    void evictPortfolio(String internalSymbol, LocalDate baseDate, EvictionClosure evictionClosure);

    void evictPortfolios(Set<? extends AbstractPortfolio> wantedPortfolios, EvictionClosure evictionClosure);

    /**
     * Unlike evictPortfolio, this form takes no base date.
     */
    void evictPortfolios(String internalSymbol, EvictionClosure evictionClosure);

    /**
     * Classifications have both a plain and an asset-restricted lookup; the two need different
     * closure types.
     */
    Classification getClassification(CacheKey wantedKey, RetrieveClosure<Classification> retrieveClosure);

    /**
     * Only here may the restricting assets be null; the other asset-restricted lookups carry no
     * such mark.
     */
    Classification getClassification(CacheKey wantedKey, @Nullable Set<Asset> restrictingAssets,
            RetrieveWithRestrictSetClosure<Classification> retrieveClosure);

    void evictClassification(Classification wantedClassification, EvictionClosure evictionClosure);

    /**
     * This form pairs a symbol with a base date. The plural form two lines below drops the date,
     * following the same naming as portfolios.
     */
    void evictClassification(String internalSymbol, LocalDate baseDate, EvictionClosure evictionClosure);

    void evictClassifications(Set<? extends Classification> wantedClassifications, EvictionClosure evictionClosure);

    void evictClassifications(String internalSymbol, EvictionClosure evictionClosure);

    /**
     * Classification schemes have only the plain keyed lookup.
     */
    ClassificationScheme getClassificationScheme(CacheKey wantedKey, RetrieveClosure<ClassificationScheme> retrieveClosure);

    void evictClassificationScheme(ClassificationScheme wantedClassificationScheme, EvictionClosure evictionClosure);

    void evictClassificationScheme(String internalSymbol, LocalDate baseDate, EvictionClosure evictionClosure);

    /**
     * The symbol-only scheme eviction keeps the singular name, whereas classifications and
     * portfolios use a plural name for the symbol-only form.
     */
    void evictClassificationScheme(String internalSymbol, EvictionClosure evictionClosure);

    void evictClassificationSchemes(Set<? extends ClassificationScheme> wantedClassificationSchemes,
            EvictionClosure evictionClosure);

    /**
     * Currency, Asset and Country are the three types that also have a whole-set getter returning
     * a SortedSet.
     */
    Currency getCurrency(CacheKey wantedKey, RetrieveClosure<Currency> retrieveClosure);

    SortedSet<Currency> getCurrencySet(RetrieveSortedSetClosure<Currency> retrieveClosure);

    void evictCurrency(Currency wantedCurrency, EvictionClosure evictionClosure);

    void evictCurrency(String internalSymbol, EvictionClosure evictionClosure);

    void evictCurrencies(Set<? extends Currency> wantedCurrencies, EvictionClosure evictionClosure);

    /**
     * Currency attributes have a single keyed lookup.
     */
    CurrencyAttribute getCurrencyAttribute(CacheKey wantedKey, RetrieveClosure<CurrencyAttribute> retrieveClosure);

    /**
     * A currency attribute can be evicted by symbol only together with a base date; no symbol-only
     * form exists for this type.
     */
    void evictCurrencyAttribute(String internalSymbol, LocalDate baseDate, EvictionClosure evictionClosure);

    void evictCurrencyAttribute(CurrencyAttribute wantedCurrencyAttribute, EvictionClosure evictionClosure);

    void evictCurrencyAttributes(Set<? extends CurrencyAttribute> wantedCurrencyAttributes, EvictionClosure evictionClosure);

    FactorRiskModel getFactorRiskModel(CacheKey wantedKey, RetrieveClosure<FactorRiskModel> retrieveClosure);

    /**
     * This asset-restricted form needs a RetrieveWithRestrictSetClosure, not the plain
     * RetrieveClosure of the lookup above.
     */
    FactorRiskModel getFactorRiskModel(CacheKey wantedKey, Set<Asset> restrictingAssets,
            RetrieveWithRestrictSetClosure<FactorRiskModel> retrieveClosure);

    void evictFactorRiskModel(FactorRiskModel wantedFactorRiskModel, EvictionClosure evictionClosure);

    /**
     * Factor risk models can be evicted by symbol with or without a base date; both forms share
     * the singular name.
     */
    void evictFactorRiskModel(String internalSymbol, LocalDate baseDate, EvictionClosure evictionClosure);

    void evictFactorRiskModel(String internalSymbol, EvictionClosure evictionClosure);

    void evictFactorRiskModels(Set<? extends FactorRiskModel> wantedFactorRiskModels, EvictionClosure evictionClosure);

    FactorAttribute getFactorAttribute(CacheKey wantedKey, RetrieveClosure<FactorAttribute> retrieveClosure);

    /**
     * Factor attributes also offer both the dated and the symbol-only eviction.
     */
    void evictFactorAttribute(String internalSymbol, LocalDate baseDate, EvictionClosure evictionClosure);

    void evictFactorAttribute(FactorAttribute wantedFactorAttribute, EvictionClosure evictionClosure);

    void evictFactorAttribute(String internalSymbol, EvictionClosure evictionClosure);

    /**
     * Takes exactly Set<FactorAttribute> rather than a wildcard, so a set typed with a subtype
     * does not compile here.
     */
    void evictFactorAttributes(Set<FactorAttribute> wantedFactorAttributes, EvictionClosure evictionClosure);

    Country getCountry(CacheKey wantedKey, RetrieveClosure<Country> retrieveClosure);

    /**
     * The set getter takes no key, so the closure alone decides the contents.
     */
    SortedSet<Country> getCountrySet(RetrieveSortedSetClosure<Country> retrieveClosure);

    /**
     * The String passed here is a country id, with no base date. The bulk form below instead takes
     * country codes.
     */
    void evictCountry(String wantedCountryId, EvictionClosure evictionClosure);

    void evictCountry(Country wantedCountry, EvictionClosure evictionClosure);

    /**
     * Evicts by country code, while evictCountry takes a country id.
     */
    void evictCountriesByCountryCode(Set<String> countryCodes, EvictionClosure evictionClosure);

    void evictCountries(Set<? extends Country> wantedCountries, EvictionClosure evictionClosure);

    /**
     * The result is CountryAttribute<?>, so its value type is unknown to the caller, as with
     * Attribute<?>.
     */
    CountryAttribute<?> getCountryAttribute(CacheKey wantedKey, RetrieveClosure<CountryAttribute<?>> retrieveClosure);

    /**
     * A country attribute can be evicted by symbol only together with a base date; there is no
     * symbol-only form.
     */
    void evictCountryAttribute(String internalSymbol, LocalDate baseDate, EvictionClosure evictionClosure);

    void evictCountryAttribute(CountryAttribute<?> wantedCountryAttribute, EvictionClosure evictionClosure);

    /**
     * Takes exactly Set<CountryAttribute<?>> rather than a wildcard, unlike most other bulk
     * evictions.
     */
    void evictCountryAttributes(Set<CountryAttribute<?>> wantedCountryAttributes, EvictionClosure evictionClosure);

    /**
     * Report data can only be evicted here; this interface has no lookup for it.
     */
    void evictRaReport(RAReportData wantedReport, EvictionClosure evictionClosure);
}
