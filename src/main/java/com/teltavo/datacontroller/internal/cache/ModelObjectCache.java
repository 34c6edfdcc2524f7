/*
 * Gives callers one cache facade for model objects by holding one cache per object type and
 * forwarding every get and evict call straight to the matching cache, with keys, restrict sets and
 * closures passed on unchanged. All thirteen per-type caches are built once in the constructor and
 * held in final fields, so this class keeps no state of its own beyond those references. The
 * attribute cache is shared: the same instance is handed to the classification cache and the
 * factor risk model cache. clearCache empties twelve of the caches but leaves the report cache
 * alone, and reports can only be evicted here, never fetched. Whatever locking, lookup-on-miss or
 * use of the closures happens, it happens inside the per-type caches; this class adds no checks or
 * locking between calls.
 */
package com.teltavo.datacontroller.internal.cache;

import com.teltavo.datacontroller.cache.CacheKey;
import com.teltavo.datacontroller.internal.cache.objectcache.AccountCache;
import com.teltavo.datacontroller.internal.cache.objectcache.AssetCache;
import com.teltavo.datacontroller.internal.cache.objectcache.AttributeCache;
import com.teltavo.datacontroller.internal.cache.objectcache.ClassificationCache;
import com.teltavo.datacontroller.internal.cache.objectcache.ClassificationSchemeCache;
import com.teltavo.datacontroller.internal.cache.objectcache.CountryAttributeCache;
import com.teltavo.datacontroller.internal.cache.objectcache.CountryCache;
import com.teltavo.datacontroller.internal.cache.objectcache.CurrencyAttributeCache;
import com.teltavo.datacontroller.internal.cache.objectcache.CurrencyCache;
import com.teltavo.datacontroller.internal.cache.objectcache.FactorAttributeCache;
import com.teltavo.datacontroller.internal.cache.objectcache.FactorRiskModelCache;
import com.teltavo.datacontroller.internal.cache.objectcache.PortfolioCache;
import com.teltavo.datacontroller.internal.cache.objectcache.ReportCache;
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
import javax.annotation.concurrent.ThreadSafe;

import org.joda.time.LocalDate;

/**
 * Thread-safe cache of model objects, delegating to one cache per object type.
 */
@ThreadSafe
public class ModelObjectCache implements IModelObjectCache {

    /**
     * Each field is final and assigned exactly once in the constructor, so the references can be
     * read without extra synchronization in this class; any guarding of the cached data itself
     * lies in the per-type cache classes.
     */
    private final AssetCache assetCache;
    /**
     * This one instance also backs classificationCache and factorRiskModelCache, so clearing or
     * evicting through it reaches state those two caches were built with.
     */
    private final AttributeCache attributeCache;
    private final AccountCache accountCache;
    private final PortfolioCache portfolioCache;
    private final ClassificationCache classificationCache;
    private final ClassificationSchemeCache classificationSchemeCache;
    private final CurrencyAttributeCache currencyAttributeCache;
    private final CurrencyCache currencyCache;
    private final FactorRiskModelCache factorRiskModelCache;
    private final FactorAttributeCache factorAttributeCache;
    private final CountryCache countryCache;
    private final CountryAttributeCache countryAttributeCache;
    /**
     * Only evictRaReport uses this field; no getter for reports is offered here and clearCache
     * does not touch it.
     */
    private final ReportCache reportCache;

    /**
     * Create an empty cache.
     */
    public ModelObjectCache() {
        // The caches are created here rather than injected, so every ModelObjectCache owns a
        // separate set and two instances never share cached objects.
        assetCache = new AssetCache();
        // Must be assigned before the classification and factor risk model caches are built,
        // because both take this instance; reading the blank final field before this line would
        // not compile.
        attributeCache = new AttributeCache();
        accountCache = new AccountCache();
        portfolioCache = new PortfolioCache();

        // Note that the classification cache caches classification attributes using the attribute cache
        classificationCache = new ClassificationCache(attributeCache);
        // Unlike classificationCache, the scheme cache gets no attribute cache and stands on its
        // own.
        classificationSchemeCache = new ClassificationSchemeCache();

        // Currency attributes have a cache of their own and do not go through attributeCache.
        currencyAttributeCache = new CurrencyAttributeCache();
        currencyCache = new CurrencyCache();

        // Receives the same attributeCache instance as classificationCache, so all three share one
        // attribute cache object.
        factorRiskModelCache = new FactorRiskModelCache(attributeCache);
        factorAttributeCache = new FactorAttributeCache();

        // Countries and country attributes each get their own cache with no shared dependency.
        countryCache = new CountryCache();
        countryAttributeCache = new CountryAttributeCache();

        reportCache = new ReportCache();
    }

    /**
     * Clear the object type caches (the report cache is not cleared).
     */
    @Override
    public void clearCache() {
        // The twelve clear calls run one after another with no lock of this class around them, so
        // clearing is not a single step across all types; a call that arrives midway can find some
        // caches emptied and others not yet.
        assetCache.clearCache();
        // Clearing the attribute cache here also affects the instance that classificationCache and
        // factorRiskModelCache were built with, since they share it.
        attributeCache.clearCache();
        accountCache.clearCache();
        portfolioCache.clearCache();
        classificationCache.clearCache();
        classificationSchemeCache.clearCache();
        currencyAttributeCache.clearCache();
        currencyCache.clearCache();
        factorRiskModelCache.clearCache();
        factorAttributeCache.clearCache();
        countryCache.clearCache();
        countryAttributeCache.clearCache();
    }

    /**
     * Forwards key and closure unchanged; whether the closure is called, and what is returned on a
     * miss, is decided by assetCache.
     */
    @Override
    public Asset getAsset(final CacheKey cacheKey, final RetrieveClosure<Asset> closure) {
        return assetCache.getAsset(cacheKey, closure);
    }

    /**
     * Returns a sorted set of assets.
     * 
     * @param retrieveSortedSetClosure callback used to retrieve the assets
     * @return a sorted set of assets
     */
    @Override
    public SortedSet<Asset> getAssetSet(final RetrieveSortedSetClosure<Asset> retrieveSortedSetClosure) {
        return assetCache.getAssetSet(retrieveSortedSetClosure);
    }

    /**
     * Evict the given asset.
     * 
     * @param asset the asset to be evicted
     * @param evictClosure the eviction callback
     */
    @Override
    public void evictAsset(final Asset asset, final EvictionClosure evictClosure) {
        assetCache.evictAsset(asset, evictClosure);
    }

    /**
     * Evicts by identifier instead of by object, for callers that only hold the id; both overloads
     * end in assetCache.
     */
    @Override
    public void evictAsset(final String assetId, final EvictionClosure evictClosure) {
        assetCache.evictAsset(assetId, evictClosure);
    }

    /**
     * The wildcard lets callers pass a set of any Asset subtype without copying it into a
     * Set<Asset>.
     */
    @Override
    public void evictAssets(final Set<? extends Asset> assets, final EvictionClosure evictClosure) {
        assetCache.evictAssets(assets, evictClosure);
    }

    /**
     * The overload without a restrict set; the restrict-set variant below takes a different
     * closure type, so the two cannot be swapped at the call site.
     */
    @Override
    public Attribute<?> getAttribute(final CacheKey cacheKey, final RetrieveClosure<Attribute<?>> closure) {
        return attributeCache.getAttribute(cacheKey, closure);
    }

    /**
     * Get an attribute.
     * 
     * @param cacheKey - the key of the object
     * @param restrictSet - the assets to restrict the attribute to
     * @param retrieveClosure - callback to get the cached object
     * 
     * @return the attribute defined by the given arguments
     */
    @Override
    public Attribute<?> getAttribute(final CacheKey cacheKey, final Set<Asset> restrictSet,
            final RetrieveWithRestrictSetClosure<Attribute<?>> retrieveClosure) {
        return attributeCache.getAttribute(cacheKey, restrictSet, retrieveClosure);
    }

    /**
     * Get the collection of Attributes specified by the parameters.
     *
     * @param attributeNames - the names of the attributes
     * @param date - the date when the attribute is valid
     * @param restrictSet - the assets to restrict the attributes to
     * @param retrieveSetClosure - callback used to retrieve the attributes
     *
     * @return a collection of Attribute objects
     */
    @Override
    public Set<Attribute<?>> getAttributes(final Set<String> attributeNames, final LocalDate date, final Set<Asset> restrictSet,
            final RetrieveSetWithRestrictSetClosure<Attribute<?>> retrieveSetClosure) {
        return attributeCache.getAttributes(attributeNames, date, restrictSet, retrieveSetClosure);
    }

    /**
     * Get the collection of Attributes specified by the names & date.
     *
     * @param attributeNames - the names of the attributes
     * @param date - the date when the attribute is valid
     * @param retrieveSetClosure - callback used to retrieve the attributes
     *
     * @return a collection of Attribute objects
     */
    @Override
    public Set<Attribute<?>> getAttributes(final Set<String> attributeNames, final LocalDate date,
            final RetrieveSetClosure<Attribute<?>> retrieveSetClosure) {
        return attributeCache.getAttributes(attributeNames, date, retrieveSetClosure);
    }

    /**
     * One of four attribute eviction overloads, taking a key, an object, a set or a name; all
     * forward to attributeCache with the closure unchanged.
     */
    @Override
    public void evictAttribute(final CacheKey cacheKey, final EvictionClosure evictClosure) {
        attributeCache.evictAttribute(cacheKey, evictClosure);
    }

    @Override
    public void evictAttribute(final Attribute<?> attribute, final EvictionClosure evictClosure) {
        attributeCache.evictAttribute(attribute, evictClosure);
    }

    @Override
    public void evictAttributes(final Set<? extends Attribute<?>> attributes, final EvictionClosure evictClosure) {
        attributeCache.evictAttributes(attributes, evictClosure);
    }

    /**
     * Takes only a name, with no date or key; which entries match is decided by attributeCache.
     */
    @Override
    public void evictAttribute(final String attributeName, final EvictionClosure evictClosure) {
        attributeCache.evictAttribute(attributeName, evictClosure);
    }

    /**
     * Accounts are cached apart from portfolios, so evicting an account does not go through
     * portfolioCache.
     */
    @Override
    public Account getAccount(final CacheKey cacheKey, final RetrieveClosure<Account> closure) {
        return accountCache.getAccount(cacheKey, closure);
    }

    @Override
    public void evictAccount(final Account account, final EvictionClosure evictClosure) {
        accountCache.evictAccount(account, evictClosure);
    }

    @Override
    public void evictAccounts(final Set<? extends Account> accounts, final EvictionClosure evictClosure) {
        accountCache.evictAccounts(accounts, evictClosure);
    }

    /**
     * Evicts by account name for callers without the Account object.
     */
    @Override
    public void evictAccount(final String name, final EvictionClosure evictClosure) {
        accountCache.evictAccount(name, evictClosure);
    }

    /**
     * Returns the AbstractPortfolio type, so callers get whichever subtype the cache or closure
     * supplies.
     */
    @Override
    public AbstractPortfolio getPortfolio(final CacheKey cacheKey, final RetrieveClosure<AbstractPortfolio> closure) {
        return portfolioCache.getPortfolio(cacheKey, closure);
    }

    @Override
    public void evictPortfolio(final AbstractPortfolio portfolio, final EvictionClosure evictClosure) {
        portfolioCache.evictPortfolio(portfolio, evictClosure);
    }

    /**
     * Name-and-date overload; the date narrows the eviction compared with the name-only
     * evictPortfolios below.
     */
    @Override
    public void evictPortfolio(final String name, final LocalDate date, final EvictionClosure evictClosure) {
        portfolioCache.evictPortfolio(name, date, evictClosure);
    }

    @Override
    public void evictPortfolios(final Set<? extends AbstractPortfolio> portfolios, final EvictionClosure evictClosure) {
        portfolioCache.evictPortfolios(portfolios, evictClosure);
    }

    /**
     * Takes a name only, unlike the name-and-date evictPortfolio above; which portfolios match is
     * left to portfolioCache.
     */
    @Override
    public void evictPortfolios(final String name, final EvictionClosure evictClosure) {
        portfolioCache.evictPortfolios(name, evictClosure);
    }

    @Override
    public Classification getClassification(final CacheKey cacheKey, final RetrieveClosure<Classification> retrieveClosure) {
        return classificationCache.getClassification(cacheKey, retrieveClosure);
    }

    /**
     * Get a classification.
     * 
     * @param cacheKey - the key of a classification
     * @param restrictSet - the assets to restrict the classification to, may be null
     * @param retrieveClosure - callback used to retrieve the classification
     * 
     * @return the classification defined by the given arguments
     */
    @Override
    public Classification getClassification(final CacheKey cacheKey, final @Nullable Set<Asset> restrictSet,
            final RetrieveWithRestrictSetClosure<Classification> retrieveClosure) {
        return classificationCache.getClassification(cacheKey, restrictSet, retrieveClosure);
    }

    @Override
    public void evictClassification(final Classification classification, final EvictionClosure evictClosure) {
        classificationCache.evictClassification(classification, evictClosure);
    }

    /**
     * Evicts by scheme name and date; the evictClassifications overload below takes the scheme
     * name without a date.
     */
    @Override
    public void evictClassification(final String classificationSchemeName, final LocalDate date, final EvictionClosure evictClosure) {
        classificationCache.evictClassification(classificationSchemeName, date, evictClosure);
    }

    @Override
    public void evictClassifications(final Set<? extends Classification> classifications, final EvictionClosure evictClosure) {
        classificationCache.evictClassifications(classifications, evictClosure);
    }

    @Override
    public void evictClassifications(final String classificationSchemeName, final EvictionClosure evictClosure) {
        classificationCache.evictClassifications(classificationSchemeName, evictClosure);
    }

    /**
     * Classification schemes are cached apart from classifications, so evicting a scheme here does
     * not reach classificationCache.
     */
    @Override
    public ClassificationScheme getClassificationScheme(final CacheKey cacheKey, final RetrieveClosure<ClassificationScheme> retrieveClosure) {
        return classificationSchemeCache.getClassificationScheme(cacheKey, retrieveClosure);
    }

    @Override
    public void evictClassificationScheme(final ClassificationScheme classificationScheme, final EvictionClosure evictClosure) {
        classificationSchemeCache.evictClassificationScheme(classificationScheme, evictClosure);
    }

    /**
     * Name-and-date overload; the next method drops the date and forwards only the name.
     */
    @Override
    public void evictClassificationScheme(final String name, final LocalDate date, final EvictionClosure evictClosure) {
        classificationSchemeCache.evictClassificationScheme(name, date, evictClosure);
    }

    @Override
    public void evictClassificationScheme(final String name, final EvictionClosure evictClosure) {
        classificationSchemeCache.evictClassificationScheme(name, evictClosure);
    }

    @Override
    public void evictClassificationSchemes(final Set<? extends ClassificationScheme> classificationSchemes, final EvictionClosure evictClosure) {
        classificationSchemeCache.evictClassificationSchemes(classificationSchemes, evictClosure);
    }

    /**
     * Currencies and currency attributes live in separate caches, so each needs its own eviction
     * calls.
     */
    @Override
    public Currency getCurrency(final CacheKey cacheKey, final RetrieveClosure<Currency> closure) {
        return currencyCache.getCurrency(cacheKey, closure);
    }

    /**
     * Returns the sorted set produced through currencyCache; sort order comes from that cache or
     * the closure.
     */
    @Override
    public SortedSet<Currency> getCurrencySet(final RetrieveSortedSetClosure<Currency> retrieveSortedSetClosure) {
        return currencyCache.getCurrencySet(retrieveSortedSetClosure);
    }

    @Override
    public void evictCurrency(final Currency currency, final EvictionClosure evictClosure) {
        currencyCache.evictCurrency(currency, evictClosure);
    }

    @Override
    public void evictCurrency(final String currencyId, final EvictionClosure evictClosure) {
        currencyCache.evictCurrency(currencyId, evictClosure);
    }

    @Override
    public void evictCurrencies(final Set<? extends Currency> currencies, final EvictionClosure evictClosure) {
        currencyCache.evictCurrencies(currencies, evictClosure);
    }

    /**
     * Looks up currency attributes in currencyAttributeCache, not in the shared attributeCache.
     */
    @Override
    public CurrencyAttribute getCurrencyAttribute(final CacheKey cacheKey, final RetrieveClosure<CurrencyAttribute> closure) {
        return currencyAttributeCache.getCurrencyAttribute(cacheKey, closure);
    }

    @Override
    public void evictCurrencyAttribute(final String name, final LocalDate date, final EvictionClosure evictClosure) {
        currencyAttributeCache.evictCurrencyAttribute(name, date, evictClosure);
    }

    @Override
    public void evictCurrencyAttribute(final CurrencyAttribute currencyAttribute, final EvictionClosure evictClosure) {
        currencyAttributeCache.evictCurrencyAttribute(currencyAttribute, evictClosure);
    }

    @Override
    public void evictCurrencyAttributes(final Set<? extends CurrencyAttribute> currencyAttributes, final EvictionClosure evictClosure) {
        currencyAttributeCache.evictCurrencyAttributes(currencyAttributes, evictClosure);
    }

    /**
     * The overload without a restrict set; the variant below adds the asset set that the closure
     * is given.
     */
    @Override
    public FactorRiskModel getFactorRiskModel(final CacheKey cacheKey, final RetrieveClosure<FactorRiskModel> closure) {
        return factorRiskModelCache.getFactorRiskModel(cacheKey, closure);
    }

    /**
     * Get a factor risk model.
     * 
     * @param cacheKey - the key of a factor risk model
     * @param restrictSet - the assets to restrict the risk model to
     * @param closure - callback used to retrieve the factor risk model
     * 
     * @return the factor risk model defined by the given arguments
     */
    @Override
    public FactorRiskModel getFactorRiskModel(final CacheKey cacheKey, final Set<Asset> restrictSet,
            final RetrieveWithRestrictSetClosure<FactorRiskModel> closure) {
        return factorRiskModelCache.getFactorRiskModel(cacheKey, restrictSet, closure);
    }

    @Override
    public void evictFactorRiskModel(final FactorRiskModel factorRiskModel, final EvictionClosure closure) {
        factorRiskModelCache.evictFactorRiskModel(factorRiskModel, closure);
    }

    @Override
    public void evictFactorRiskModel(final String name, final LocalDate date, final EvictionClosure closure) {
        factorRiskModelCache.evictFactorRiskModel(name, date, closure);
    }

    /**
     * Name-only overload, in contrast to the name-and-date one above; matching is left to
     * factorRiskModelCache.
     */
    @Override
    public void evictFactorRiskModel(final String name, final EvictionClosure closure) {
        factorRiskModelCache.evictFactorRiskModel(name, closure);
    }

    @Override
    public void evictFactorRiskModels(final Set<? extends FactorRiskModel> factorRiskModels, final EvictionClosure closure) {
        factorRiskModelCache.evictFactorRiskModels(factorRiskModels, closure);
    }

    /**
     * Factor attributes use their own cache, separate from the attributeCache that
     * factorRiskModelCache was given.
     */
    @Override
    public FactorAttribute getFactorAttribute(final CacheKey cacheKey, final RetrieveClosure<FactorAttribute> closure) {
        return factorAttributeCache.getFactorAttribute(cacheKey, closure);
    }

    @Override
    public void evictFactorAttribute(final String name, final LocalDate date, final EvictionClosure closure) {
        factorAttributeCache.evictFactorAttribute(name, date, closure);
    }

    @Override
    public void evictFactorAttribute(final FactorAttribute factorAttribute, final EvictionClosure closure) {
        factorAttributeCache.evictFactorAttribute(factorAttribute, closure);
    }

    @Override
    public void evictFactorAttribute(final String name, final EvictionClosure closure) {
        factorAttributeCache.evictFactorAttribute(name, closure);
    }

    /**
     * The parameter is Set<FactorAttribute> with no wildcard, so a set typed to a FactorAttribute
     * subtype has to be converted before this call.
     */
    @Override
    public void evictFactorAttributes(final Set<FactorAttribute> factorAttributes, final EvictionClosure closure) {
        factorAttributeCache.evictFactorAttributes(factorAttributes, closure);
    }

    /**
     * Countries are looked up by key here, while the eviction methods below work by ISO country
     * code or by Country object.
     */
    @Override
    public Country getCountry(final CacheKey cacheKey, final RetrieveClosure<Country> closure) {
        return countryCache.getCountry(cacheKey, closure);
    }

    @Override
    public SortedSet<Country> getCountrySet(final RetrieveSortedSetClosure<Country> retrieveSortedSetClosure) {
        return countryCache.getCountrySet(retrieveSortedSetClosure);
    }

    /**
     * Evicts a batch of countries given only their ISO codes; evictCountry below handles a single
     * code.
     */
    @Override
    public void evictCountriesByCountryCode(final Set<String> isoCountryCodes, final EvictionClosure closure) {
        countryCache.evictCountriesByCountryCode(isoCountryCodes, closure);
    }

    @Override
    public void evictCountries(final Set<? extends Country> countries, final EvictionClosure closure) {
        countryCache.evictCountries(countries, closure);
    }

    @Override
    public void evictCountry(final String isoCountryCode, final EvictionClosure evictionClosure) {
        countryCache.evictCountry(isoCountryCode, evictionClosure);
    }

    @Override
    public void evictCountry(final Country country, final EvictionClosure evictionClosure) {
        countryCache.evictCountry(country, evictionClosure);
    }

    /**
     * Country attributes are kept in countryAttributeCache, apart from both attributeCache and
     * currencyAttributeCache.
     */
    @Override
    public CountryAttribute<?> getCountryAttribute(final CacheKey cacheKey, final RetrieveClosure<CountryAttribute<?>> closure) {
        return countryAttributeCache.getCountryAttribute(cacheKey, closure);
    }

    @Override
    public void evictCountryAttribute(final String name, final LocalDate date, final EvictionClosure closure) {
        countryAttributeCache.evictCountryAttribute(name, date, closure);
    }

    @Override
    public void evictCountryAttribute(final CountryAttribute<?> factorAttribute, final EvictionClosure closure) {
        countryAttributeCache.evictCountryAttribute(factorAttribute, closure);
    }

    /**
     * Takes exactly Set<CountryAttribute<?>>, with no bounded wildcard as the other set evictions
     * use.
     */
    @Override
    public void evictCountryAttributes(final Set<CountryAttribute<?>> factorAttributes, final EvictionClosure closure) {
        countryAttributeCache.evictCountryAttributes(factorAttributes, closure);
    }

    /**
     * The only way this class reaches reportCache, and reports are not emptied by clearCache.
     */
    @Override
    public void evictRaReport(final RAReportData data, final EvictionClosure evictClosure) {
        reportCache.evictRaReport(data, evictClosure);
    }

}
