/*
 * Configures a Guice injector for the data-access layer in three steps. It registers one shared
 * Guava EventBus and a cache handler built on it, and picks real or disabled directory caches from
 * the disableCaching system property. It then links each DAO interface to its guicy implementation
 * as a per-injector singleton, and installs a SaveInterceptor around non-synthetic methods that
 * carry @Save. Guice constructs the DAO implementations and the directory caches, which is what
 * lets the interceptor wrap them; the EventBus, the cache handler and the interceptor itself are
 * created here with new. No binding is resolved until an injector is built from this module, and
 * that is also when the interceptor's own dependencies are injected.
 */
package com.teltavo.dataaccess.dao.guicy.module;

import com.teltavo.dataaccess.cache.DataColumnDirectoryCache;
import com.teltavo.dataaccess.cache.DataTableDirectoryCache;
import com.teltavo.dataaccess.cache.DisabledDataColumnDirectoryCache;
import com.teltavo.dataaccess.cache.DisabledDataTableDirectoryCache;
import com.teltavo.dataaccess.cache.IDataColumnDirectoryCache;
import com.teltavo.dataaccess.cache.IDataTableDirectoryCache;
import com.teltavo.dataaccess.dao.AccountDAO;
import com.teltavo.dataaccess.dao.AccountPortfolioDAO;
import com.teltavo.dataaccess.dao.AccountTagDAO;
import com.teltavo.dataaccess.dao.AppUserDAO;
import com.teltavo.dataaccess.dao.AssetDAO;
import com.teltavo.dataaccess.dao.AttributeTimeSeriesMetadataDAO;
import com.teltavo.dataaccess.dao.BucketDetailsDAO;
import com.teltavo.dataaccess.dao.BucketizedClassificationDAO;
import com.teltavo.dataaccess.dao.BucketizerRuleDAO;
import com.teltavo.dataaccess.dao.CacheGenerationsDAO;
import com.teltavo.dataaccess.dao.ClassificationBuilderDAO;
import com.teltavo.dataaccess.dao.ClassificationDAO;
import com.teltavo.dataaccess.dao.ClassificationOccurrenceDAO;
import com.teltavo.dataaccess.dao.ClassificationSchemeDAO;
import com.teltavo.dataaccess.dao.ClassificationSchemeOccurrenceDAO;
import com.teltavo.dataaccess.dao.ClassificationSchemeTagDAO;
import com.teltavo.dataaccess.dao.ClassificationTagDAO;
import com.teltavo.dataaccess.dao.ClassificationTypeDAO;
import com.teltavo.dataaccess.dao.CombinedClassificationDAO;
import com.teltavo.dataaccess.dao.CompositeAssetDAO;
import com.teltavo.dataaccess.dao.ConstraintDAO;
import com.teltavo.dataaccess.dao.ConstraintDataDAO;
import com.teltavo.dataaccess.dao.ConstraintSelectionDAO;
import com.teltavo.dataaccess.dao.CorporateActionDAO;
import com.teltavo.dataaccess.dao.CountryDAO;
import com.teltavo.dataaccess.dao.CurrencyDAO;
import com.teltavo.dataaccess.dao.DataAssetColumnDAO;
import com.teltavo.dataaccess.dao.DataAssetDAO;
import com.teltavo.dataaccess.dao.DataBaseSettingsValidatorDAO;
import com.teltavo.dataaccess.dao.DataColumnAliasDAO;
import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dao.DataColumnOccurrenceDAO;
import com.teltavo.dataaccess.dao.DataColumnTagDAO;
import com.teltavo.dataaccess.dao.DataCountryColumnDAO;
import com.teltavo.dataaccess.dao.DataCurrencyColumnDAO;
import com.teltavo.dataaccess.dao.DataCurrencyDAO;
import com.teltavo.dataaccess.dao.DataFactorColumnDAO;
import com.teltavo.dataaccess.dao.DataFactorDAO;
import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dao.EntityDAO;
import com.teltavo.dataaccess.dao.EventDAO;
import com.teltavo.dataaccess.dao.EventPriorityDAO;
import com.teltavo.dataaccess.dao.EventTypeDAO;
import com.teltavo.dataaccess.dao.FactorDAO;
import com.teltavo.dataaccess.dao.FactorOccurrenceDAO;
import com.teltavo.dataaccess.dao.FutureAssetDAO;
import com.teltavo.dataaccess.dao.GroupDAO;
import com.teltavo.dataaccess.dao.HistoricalStressTestingEventDAO;
import com.teltavo.dataaccess.dao.LastKnownIdentifierDAO;
import com.teltavo.dataaccess.dao.LocalUniverseDAO;
import com.teltavo.dataaccess.dao.ModelDirectoryDAO;
import com.teltavo.dataaccess.dao.ModelFamilyDAO;
import com.teltavo.dataaccess.dao.ModelFamilyTradingDatesDAO;
import com.teltavo.dataaccess.dao.ModelOccurrenceDAO;
import com.teltavo.dataaccess.dao.ModelSpecificCovarianceDAO;
import com.teltavo.dataaccess.dao.ModelTagDAO;
import com.teltavo.dataaccess.dao.ObjectiveDAO;
import com.teltavo.dataaccess.dao.ObjectiveTermDAO;
import com.teltavo.dataaccess.dao.ObjectiveTermDataDAO;
import com.teltavo.dataaccess.dao.ObjectiveTermInObjectiveDAO;
import com.teltavo.dataaccess.dao.PAAssetContributionFactorDAO;
import com.teltavo.dataaccess.dao.PAAssetDetailsReturnDAO;
import com.teltavo.dataaccess.dao.PAClassifLinkedInfoReturnDAO;
import com.teltavo.dataaccess.dao.PAFactorStatsFactorDAO;
import com.teltavo.dataaccess.dao.PAGroupingResultsFactorDAO;
import com.teltavo.dataaccess.dao.PAGroupingResultsReturnDAO;
import com.teltavo.dataaccess.dao.PAPortResultsDecompFactorDAO;
import com.teltavo.dataaccess.dao.PAPortfolioResultsDAO;
import com.teltavo.dataaccess.dao.PASubperiodResultsFactorDAO;
import com.teltavo.dataaccess.dao.PASubperiodResultsReturnDAO;
import com.teltavo.dataaccess.dao.PermissionTypeDAO;
import com.teltavo.dataaccess.dao.PortfolioDAO;
import com.teltavo.dataaccess.dao.PortfolioDataDAO;
import com.teltavo.dataaccess.dao.PortfolioDefaultsDAO;
import com.teltavo.dataaccess.dao.PortfolioRefValueTypeDAO;
import com.teltavo.dataaccess.dao.PortfolioTagDAO;
import com.teltavo.dataaccess.dao.PortfolioTypeDAO;
import com.teltavo.dataaccess.dao.PrimarySymbolDAO;
import com.teltavo.dataaccess.dao.RAAssetDetailsDAO;
import com.teltavo.dataaccess.dao.RAAssetDetailsFactorExposureDAO;
import com.teltavo.dataaccess.dao.RAFactorTimeSeriesDAO;
import com.teltavo.dataaccess.dao.RAFactorTypeDAO;
import com.teltavo.dataaccess.dao.RAFactorTypeTimeSeriesDAO;
import com.teltavo.dataaccess.dao.RAFactorsDAO;
import com.teltavo.dataaccess.dao.RARiskDecompositionDAO;
import com.teltavo.dataaccess.dao.RASummaryDAO;
import com.teltavo.dataaccess.dao.RATimeSeriesDAO;
import com.teltavo.dataaccess.dao.ReportParametersDAO;
import com.teltavo.dataaccess.dao.RoleDAO;
import com.teltavo.dataaccess.dao.SavepointDAO;
import com.teltavo.dataaccess.dao.StrategyDAO;
import com.teltavo.dataaccess.dao.TagDAO;
import com.teltavo.dataaccess.dao.TaskDAO;
import com.teltavo.dataaccess.dao.TaskDataDAO;
import com.teltavo.dataaccess.dao.TaskDependenciesDAO;
import com.teltavo.dataaccess.dao.TaskInstanceDAO;
import com.teltavo.dataaccess.dao.TaskInstanceDataDAO;
import com.teltavo.dataaccess.dao.TaskInstanceResultAssetDataColumnDAO;
import com.teltavo.dataaccess.dao.TaskInstanceResultCompositeAssetDataColumnDAO;
import com.teltavo.dataaccess.dao.TaskInstanceResultDAO;
import com.teltavo.dataaccess.dao.TaskInstanceResultEntityDataColumnDAO;
import com.teltavo.dataaccess.dao.TaskInstanceResultSummaryDataColumnDAO;
import com.teltavo.dataaccess.dao.TaskInstanceStatusDAO;
import com.teltavo.dataaccess.dao.TaskRunInfoDAO;
import com.teltavo.dataaccess.dao.TaskTypeDAO;
import com.teltavo.dataaccess.dao.UnitTypeDAO;
import com.teltavo.dataaccess.dao.UserDAO;
import com.teltavo.dataaccess.dao.UserGroupDAO;
import com.teltavo.dataaccess.dao.guicy.AccountDAOImpl;
import com.teltavo.dataaccess.dao.guicy.AccountPortfolioDAOImpl;
import com.teltavo.dataaccess.dao.guicy.AccountTagDAOImpl;
import com.teltavo.dataaccess.dao.guicy.AppUserDAOImpl;
import com.teltavo.dataaccess.dao.guicy.AssetDAOImpl;
import com.teltavo.dataaccess.dao.guicy.AttributeTimeSeriesMetadataDAOImpl;
import com.teltavo.dataaccess.dao.guicy.BucketDetailsDAOImpl;
import com.teltavo.dataaccess.dao.guicy.BucketizedClassificationDAOImpl;
import com.teltavo.dataaccess.dao.guicy.BucketizerRuleDAOImpl;
import com.teltavo.dataaccess.dao.guicy.CacheGenerationsDAOImpl;
import com.teltavo.dataaccess.dao.guicy.ClassificationBuilderDAOImpl;
import com.teltavo.dataaccess.dao.guicy.ClassificationDAOImpl;
import com.teltavo.dataaccess.dao.guicy.ClassificationOccurrenceDAOImpl;
import com.teltavo.dataaccess.dao.guicy.ClassificationSchemeDAOImpl;
import com.teltavo.dataaccess.dao.guicy.ClassificationSchemeOccurrenceDAOImpl;
import com.teltavo.dataaccess.dao.guicy.ClassificationSchemeTagDAOImpl;
import com.teltavo.dataaccess.dao.guicy.ClassificationTagDAOImpl;
import com.teltavo.dataaccess.dao.guicy.ClassificationTypeDAOImpl;
import com.teltavo.dataaccess.dao.guicy.CombinedClassificationDAOImpl;
import com.teltavo.dataaccess.dao.guicy.CompositeAssetDAOImpl;
import com.teltavo.dataaccess.dao.guicy.ConstraintDAOImpl;
import com.teltavo.dataaccess.dao.guicy.ConstraintDataDAOImpl;
import com.teltavo.dataaccess.dao.guicy.ConstraintSelectionDAOImpl;
import com.teltavo.dataaccess.dao.guicy.CorporateActionDAOImpl;
import com.teltavo.dataaccess.dao.guicy.CountryDAOImpl;
import com.teltavo.dataaccess.dao.guicy.CurrencyDAOImpl;
import com.teltavo.dataaccess.dao.guicy.DataAssetColumnDAOImpl;
import com.teltavo.dataaccess.dao.guicy.DataAssetDAOImpl;
import com.teltavo.dataaccess.dao.guicy.DataBaseSettingsValidatorDAOImpl;
import com.teltavo.dataaccess.dao.guicy.DataColumnAliasDAOImpl;
import com.teltavo.dataaccess.dao.guicy.DataColumnDirectoryDAOImpl;
import com.teltavo.dataaccess.dao.guicy.DataColumnOccurrenceDAOImpl;
import com.teltavo.dataaccess.dao.guicy.DataColumnTagDAOImpl;
import com.teltavo.dataaccess.dao.guicy.DataCountryColumnDAOImpl;
import com.teltavo.dataaccess.dao.guicy.DataCurrencyColumnDAOImpl;
import com.teltavo.dataaccess.dao.guicy.DataCurrencyDAOImpl;
import com.teltavo.dataaccess.dao.guicy.DataFactorColumnDAOImpl;
import com.teltavo.dataaccess.dao.guicy.DataFactorDAOImpl;
import com.teltavo.dataaccess.dao.guicy.DataTableDirectoryDAOImpl;
import com.teltavo.dataaccess.dao.guicy.EntityDAOImpl;
import com.teltavo.dataaccess.dao.guicy.EventDAOImpl;
import com.teltavo.dataaccess.dao.guicy.EventPriorityDAOImpl;
import com.teltavo.dataaccess.dao.guicy.EventTypeDAOImpl;
import com.teltavo.dataaccess.dao.guicy.FactorDAOImpl;
import com.teltavo.dataaccess.dao.guicy.FactorOccurrenceDAOImpl;
import com.teltavo.dataaccess.dao.guicy.FutureAssetDAOImpl;
import com.teltavo.dataaccess.dao.guicy.GroupDAOImpl;
import com.teltavo.dataaccess.dao.guicy.HistoricalStressTestingEventDAOImpl;
import com.teltavo.dataaccess.dao.guicy.LastKnownIdentifierDAOImpl;
import com.teltavo.dataaccess.dao.guicy.LocalUniverseDAOImpl;
import com.teltavo.dataaccess.dao.guicy.ModelDirectoryDAOImpl;
import com.teltavo.dataaccess.dao.guicy.ModelFamilyDAOImpl;
import com.teltavo.dataaccess.dao.guicy.ModelFamilyTradingDatesDAOImpl;
import com.teltavo.dataaccess.dao.guicy.ModelOccurrenceDAOImpl;
import com.teltavo.dataaccess.dao.guicy.ModelSpecificCovarianceDAOImpl;
import com.teltavo.dataaccess.dao.guicy.ModelTagDAOImpl;
import com.teltavo.dataaccess.dao.guicy.ObjectiveDAOImpl;
import com.teltavo.dataaccess.dao.guicy.ObjectiveTermDAOImpl;
import com.teltavo.dataaccess.dao.guicy.ObjectiveTermDataDAOImpl;
import com.teltavo.dataaccess.dao.guicy.ObjectiveTermInObjectiveDAOImpl;
import com.teltavo.dataaccess.dao.guicy.PAAssetContributionFactorDAOImpl;
import com.teltavo.dataaccess.dao.guicy.PAAssetDetailsReturnDAOImpl;
import com.teltavo.dataaccess.dao.guicy.PAClassifLinkedInfoReturnDAOImpl;
import com.teltavo.dataaccess.dao.guicy.PAFactorStatsFactorDAOImpl;
import com.teltavo.dataaccess.dao.guicy.PAGroupingResultsFactorDAOImpl;
import com.teltavo.dataaccess.dao.guicy.PAGroupingResultsReturnDAOImpl;
import com.teltavo.dataaccess.dao.guicy.PAPortResultsDecompFactorDAOImpl;
import com.teltavo.dataaccess.dao.guicy.PAPortfolioResultsDAOImpl;
import com.teltavo.dataaccess.dao.guicy.PASubperiodResultsFactorDAOImpl;
import com.teltavo.dataaccess.dao.guicy.PASubperiodResultsReturnDAOImpl;
import com.teltavo.dataaccess.dao.guicy.PermissionTypeDAOImpl;
import com.teltavo.dataaccess.dao.guicy.PortfolioDAOImpl;
import com.teltavo.dataaccess.dao.guicy.PortfolioDataDAOImpl;
import com.teltavo.dataaccess.dao.guicy.PortfolioDefaultsDAOImpl;
import com.teltavo.dataaccess.dao.guicy.PortfolioRefValueTypeDAOImpl;
import com.teltavo.dataaccess.dao.guicy.PortfolioTagDAOImpl;
import com.teltavo.dataaccess.dao.guicy.PortfolioTypeDAOImpl;
import com.teltavo.dataaccess.dao.guicy.PrimarySymbolDAOImpl;
import com.teltavo.dataaccess.dao.guicy.RAAssetDetailsDAOImpl;
import com.teltavo.dataaccess.dao.guicy.RAAssetDetailsFactorExposureDAOImpl;
import com.teltavo.dataaccess.dao.guicy.RAFactorTimeSeriesDAOImpl;
import com.teltavo.dataaccess.dao.guicy.RAFactorTypeDAOImpl;
import com.teltavo.dataaccess.dao.guicy.RAFactorTypeTimeSeriesDAOImpl;
import com.teltavo.dataaccess.dao.guicy.RAFactorsDAOImpl;
import com.teltavo.dataaccess.dao.guicy.RARiskDecompositionDAOImpl;
import com.teltavo.dataaccess.dao.guicy.RASummaryDAOImpl;
import com.teltavo.dataaccess.dao.guicy.RATimeSeriesDAOImpl;
import com.teltavo.dataaccess.dao.guicy.ReportParametersDAOImpl;
import com.teltavo.dataaccess.dao.guicy.RoleDAOImpl;
import com.teltavo.dataaccess.dao.guicy.SavepointDAOImpl;
import com.teltavo.dataaccess.dao.guicy.SchemaVersionDAOImpl;
import com.teltavo.dataaccess.dao.guicy.StrategyDAOImpl;
import com.teltavo.dataaccess.dao.guicy.TagDAOImpl;
import com.teltavo.dataaccess.dao.guicy.TaskDAOImpl;
import com.teltavo.dataaccess.dao.guicy.TaskDataDAOImpl;
import com.teltavo.dataaccess.dao.guicy.TaskDependenciesDAOImpl;
import com.teltavo.dataaccess.dao.guicy.TaskInstanceDAOImpl;
import com.teltavo.dataaccess.dao.guicy.TaskInstanceDataDAOImpl;
import com.teltavo.dataaccess.dao.guicy.TaskInstanceResultAssetDataColumnDAOImpl;
import com.teltavo.dataaccess.dao.guicy.TaskInstanceResultCompositeAssetDataColumnDAOImpl;
import com.teltavo.dataaccess.dao.guicy.TaskInstanceResultDAOImpl;
import com.teltavo.dataaccess.dao.guicy.TaskInstanceResultEntityDataColumnDAOImpl;
import com.teltavo.dataaccess.dao.guicy.TaskInstanceResultSummaryDataColumnDAOImpl;
import com.teltavo.dataaccess.dao.guicy.TaskInstanceStatusDAOImpl;
import com.teltavo.dataaccess.dao.guicy.TaskRunInfoDAOImpl;
import com.teltavo.dataaccess.dao.guicy.TaskTypeDAOImpl;
import com.teltavo.dataaccess.dao.guicy.UnitTypeDAOImpl;
import com.teltavo.dataaccess.dao.guicy.UserDAOImpl;
import com.teltavo.dataaccess.dao.guicy.UserGroupDAOImpl;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dao.guicy.upsert.SaveInterceptor;
import com.teltavo.db.commons.dao.SchemaVersionDAO;
import com.teltavo.utils.cache.CacheHandler;
import com.teltavo.utils.cache.CacheHandlerImpl;
import com.google.common.eventbus.EventBus;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.matcher.AbstractMatcher;
import com.google.inject.matcher.Matchers;

import java.lang.reflect.Method;

/**
 * This class binds the DAOs used within the Server.
 */
public class TeltavoDAOModule extends AbstractModule
{
    /**
     * Guice runs this while building the injector, and the calls here only record bindings;
     * nothing is instantiated except the objects created with new inside the helper methods. Keys
     * are resolved after configure returns, so the three steps may refer to one another's keys in
     * any order. Each key may be bound only once, though: binding the same interface twice, here
     * or in another module installed into the same injector, makes injector creation fail with a
     * CreationException.
     */
    @Override
    protected void configure()
    {
        // Registers the EventBus, CacheHandler and the two directory-cache interfaces. A subclass
        // that overrides this protected method without calling it must bind those keys itself;
        // otherwise any class that injects one of them fails when the injector is created.
        this.bindCaches();
        // Adds linked bindings only. Guice builds the implementations when they are first needed,
        // or eagerly under Stage.PRODUCTION. Because Guice builds them, the interception
        // configured next can reach them.
        this.bindCustomDAOs();
        // The interceptor applies to every Guice-constructed instance whose methods match, whether
        // that instance's binding was declared before or after this call.
        this.bindInterceptors();
    }
    
    
    /**
     * This method binds the cache controller. This is the object that 
     * provides access to the cache layer - Copy generations and directories.
     */
    protected void bindCaches()
    {
        // Share one EventBus amongst all the caches.
        EventBus eventBus = new EventBus("Default EventBus");
        
        // This is an instance binding. Every injection point for EventBus receives this exact
        // object and Guice never constructs another, so code that posts or subscribes through an
        // injected EventBus uses the same bus that the cache handler is given below.
        this.bind(EventBus.class).toInstance(eventBus);
        
        // Built by hand and given the same bus that was bound above. Guice's method interception
        // applies only to objects Guice constructs, so this handler is not wrapped by the @Save
        // interceptor.
        CacheHandlerImpl cacheHandler = new CacheHandlerImpl(eventBus);
        
        // Only the CacheHandler interface key resolves to this object. Asking the injector for
        // CacheHandlerImpl by its concrete type goes through a separate just-in-time binding and
        // does not return this instance.
        this.bind(CacheHandler.class).toInstance(cacheHandler);
        
        
        // For directory caches, check whether the "disableCaching" system property asks for them
        // to be disabled.
        if("true".equals(System.getProperty("disableCaching")))
        {
            // Disable the data tables and data columns directory caches.
            this.bind(IDataTableDirectoryCache.class).to(DisabledDataTableDirectoryCache.class).in(Scopes.SINGLETON);
            // Both directory caches are switched by the same test, so the table and column caches
            // are either both real or both disabled. The disabled variants keep the SINGLETON
            // scope, so callers receive one shared object in either mode.
            this.bind(IDataColumnDirectoryCache.class).to(DisabledDataColumnDirectoryCache.class).in(Scopes.SINGLETON);
        }
        else
        {
            // This branch is taken unless the property equals exactly "true". Putting the literal
            // first means an unset property (null) simply falls through to here. The comparison is
            // case-sensitive, so -DdisableCaching=TRUE or -DdisableCaching=yes still enables
            // caching. The property is read once, while the module configures, so changing it
            // afterwards does not affect an injector already built.
            this.bind(IDataTableDirectoryCache.class).to(DataTableDirectoryCache.class).in(Scopes.SINGLETON);
            // Scopes.SINGLETON on the interface key gives one cache per injector, shared by every
            // class that injects IDataColumnDirectoryCache. Injecting DataColumnDirectoryCache by
            // its concrete class instead goes through a separate just-in-time binding and, unless
            // that class declares its own singleton scope, yields a different instance from the
            // one behind the interface.
            this.bind(IDataColumnDirectoryCache.class).to(DataColumnDirectoryCache.class).in(Scopes.SINGLETON);
        }
    }
    
    
    /**
     * This method binds the cache interceptors that allow for caching at the DAO layer.
     */
    protected void bindInterceptors()
    {
        // Created with new and shared by every intercepted method in the injector, so any state it
        // keeps is common to all the DAOs it wraps. Guice does not construct it, so its injectable
        // members are filled only through the requestInjection call below. Guice performs that
        // injection while building the injector, and the members are unset before then.
        final SaveInterceptor saveModifiedValuesInterceptor = new SaveInterceptor();
        
        // request injection on the values saved in the interceptor. This handles binding the caches to the interceptor
        requestInjection(saveModifiedValuesInterceptor);
        
        // bind the interceptor - the first item in the bindInterceptor is a filter for which classes the interceptor should be applied to.
        // we match everything. The second parameter is a filter to say which annotations to be looked for. We match just the 'Save' annotation,
        // on methods that are not the compiler's bridges, which carry the annotation too and would intercept a generic save twice.
        bindInterceptor(Matchers.any(), new AbstractMatcher<Method>() {
            // AbstractMatcher supplies the and(...) combinator used below. The combined matcher
            // accepts a method only when both this test and the @Save annotation check pass. The
            // annotation is looked up by reflection, so Save must be retained at runtime for any
            // method to match.
            @Override
            public boolean matches(final Method method) {
                // isSynthetic is true for any compiler-generated method, not only for bridges. A
                // non-synthetic method annotated @Save passes both tests and is routed through
                // saveModifiedValuesInterceptor. The same annotation on a synthetic method is
                // ignored, as is a non-synthetic method without @Save. Guice also intercepts only
                // instances it constructs, and only methods that are not private, static or final.
                return !method.isSynthetic();
            }
        }.and(Matchers.annotatedWith(Save.class)), saveModifiedValuesInterceptor);
    }
    
    protected void bindCustomDAOs()
    {
        // ModelDirectoryDAO, DataTableDirectoryDAO and DataColumnDirectoryDAO are bound the same
        // way whatever the disableCaching property says. That switch only chooses which
        // implementation stands behind IDataTableDirectoryCache and IDataColumnDirectoryCache.
        this.bind(ModelDirectoryDAO.class).to(ModelDirectoryDAOImpl.class).in(Scopes.SINGLETON);

        this.bind(DataTableDirectoryDAO.class).to(DataTableDirectoryDAOImpl.class).in(Scopes.SINGLETON);

        this.bind(DataColumnDirectoryDAO.class).to(DataColumnDirectoryDAOImpl.class).in(Scopes.SINGLETON);

        this.bind(DataColumnOccurrenceDAO.class).to(DataColumnOccurrenceDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(DataColumnTagDAO.class).to(DataColumnTagDAOImpl.class).in(Scopes.SINGLETON);

        // A singleton here is one object per injector that every caller shares. Guice creates it
        // once even under concurrent first requests, but it does not serialize later calls into
        // it, so the implementation's own fields are seen by every thread that holds the DAO.
        this.bind(DataAssetDAO.class).to(DataAssetDAOImpl.class).in(Scopes.SINGLETON);

        this.bind(DataAssetColumnDAO.class).to(DataAssetColumnDAOImpl.class).in(Scopes.SINGLETON);

        this.bind(AssetDAO.class).to(AssetDAOImpl.class).in(Scopes.SINGLETON);

        this.bind(CurrencyDAO.class).to(CurrencyDAOImpl.class).in(Scopes.SINGLETON);

        this.bind(DataCurrencyDAO.class).to(DataCurrencyDAOImpl.class).in(Scopes.SINGLETON);

        this.bind(DataCurrencyColumnDAO.class).to(DataCurrencyColumnDAOImpl.class).in(Scopes.SINGLETON);
        
        // When interception applies, the object returned for an interface is a Guice-generated
        // subclass of the implementation. In that case getClass() on an injected DAO differs from
        // the implementation class, even though instanceof checks against the implementation still
        // succeed.
        this.bind(FactorDAO.class).to(FactorDAOImpl.class).in(Scopes.SINGLETON);

        this.bind(UnitTypeDAO.class).to(UnitTypeDAOImpl.class).in(Scopes.SINGLETON);

        this.bind(EntityDAO.class).to(EntityDAOImpl.class).in(Scopes.SINGLETON);
        
        // Under the default development stage these singletons are created lazily, the first time
        // something injects them. Under Stage.PRODUCTION Guice creates all of them while building
        // the injector, so a constructor failure in any DAO surfaces at startup instead of on
        // first use.
        this.bind(TagDAO.class).to(TagDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(ClassificationTypeDAO.class).to(ClassificationTypeDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(ClassificationDAO.class).to(ClassificationDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(ClassificationSchemeDAO.class).to(ClassificationSchemeDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(ClassificationSchemeOccurrenceDAO.class).to(ClassificationSchemeOccurrenceDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(ClassificationSchemeTagDAO.class).to(ClassificationSchemeTagDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(ClassificationTagDAO.class).to(ClassificationTagDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(ClassificationOccurrenceDAO.class).to(ClassificationOccurrenceDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(CompositeAssetDAO.class).to(CompositeAssetDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(BucketizerRuleDAO.class).to(BucketizerRuleDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(BucketizedClassificationDAO.class).to(BucketizedClassificationDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(BucketDetailsDAO.class).to(BucketDetailsDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(CombinedClassificationDAO.class).to(CombinedClassificationDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(DataFactorDAO.class).to(DataFactorDAOImpl.class).in(Scopes.SINGLETON);

        this.bind(DataFactorColumnDAO.class).to(DataFactorColumnDAOImpl.class).in(Scopes.SINGLETON);
       
        // Adding a DAO takes three steps: declare the interface, implement it in the guicy
        // package, and add one line of this form. An interface with no binding and no
        // @ImplementedBy cannot be injected, and any class that asks for it makes injector
        // creation fail.
        this.bind(AccountDAO.class).to(AccountDAOImpl.class).in(Scopes.SINGLETON);

        this.bind(AccountTagDAO.class).to(AccountTagDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(PortfolioTypeDAO.class).to(PortfolioTypeDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(PortfolioRefValueTypeDAO.class).to(PortfolioRefValueTypeDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(PortfolioDAO.class).to(PortfolioDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(PortfolioTagDAO.class).to(PortfolioTagDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(PortfolioDataDAO.class).to(PortfolioDataDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(PortfolioDefaultsDAO.class).to(PortfolioDefaultsDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(AccountPortfolioDAO.class).to(AccountPortfolioDAOImpl.class).in(Scopes.SINGLETON);

        // Dropping the .in(Scopes.SINGLETON) part from a line would make Guice build a fresh
        // implementation for every injection point. Each caller would then hold its own DAO object
        // instead of the shared one.
        this.bind(ModelOccurrenceDAO.class).to(ModelOccurrenceDAOImpl.class).in(Scopes.SINGLETON);

        this.bind(ModelFamilyDAO.class).to(ModelFamilyDAOImpl.class).in(Scopes.SINGLETON);

        this.bind(ModelFamilyTradingDatesDAO.class).to(ModelFamilyTradingDatesDAOImpl.class).in(Scopes.SINGLETON);

        this.bind(ModelTagDAO.class).to(ModelTagDAOImpl.class).in(Scopes.SINGLETON);

        this.bind(PrimarySymbolDAO.class).to(PrimarySymbolDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(TaskTypeDAO.class).to(TaskTypeDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(TaskInstanceStatusDAO.class).to(TaskInstanceStatusDAOImpl.class).in(Scopes.SINGLETON);
        
        // The order of these lines has no effect on construction order. Guice creates each
        // singleton when a dependency first demands it, and rearranging lines only changes
        // readability.
        this.bind(TaskDAO.class).to(TaskDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(TaskRunInfoDAO.class).to(TaskRunInfoDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(TaskDependenciesDAO.class).to(TaskDependenciesDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(TaskDataDAO.class).to(TaskDataDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(TaskInstanceDAO.class).to(TaskInstanceDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(TaskInstanceDataDAO.class).to(TaskInstanceDataDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(TaskInstanceResultDAO.class).to(TaskInstanceResultDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(TaskInstanceResultSummaryDataColumnDAO.class).to(TaskInstanceResultSummaryDataColumnDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(TaskInstanceResultEntityDataColumnDAO.class).to(TaskInstanceResultEntityDataColumnDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(TaskInstanceResultAssetDataColumnDAO.class).to(TaskInstanceResultAssetDataColumnDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(TaskInstanceResultCompositeAssetDataColumnDAO.class).to(TaskInstanceResultCompositeAssetDataColumnDAOImpl.class).in(Scopes.SINGLETON);

        // Removing a line here breaks every class that injects that interface, and the failure
        // appears when the injector is created, not when the DAO is first called.
        this.bind(ModelSpecificCovarianceDAO.class).to(ModelSpecificCovarianceDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(FactorOccurrenceDAO.class).to(FactorOccurrenceDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(CountryDAO.class).to(CountryDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(DataCountryColumnDAO.class).to(DataCountryColumnDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(CorporateActionDAO.class).to(CorporateActionDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(AttributeTimeSeriesMetadataDAO.class).to(AttributeTimeSeriesMetadataDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(DataBaseSettingsValidatorDAO.class).to(DataBaseSettingsValidatorDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(SavepointDAO.class).to(SavepointDAOImpl.class).in(Scopes.SINGLETON);

        this.bind(GroupDAO.class).to(GroupDAOImpl.class).in(Scopes.SINGLETON);

        this.bind(RoleDAO.class).to(RoleDAOImpl.class).in(Scopes.SINGLETON);

        this.bind(UserDAO.class).to(UserDAOImpl.class).in(Scopes.SINGLETON);

        this.bind(UserGroupDAO.class).to(UserGroupDAOImpl.class).in(Scopes.SINGLETON);

        this.bind(PermissionTypeDAO.class).to(PermissionTypeDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(HistoricalStressTestingEventDAO.class).to(HistoricalStressTestingEventDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(DataColumnAliasDAO.class).to(DataColumnAliasDAOImpl.class).in(Scopes.SINGLETON);

        this.bind(EventPriorityDAO.class).to(EventPriorityDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(EventTypeDAO.class).to(EventTypeDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(EventDAO.class).to(EventDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(FutureAssetDAO.class).to(FutureAssetDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(ClassificationBuilderDAO.class).to(ClassificationBuilderDAOImpl.class).in(Scopes.SINGLETON);
        
        // CacheGenerationsDAO is bound like every other DAO. Nothing in this module connects it to
        // the CacheHandler or EventBus bound in bindCaches; any such link comes from the injection
        // points of the classes involved.
        this.bind(CacheGenerationsDAO.class).to(CacheGenerationsDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(StrategyDAO.class).to(StrategyDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(LocalUniverseDAO.class).to(LocalUniverseDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(ObjectiveDAO.class).to(ObjectiveDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(ObjectiveTermDAO.class).to(ObjectiveTermDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(ObjectiveTermDataDAO.class).to(ObjectiveTermDataDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(ObjectiveTermInObjectiveDAO.class).to(ObjectiveTermInObjectiveDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(ConstraintDAO.class).to(ConstraintDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(ConstraintDataDAO.class).to(ConstraintDataDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(ConstraintSelectionDAO.class).to(ConstraintSelectionDAOImpl.class).in(Scopes.SINGLETON);
        
        // LastKnownIdentifierDAO closes the general group. The bindings after it follow the same
        // singleton pattern and are equally subject to @Save interception.
        this.bind(LastKnownIdentifierDAO.class).to(LastKnownIdentifierDAOImpl.class).in(Scopes.SINGLETON);
        
        // DAOs that only 001_com implements: the application users and the report data of the RA
        // and PA jobs.
        this.bind(AppUserDAO.class).to(AppUserDAOImpl.class).in(Scopes.SINGLETON);
        
        // Like the rest of this group, ReportParametersDAO resolves to a single implementation per
        // injector, so report code that injects it in several places shares one object.
        this.bind(ReportParametersDAO.class).to(ReportParametersDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(PAAssetContributionFactorDAO.class).to(PAAssetContributionFactorDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(PAAssetDetailsReturnDAO.class).to(PAAssetDetailsReturnDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(PAClassifLinkedInfoReturnDAO.class).to(PAClassifLinkedInfoReturnDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(PAFactorStatsFactorDAO.class).to(PAFactorStatsFactorDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(PAGroupingResultsFactorDAO.class).to(PAGroupingResultsFactorDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(PAGroupingResultsReturnDAO.class).to(PAGroupingResultsReturnDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(PAPortResultsDecompFactorDAO.class).to(PAPortResultsDecompFactorDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(PAPortfolioResultsDAO.class).to(PAPortfolioResultsDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(PASubperiodResultsFactorDAO.class).to(PASubperiodResultsFactorDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(PASubperiodResultsReturnDAO.class).to(PASubperiodResultsReturnDAOImpl.class).in(Scopes.SINGLETON);
        
        // The RA bindings mirror the PA ones above: one interface per implementation, singleton
        // scope, and no special handling in the module beyond what every other DAO receives.
        this.bind(RAAssetDetailsDAO.class).to(RAAssetDetailsDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(RAAssetDetailsFactorExposureDAO.class).to(RAAssetDetailsFactorExposureDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(RAFactorTimeSeriesDAO.class).to(RAFactorTimeSeriesDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(RAFactorTypeDAO.class).to(RAFactorTypeDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(RAFactorTypeTimeSeriesDAO.class).to(RAFactorTypeTimeSeriesDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(RAFactorsDAO.class).to(RAFactorsDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(RARiskDecompositionDAO.class).to(RARiskDecompositionDAOImpl.class).in(Scopes.SINGLETON);
        
        this.bind(RASummaryDAO.class).to(RASummaryDAOImpl.class).in(Scopes.SINGLETON);
        
        // This is the last of the report bindings. Searching this method for an interface name
        // shows the one implementation an injector will supply for it, because each key appears
        // only once.
        this.bind(RATimeSeriesDAO.class).to(RATimeSeriesDAOImpl.class).in(Scopes.SINGLETON);
        
        
        // The interface comes from com.teltavo.db.commons.dao rather than this module's DAO
        // package. The implementation still lives in the guicy package and gets the same singleton
        // scope and @Save interception as the others.
        this.bind(SchemaVersionDAO.class).to(SchemaVersionDAOImpl.class).in(Scopes.SINGLETON);
        
    }

}
