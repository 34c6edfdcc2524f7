/*
 * Guice module that wires the data controller layer: the top-level IDataController bindings, the
 * data source validator, one implementation per entity controller interface, the managers and two
 * helper classes. configure runs bindDataController first, which subclasses may override to change
 * which controller is cached, and then adds the fixed bindings. Entity controllers are bound
 * without a scope, so Guice builds a new one per injection. Managers and the two helpers are
 * singletons shared by every object from the same injector.
 */
package com.teltavo.datacontroller.internal;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.entity.IDataControllerAccount;
import com.teltavo.datacontroller.entity.IDataControllerAsset;
import com.teltavo.datacontroller.entity.IDataControllerAttribute;
import com.teltavo.datacontroller.entity.IDataControllerAttributeTimeSeriesMetadata;
import com.teltavo.datacontroller.entity.IDataControllerClassification;
import com.teltavo.datacontroller.entity.IDataControllerClassificationScheme;
import com.teltavo.datacontroller.entity.IDataControllerCorporateAction;
import com.teltavo.datacontroller.entity.IDataControllerCountry;
import com.teltavo.datacontroller.entity.IDataControllerCountryAttribute;
import com.teltavo.datacontroller.entity.IDataControllerCurrency;
import com.teltavo.datacontroller.entity.IDataControllerCurrencyAttribute;
import com.teltavo.datacontroller.entity.IDataControllerFactorAttribute;
import com.teltavo.datacontroller.entity.IDataControllerFactorRiskModel;
import com.teltavo.datacontroller.entity.IDataControllerPortfolio;
import com.teltavo.datacontroller.entity.IDataControllerReport;
import com.teltavo.datacontroller.entity.IDataControllerTag;
import com.teltavo.datacontroller.entity.IDataControllerTask;
import com.teltavo.datacontroller.internal.cache.IModelObjectCache;
import com.teltavo.datacontroller.internal.cache.ModelObjectCache;
import com.teltavo.datacontroller.internal.dto.factory.AttributeTimeSeriesMetadataDTOConverter;
import com.teltavo.datacontroller.internal.entity.DataControllerAccount;
import com.teltavo.datacontroller.internal.entity.DataControllerAsset;
import com.teltavo.datacontroller.internal.entity.DataControllerAttribute;
import com.teltavo.datacontroller.internal.entity.DataControllerAttributeTimeSeriesMetadata;
import com.teltavo.datacontroller.internal.entity.DataControllerClassification;
import com.teltavo.datacontroller.internal.entity.DataControllerClassificationScheme;
import com.teltavo.datacontroller.internal.entity.DataControllerCorporateAction;
import com.teltavo.datacontroller.internal.entity.DataControllerCountry;
import com.teltavo.datacontroller.internal.entity.DataControllerCountryAttribute;
import com.teltavo.datacontroller.internal.entity.DataControllerCurrency;
import com.teltavo.datacontroller.internal.entity.DataControllerCurrencyAttribute;
import com.teltavo.datacontroller.internal.entity.DataControllerFactorAttribute;
import com.teltavo.datacontroller.internal.entity.DataControllerFactorRiskModel;
import com.teltavo.datacontroller.internal.entity.DataControllerPortfolio;
import com.teltavo.datacontroller.internal.entity.DataControllerReport;
import com.teltavo.datacontroller.internal.entity.DataControllerTag;
import com.teltavo.datacontroller.internal.entity.DataControllerTask;
import com.teltavo.datacontroller.internal.manager.AccountManager;
import com.teltavo.datacontroller.internal.manager.AssetManager;
import com.teltavo.datacontroller.internal.manager.AttributeManager;
import com.teltavo.datacontroller.internal.manager.ClassificationManager;
import com.teltavo.datacontroller.internal.manager.ClassificationSchemeManager;
import com.teltavo.datacontroller.internal.manager.CorporateActionManager;
import com.teltavo.datacontroller.internal.manager.CountryAttributeManager;
import com.teltavo.datacontroller.internal.manager.CountryManager;
import com.teltavo.datacontroller.internal.manager.CurrencyAttributeManager;
import com.teltavo.datacontroller.internal.manager.DataColumnDirectoryManager;
import com.teltavo.datacontroller.internal.manager.DataColumnOccurrenceManager;
import com.teltavo.datacontroller.internal.manager.DataTableDirectoryManager;
import com.teltavo.datacontroller.internal.manager.FactorAttributeManager;
import com.teltavo.datacontroller.internal.manager.FactorRiskModelManager;
import com.teltavo.datacontroller.internal.manager.PAReportManager;
import com.teltavo.datacontroller.internal.manager.PortfolioManager;
import com.teltavo.datacontroller.internal.manager.PrimarySymbolManager;
import com.teltavo.datacontroller.internal.manager.RAReportManager;
import com.teltavo.datacontroller.internal.manager.TagManager;
import com.teltavo.datacontroller.internal.manager.TaskInstanceManager;
import com.teltavo.datacontroller.internal.manager.TaskInstanceResultAssetDataManager;
import com.teltavo.datacontroller.internal.manager.TaskInstanceResultEntityDataManager;
import com.teltavo.datacontroller.internal.manager.TaskInstanceResultSummaryDataManager;
import com.teltavo.datacontroller.internal.manager.TaskManager;
import com.teltavo.datacontroller.internal.table.DataTableConfigurationFactory;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.name.Names;

public class DataControllerModule extends AbstractModule {
	@Override
	protected void configure() {
		// Overridable step; an override replaces this method entirely, so the bindings and the
		// disableCaching check below apply only when it is not overridden.
		bindDataController();
		// The validator gets its DataBaseSettingsValidatorDAO through constructor injection, which
		// Guice must also be able to provide.
		bind(IDataSourceValidator.class).to(
				DataSourceValidatorImpl.class);
		
		// Entity controllers are listed before the managers, but Guice resolves bindings only when
		// the injector is built, so this order is not a dependency.
		bindDataControllers();
		bindManagers();
		
		// Singleton scope means one shared configuration factory and one time-series metadata
		// converter per injector.
		bind(DataTableConfigurationFactory.class).in(Scopes.SINGLETON);
                bind(AttributeTimeSeriesMetadataDTOConverter.class).in(Scopes.SINGLETON);
	}

	/**
	 * Each entity interface maps to one implementation class with no scope, so each injection
	 * point gets its own fresh instance.
	 */
	private void bindDataControllers() {
		bind(IDataControllerAccount.class).to(DataControllerAccount.class);
		bind(IDataControllerAsset.class).to(DataControllerAsset.class);
		bind(IDataControllerAttribute.class).to(DataControllerAttribute.class);
		bind(IDataControllerClassification.class).to(DataControllerClassification.class);
		bind(IDataControllerClassificationScheme.class).to(DataControllerClassificationScheme.class);
		bind(IDataControllerCurrency.class).to(DataControllerCurrency.class);
                bind(IDataControllerCountry.class).to(DataControllerCountry.class);
		bind(IDataControllerCountryAttribute.class).to(DataControllerCountryAttribute.class);
		bind(IDataControllerCurrencyAttribute.class).to(DataControllerCurrencyAttribute.class);
		bind(IDataControllerFactorRiskModel.class).to(DataControllerFactorRiskModel.class);
		bind(IDataControllerFactorAttribute.class).to(DataControllerFactorAttribute.class);
		bind(IDataControllerPortfolio.class).to(DataControllerPortfolio.class);
                bind(IDataControllerTag.class).to(DataControllerTag.class);
		bind(IDataControllerTask.class).to(DataControllerTask.class);
                bind(IDataControllerCorporateAction.class).to(DataControllerCorporateAction.class);
		// The time-series metadata controller sits alongside the singleton
		// AttributeTimeSeriesMetadataDTOConverter bound in configure.
		bind(IDataControllerAttributeTimeSeriesMetadata.class).to(DataControllerAttributeTimeSeriesMetadata.class);
	}

	/**
	 * Manager classes are bound to themselves as singletons, so any per-instance state they hold
	 * is shared by every controller created from the same injector.
	 */
	private void bindManagers() {
		bind(AccountManager.class).in(Scopes.SINGLETON);
		bind(AssetManager.class).in(Scopes.SINGLETON);
		bind(AttributeManager.class).in(Scopes.SINGLETON);
		bind(ClassificationManager.class).in(Scopes.SINGLETON);
		bind(ClassificationSchemeManager.class).in(Scopes.SINGLETON);
		bind(CurrencyAttributeManager.class).in(Scopes.SINGLETON);
		bind(CountryManager.class).in(Scopes.SINGLETON);
		bind(CountryAttributeManager.class).in(Scopes.SINGLETON);
		bind(DataColumnDirectoryManager.class).in(Scopes.SINGLETON);
		bind(DataColumnOccurrenceManager.class).in(Scopes.SINGLETON);
		bind(DataTableDirectoryManager.class).in(Scopes.SINGLETON);
		bind(FactorRiskModelManager.class).in(Scopes.SINGLETON);
		bind(FactorAttributeManager.class).in(Scopes.SINGLETON);
		bind(PortfolioManager.class).in(Scopes.SINGLETON);
		bind(PrimarySymbolManager.class).in(Scopes.SINGLETON);
                bind(TagManager.class).in(Scopes.SINGLETON);
		bind(TaskInstanceManager.class).in(Scopes.SINGLETON);
		bind(TaskManager.class).in(Scopes.SINGLETON);
		bind(RAReportManager.class).in(Scopes.SINGLETON);
		bind(PAReportManager.class).in(Scopes.SINGLETON);
                bind(CorporateActionManager.class).in(Scopes.SINGLETON);
                bind(TaskInstanceResultSummaryDataManager.class).in(Scopes.SINGLETON);
                bind(TaskInstanceResultAssetDataManager.class).in(Scopes.SINGLETON);            
                // This manager, like AssetManager above, also exposes a static cache clear that
                // AbstractDataController calls when a transaction ends uncommitted.
                bind(TaskInstanceResultEntityDataManager.class).in(Scopes.SINGLETON);
		bindReportingClasses();
	}
	
	private void bindReportingClasses() {
		// The report controller interface gets its implementation here, alongside the RA and PA
		// report managers.
		bind(IDataControllerReport.class).to(DataControllerReport.class);
		bind(RAReportManager.class).in(Scopes.SINGLETON);
		bind(PAReportManager.class).in(Scopes.SINGLETON);
	}
	
	/**
	 * Binds the {@link IDataController} implementations. This can be overridden to switch the caching layer on or off.
	 */
	protected void bindDataController() {
		// The unnamed binding is the one plain injections of IDataController receive; in this
		// module it is the uncached DataController.
		bind(IDataController.class).to(DataController.class);
		// The caching controller wraps the controller bound under this name.
		bind(IDataController.class).annotatedWith(Names.named("UncachedDataController")).to(DataController.class);
		// IModelObjectCache is bound even when caching is disabled below, so anything injecting it
		// still resolves.
		bind(IModelObjectCache.class).to(ModelObjectCache.class);
		// Starts as the caching class and is swapped only when the property check below passes.
		Class<? extends IDataController> cachingDataControllerClass = CachingDataController.class;
		// Only the exact lowercase string "true" switches caching off; for example,
		// -DdisableCaching=TRUE or an unset property leaves CachingDataController in place. The
		// property is read when configure runs, so changing it later has no effect on an injector
		// already built.
		if ("true".equals(System.getProperty("disableCaching"))) {
			cachingDataControllerClass = DataController.class;
		}
		// With caching disabled, the name CachedDataController resolves to the plain
		// DataController, so code asking for it by name works unchanged.
		bind(IDataController.class).annotatedWith(Names.named("CachedDataController")).to(cachingDataControllerClass);
	}
}
