/*
 * Wraps a second IDataController, injected under the name UncachedDataController, and implements
 * its methods either by forwarding each call unchanged or by routing it through an
 * IModelObjectCache. Cached reads build a CacheKey from their arguments and give the cache an
 * anonymous closure that repeats the same call on the wrapped controller, so the cache decides
 * when that call runs. Saves, renames and deletes of cached kinds put the wrapped call inside an
 * EvictionClosure handed to an evict method chosen by entity, set, name, or name and date. Tasks,
 * tags, reports, corporate actions and all header, name, date and tag lookups go straight to the
 * wrapped controller.
 */
package com.teltavo.datacontroller.internal;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.IDataControllerContext;
import com.teltavo.datacontroller.cache.CacheKey;
import com.teltavo.datacontroller.entity.IDataControllerTask;
import com.teltavo.datacontroller.enums.AssetType;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.datacontroller.internal.cache.IModelObjectCache;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.EvictionClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveSetClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveSetWithRestrictSetClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveSortedSetClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveWithRestrictSetClosure;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.account.Account;
import com.teltavo.model.account.PortfolioDefaults;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.BucketizedClassificationInput;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.CombinedClassificationInput;
import com.teltavo.model.corporateaction.CorporateAction;
import com.teltavo.model.country.Country;
import com.teltavo.model.country.CountryAttribute;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.metadata.AttributeTimeSeriesMetadata;
import com.teltavo.model.report.PAReportData;
import com.teltavo.model.report.RAReportData;
import com.teltavo.model.report.ReportParameters;
import com.teltavo.model.riskmodel.FactorAttribute;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.teltavo.model.task.ITaskType;
import com.teltavo.model.task.PeriodAssetData;
import com.teltavo.model.task.PeriodEntityData;
import com.teltavo.model.task.PeriodSummaryData;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.model.task.TaskInstanceResult;
import com.teltavo.model.task.TaskInstanceStatus;
import com.teltavo.model.task.TaskType;
import com.teltavo.utils.Pair;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import javax.annotation.Nullable;

import org.joda.time.LocalDate;

/**
 * A caching implementation of IDataController: lookups go through the IModelObjectCache, which
 * retrieves missing data from the wrapped IDataController instance. Saves, renames and deletes
 * evict the affected entries from the cache before the call is passed on to the wrapped instance.
 */
public final class CachingDataController
	implements IDataController {

	/**
	 * Shared by all cached reads and evictions below; clearCaches is the one method here that
	 * empties it as a whole, and each closure passed to it is the cache's route back to dc for
	 * that request.
	 */
	private final IModelObjectCache cache;
	/**
	 * Every call that needs data ends up on this controller, either directly or from inside a
	 * closure run by the cache; this class holds no data of its own apart from what cache keeps.
	 */
	private final IDataController dc;

	@Inject
	public CachingDataController(@Named("UncachedDataController") final IDataController dc, final IModelObjectCache modelObjectCache) {
		super();
		// Neither argument is checked, so a null dc or cache is only noticed as a
		// NullPointerException on the first method that uses it.
		this.dc = dc;
		this.cache = modelObjectCache;
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#setContext(com.teltavo.datacontroller.IDataControllerContext)
	 */
	@Override
	public void setContext(final IDataControllerContext context) {
		// The context goes to dc alone; nothing in this method touches cache, so entries loaded
		// under an earlier context are not removed by this call and need clearCaches or an
		// eviction to go.
		dc.setContext( context );
	}

	@Override
	public IDataControllerContext getContext() {
		// No copy of the context is kept here, so this returns whatever dc currently holds,
		// including a context set on dc directly rather than through setContext.
		return dc.getContext();
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#isDataSourceValid()
	 */
	@Override
	public boolean isDataSourceValid() {
		// Validity is judged by dc alone; a cache that still holds entries does not make this
		// return true.
		return dc.isDataSourceValid();
	}

	@Override
	public void clearCaches() {
		// dc is cleared before cache; if dc.clearCaches throws, cache.clearCache is not reached
		// and the entries in the model object cache survive the call.
		dc.clearCaches();
		cache.clearCache();
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getAsset(java.lang.String)
	 */
	@Override
	public Asset getAsset(final String assetID) {
		// The key is made from the id string alone, so repeated calls with an equal assetID share
		// one entry; the closure captures assetID and asks dc for the same asset whenever the
		// cache invokes it.
		return cache.getAsset( CacheKey.create( assetID ), new RetrieveClosure<Asset>() {

			@Override
			public Asset retrieve() {
				// Whatever dc returns here, null included, is handed back to the cache, which then
				// decides what getAsset returns.
				return dc.getAsset( assetID );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getAssetSet()
	 */
	@Override
	public SortedSet<Asset> getAssetSet() {
		// No CacheKey is built for the full set; the cache's getAssetSet method itself identifies
		// the single entry, unlike the id-keyed getAsset above.
		return cache.getAssetSet( new RetrieveSortedSetClosure<Asset>() {

			@Override
			public SortedSet<Asset> retrieve() {
				return dc.getAssetSet();
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getAssetSet(com.teltavo.datacontroller.enums.AssetType)
	 */
	@Override
	public SortedSet<? extends Asset> getAssetSet(final AssetType type) {
		// Only the unfiltered getAssetSet goes through the cache; filtering by AssetType is left
		// to dc on each call, so results here do not come from the cached full set.
		return dc.getAssetSet( type );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getAssetSet(org.joda.time.LocalDate,
	 * org.joda.time.LocalDate)
	 */
	@Override
	public SortedSet<Asset> getAssetSet(final LocalDate startDate, final LocalDate endDate) {
		// The date-bounded set is also fetched from dc each time; the bounds are passed through
		// unchecked, so ordering or null rules for them belong to dc.
		return dc.getAssetSet( startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getPrimarySymbolDesc()
	 */
	@Override
	public String getPrimarySymbolDesc() {
		// Primary symbol description and name are not cached; they are read from dc on each call,
		// so savePrimarySymbolInfo needs no eviction to be seen here.
		return dc.getPrimarySymbolDesc();
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getPrimarySymbolName()
	 */
	@Override
	public String getPrimarySymbolName() {
		return dc.getPrimarySymbolName();
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveAsset(com.teltavo.model.asset.Asset)
	 */
	@Override
	public void saveAsset(final Asset entity) {
		// The save is wrapped rather than called directly: evictAsset gets the entity so it can
		// pick the entries to remove, and it controls when dc.saveAsset runs relative to that
		// removal.
		cache.evictAsset( entity, new EvictionClosure() {

			@Override
			public void execute() {
				// Any exception from dc.saveAsset is thrown inside cache.evictAsset, since that is
				// where this closure is executed, and only reaches the caller through it.
				dc.saveAsset( entity );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveAssetSet(java.util.Set)
	 */
	@Override
	public void saveAssetSet(final Set<? extends Asset> entities) {
		// The whole set goes to evictAssets with one closure, so dc.saveAssetSet runs as one batch
		// rather than as one save per asset.
		cache.evictAssets( entities, new EvictionClosure() {

			@Override
			public void execute() {
				dc.saveAssetSet( entities );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#savePrimarySymbolInfo(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void savePrimarySymbolInfo(final String name, final String desc) {
		// Nothing cached in this class depends on these two strings, so the write goes to dc with
		// no eviction.
		dc.savePrimarySymbolInfo( name, desc );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#isMarketAssetLive(java.lang.String,
	 * org.joda.time.LocalDate)
	 */
	@Override
	public boolean isMarketAssetLive(final String primarySymbol, final LocalDate date) {
		// Liveness for a symbol on a date is asked of dc each time; it does not look at the cached
		// Asset for that symbol.
		return dc.isMarketAssetLive( primarySymbol, date );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#renameAsset(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void renameAsset(final String oldName, final String newName) {
		// Eviction is keyed by oldName alone; no entry under newName is passed to the cache before
		// dc renames the asset.
		cache.evictAsset( oldName, new EvictionClosure() {

			@Override
			public void execute() {
				dc.renameAsset( oldName, newName );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#deleteAsset(java.lang.String)
	 */
	@Override
	public void deleteAsset(final String name) {
		// Uses the same name-based evictAsset overload as renameAsset, passing the name that dc is
		// then asked to delete.
		cache.evictAsset( name, new EvictionClosure() {

			@Override
			public void execute() {
				dc.deleteAsset( name );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getAttribute(com.teltavo.model.attribute.Attribute)
	 */
	@Override
	public Attribute<?> getAttribute(final Attribute<?> entityHeader) {
		// Keyed by the whole header through CacheKey.create(entityHeader), not by its name and
		// date; the closure hands the same header object to dc.
		return cache.getAttribute( CacheKey.create( entityHeader ), new RetrieveClosure<Attribute<?>>() {

			@Override
			public Attribute<?> retrieve() {
				return dc.getAttribute( entityHeader );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getAttribute(java.lang.String,
	 * org.joda.time.LocalDate)
	 */
	@Override
	public Attribute<?> getAttribute(final String name, final LocalDate date) {
		// Keyed by name and date; the restricted overloads fall back to this entry when their set
		// is null, and deleteAttribute(name, date) builds the same key to evict.
		return cache.getAttribute( CacheKey.create( name, date ), new RetrieveClosure<Attribute<?>>() {

			@Override
			public Attribute<?> retrieve() {
				return dc.getAttribute( name, date );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getAttribute(com.teltavo.model.attribute.Attribute,
	 * java.util.Set)
	 */
	@Override
	public Attribute<?> getAttribute(final Attribute<?> entityHeader, final Set<Asset> restrictSet) {
		// Name and date are read off the header first, so a null header throws
		// NullPointerException here; the lookup then takes the name-and-date path, not the
		// header-keyed entry used by getAttribute(entityHeader).
		return getAttribute( entityHeader.getName(), entityHeader.getDate(), restrictSet );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getAttribute(java.lang.String,
	 * org.joda.time.LocalDate, java.util.Set)
	 */
	@Override
	public Attribute<?> getAttribute(final String name, final LocalDate date, final Set<Asset> restrictSet) {
		// An empty but non-null set is not treated as null: getAttribute("x", d, emptySet) still
		// takes the restricted path below, while getAttribute("x", d, null) shares the
		// CacheKey.create("x", d) entry.
		if (restrictSet == null) {
			/*
			 * Without a restrictSet all assets for the date are wanted, so use the lookup of the whole entity
			 */
			return getAttribute( name, date );
		}

		// The closure's own restrictSet parameter hides the method argument, so dc is asked with
		// whatever set the cache passes in, which need not be the caller's full set.
		RetrieveWithRestrictSetClosure<Attribute<?>> closure = new RetrieveWithRestrictSetClosure<Attribute<?>>() {

			@Override
			public Attribute<?> retrieve(final Set<Asset> restrictSet) {
				return dc.getAttribute( name, date, restrictSet );
			}
		};

		// The key comes from createFromSomeAssets rather than create, and the set is not part of
		// it; restrictSet goes to the cache as its own argument alongside the key.
		return cache.getAttribute( CacheKey.createFromSomeAssets( name, date ), restrictSet, closure );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getAttributes(java.util.Set,
	 * org.joda.time.LocalDate, java.util.Set)
	 */
	@Override
	public Set<Attribute<?>> getAttributes(final Set<String> attributeNames, final LocalDate date,
			final Set<Asset> restrictSet) {
		// The restrictSet check runs before the name check, so a null set with null or empty names
		// reaches the two-argument overload, which returns an empty set the same way.
		if (restrictSet == null) {
			/*
			 * Without a restrictSet all assets for the date are wanted, so use the lookup of the whole entities
			 */
			return getAttributes( attributeNames, date );
		}

		// Null or empty names return a new HashSet without calling cache or dc; for example, names
		// = {} with a set of 3 assets gives an empty result and no query at all.
		if ( attributeNames == null || attributeNames.isEmpty() ) {
			return Sets.newHashSet();
		}
		// No CacheKey is built here: names, date and restrictSet go to the cache as they are, and
		// the closure serves whatever the cache asks to retrieve.
		return cache.getAttributes( attributeNames, date, restrictSet,
				new RetrieveSetWithRestrictSetClosure<Attribute<?>>() {

					@Override
					public Set<Attribute<?>> retrieve(final Set<Asset> restrictSet) {
						// The parameter again hides the outer restrictSet, so dc gets the cache's
						// set, while attributeNames and date come unchanged from the enclosing
						// call, the full name set included.
						return dc.getAttributes( attributeNames, date, restrictSet );
					}
				} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getAttributes(java.util.Set,
	 * org.joda.time.LocalDate)
	 */
	@Override
	public Set<Attribute<?>> getAttributes(final Set<String> attributeNames, final LocalDate date) {
		// Each empty or null request gets its own fresh HashSet, so a caller that adds to the
		// result does not change what later calls return.
		if ( attributeNames == null || attributeNames.isEmpty() ) {
			return Sets.newHashSet();
		}

		// When run, the closure asks dc for all of attributeNames at once; even if the cache
		// already holds some of those attributes, the request issued through this closure names
		// them all.
		return cache.getAttributes( attributeNames, date, new RetrieveSetClosure<Attribute<?>>() {

			@Override
			public Set<Attribute<?>> retrieve() {
				return dc.getAttributes( attributeNames, date );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getAttributeDates(java.lang.String,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public SortedSet<LocalDate> getAttributeDates(final String name, final LocalDate startDate,
			final LocalDate endDate) {
		// Date lists are not cached, so each call reaches dc and no save or delete in this class
		// has to evict anything for them.
		return dc.getAttributeDates( name, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getAttributeHeaders(java.lang.String,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public SortedSet<Attribute<?>> getAttributeHeaders(final String name, final LocalDate startDate,
			final LocalDate endDate) {
		// Headers are fetched from dc each time; they are not read from the entries that
		// getAttribute(entityHeader) stores, even though such a header can serve as that method's
		// key.
		return dc.getAttributeHeaders( name, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getAttributeHeadersForTag(com.teltavo.model.Tag,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public SortedSet<Attribute<?>> getAttributeHeadersForTag(final Tag tag, final LocalDate startDate,
			final LocalDate endDate) {
		// Tag-based header lookup goes straight to dc; since tags are not cached either, renameTag
		// and deleteTag have nothing in cache to evict for this result.
		return dc.getAttributeHeadersForTag( tag, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getAttributeNames()
	 */
	@Override
	public SortedSet<String> getAttributeNames() {
		// Like each name listing in this class, this bypasses the cache, so renameAttribute and
		// deleteAttribute affect it only through dc.
		return dc.getAttributeNames();
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getActiveAttributeNames(org.joda.time.LocalDate,
	 * org.joda.time.LocalDate)
	 */
	@Override
	public Set<String> getActiveAttributeNames(final LocalDate startDate, final LocalDate endDate) {
		// The start and end dates go to dc unchanged; rules for open, null or reversed ranges are
		// decided there.
		return dc.getActiveAttributeNames( startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getAttributeNamesForTag(com.teltavo.model.Tag)
	 */
	@Override
	public SortedSet<String> getAttributeNamesForTag(final Tag tag) {
		return dc.getAttributeNamesForTag( tag );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getActiveAttributeNamesForTag(com.teltavo.model.Tag,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public Set<String> getActiveAttributeNamesForTag(final Tag tag, final LocalDate startDate, final LocalDate endDate) {
		// Tag and range are forwarded together in a single call; nothing is combined or filtered
		// in this class.
		return dc.getActiveAttributeNamesForTag( tag, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getAttributeNamesForUnitType(com.teltavo.model.UnitType)
	 */
	@Override
	public SortedSet<String> getAttributeNamesForUnitType(final UnitType unitType) {
		// Unit-type filtering is done by dc; the cached attributes are not scanned to answer this.
		return dc.getAttributeNamesForUnitType( unitType );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTagsForAttributeName(java.lang.String)
	 */
	@Override
	public Set<Tag> getTagsForAttributeName(final String name) {
		return dc.getTagsForAttributeName( name );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getAttributeAssets(java.lang.String,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public SortedSet<Asset> getAttributeAssets(final String name, final LocalDate startDate, final LocalDate endDate) {
		// Forwarded to dc; the asset set cached by getAssetSet is not consulted to build this
		// result.
		return dc.getAttributeAssets( name, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveAttribute(com.teltavo.model.attribute.Attribute,
	 * com.teltavo.datacontroller.enums.EncryptionType)
	 */
	@Override
	public void saveAttribute(final Attribute<?> entity, final EncryptionType encryption) {
		// The encryption choice reaches dc only; eviction depends on the entity alone, so the
		// three saveAttribute overloads evict identically.
		cache.evictAttribute( entity, new EvictionClosure() {

			@Override
			public void execute() {
				dc.saveAttribute( entity, encryption );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveAttribute(com.teltavo.model.attribute.Attribute,
	 * boolean, com.teltavo.datacontroller.enums.EncryptionType)
	 */
	@Override
	public void saveAttribute(final Attribute<?> entity, final boolean updateOnly, final EncryptionType encryption) {
		// updateOnly is passed to dc inside the closure; evictAttribute(entity) is called whatever
		// its value, so an update-only save evicts as much as a full save.
		cache.evictAttribute( entity, new EvictionClosure() {

			@Override
			public void execute() {
				dc.saveAttribute( entity, updateOnly, encryption );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveAttribute(com.teltavo.model.attribute.Attribute)
	 */
	@Override
	public void saveAttribute(final Attribute<?> entity) {
		// The single-argument save leaves any encryption or update choice to dc's own one-argument
		// method.
		cache.evictAttribute( entity, new EvictionClosure() {

			@Override
			public void execute() {
				dc.saveAttribute( entity );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveAttributeSet(java.util.Set,
	 * com.teltavo.datacontroller.enums.EncryptionType)
	 */
	@Override
	public void saveAttributeSet(final Set<? extends Attribute<?>> entities, final EncryptionType encryption) {
		// The four saveAttributeSet overloads all evict through evictAttributes with the entity
		// set; encryption and sparse names are seen only by dc.
		cache.evictAttributes( entities, new EvictionClosure() {

			@Override
			public void execute() {
				dc.saveAttributeSet( entities, encryption );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveAttributeSet(java.util.Set, java.util.Set)
	 */
	@Override
	public void saveAttributeSet(final Set<? extends Attribute<?>> entities, final Set<String> sparseAttributes) {
		// The sparseAttributes names play no part in eviction; only the entities in the set are
		// given to the cache to choose what it removes.
		cache.evictAttributes( entities, new EvictionClosure() {

			@Override
			public void execute() {
				dc.saveAttributeSet( entities, sparseAttributes );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveAttributeSet(java.util.Set,
	 * com.teltavo.datacontroller.enums.EncryptionType, java.util.Set)
	 */
	@Override
	public void saveAttributeSet(final Set<? extends Attribute<?>> entities, final EncryptionType encryption,
			final Set<String> sparseAttributes) {
		// Combines the encryption and sparse-name arguments for dc; eviction is the same single
		// evictAttributes call as in the other set overloads.
		cache.evictAttributes( entities, new EvictionClosure() {

			@Override
			public void execute() {
				dc.saveAttributeSet( entities, encryption, sparseAttributes );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveAttributeSet(java.util.Set)
	 */
	@Override
	public void saveAttributeSet(final Set<? extends Attribute<?>> entities) {
		// Without encryption or sparse names, dc's one-argument set save applies its own handling
		// of both.
		cache.evictAttributes( entities, new EvictionClosure() {

			@Override
			public void execute() {
				dc.saveAttributeSet( entities );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#deleteAttribute(java.lang.String,
	 * org.joda.time.LocalDate)
	 */
	@Override
	public void deleteAttribute(final String name, final LocalDate date) {
		// Builds the same CacheKey.create(name, date) that getAttribute(name, date) caches under,
		// so that lookup's entry is the one named to the cache.
		cache.evictAttribute( CacheKey.create( name, date ), new EvictionClosure() {

			@Override
			public void execute() {
				dc.deleteAttribute( name, date );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#deleteAttribute(java.lang.String)
	 */
	@Override
	public void deleteAttribute(final String attributeName) {
		// With no date, eviction is by attribute name through the same overload renameAttribute
		// uses for its old name.
		cache.evictAttribute( attributeName, new EvictionClosure() {

			@Override
			public void execute() {
				dc.deleteAttribute( attributeName );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#deleteFactorAttribute(java.lang.String,
	 * org.joda.time.LocalDate)
	 */
	@Override
	public void deleteFactorAttribute(final String name, final LocalDate date) {
		// This evicts the factor attribute entry of this name and date, the key
		// getFactorAttribute(name, date) caches under.
		cache.evictFactorAttribute( name, date, new EvictionClosure() {

			@Override
			public void execute() {
				dc.deleteFactorAttribute( name, date );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#deleteFactorAttribute(java.lang.String)
	 */
	@Override
	public void deleteFactorAttribute(final String attributeName) {
		// Eviction is by name alone, from the factor attribute entries, before the factor attribute
		// is deleted.
		cache.evictFactorAttribute( attributeName, new EvictionClosure() {

			@Override
			public void execute() {
				dc.deleteFactorAttribute( attributeName );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#renameAttribute(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void renameAttribute(final String oldName, final String newName) {
		// Only oldName is given to the cache; an entry already cached under newName is not named
		// here.
		cache.evictAttribute( oldName, new EvictionClosure() {

			@Override
			public void execute() {
				dc.renameAttribute( oldName, newName );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#areAttributesEncrypted(java.util.Set)
	 */
	@Override
	public Map<String, EncryptionType> areAttributesEncrypted(final Set<String> attributeNames) {
		// Encryption flags come from dc on each call, so a save with a new EncryptionType needs no
		// eviction for this query to reach dc again.
		return dc.areAttributesEncrypted( attributeNames );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#isAttributeEncrypted(java.lang.String)
	 */
	@Override
	public EncryptionType isAttributeEncrypted(final String attributeName) {
		// Single-name form of the query above, also answered by dc directly.
		return dc.isAttributeEncrypted( attributeName );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getAccount(com.teltavo.model.account.Account)
	 */
	@Override
	public Account getAccount(final Account account) {
		// Keyed by CacheKey.create(account), the object form, while renameAccount and
		// deleteAccount evict through evictAccount with a plain name string.
		return cache.getAccount( CacheKey.create( account ), new RetrieveClosure<Account>() {

			@Override
			public Account retrieve() {
				return dc.getAccount( account );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getAccountHeaders(java.lang.String)
	 */
	@Override
	public SortedSet<Account> getAccountHeaders(final String accountName) {
		// Account headers for a name are fetched from dc, not assembled from accounts held in
		// cache.
		return dc.getAccountHeaders( accountName );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getAccountHeadersForTag(com.teltavo.model.Tag)
	 */
	@Override
	public SortedSet<Account> getAccountHeadersForTag(final Tag tag) {
		// Tag lookups for accounts also skip the cache; the Tag is passed to dc as given.
		return dc.getAccountHeadersForTag( tag );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getAccountNames()
	 */
	@Override
	public SortedSet<String> getAccountNames() {
		return dc.getAccountNames();
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getAccountNamesForTag(com.teltavo.model.Tag)
	 */
	@Override
	public SortedSet<String> getAccountNamesForTag(final Tag tag) {
		return dc.getAccountNamesForTag( tag );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTagsForAccountName(java.lang.String)
	 */
	@Override
	public Set<Tag> getTagsForAccountName(final String name) {
		return dc.getTagsForAccountName( name );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveAccount(com.teltavo.model.account.Account)
	 */
	@Override
	public void saveAccount(final Account entity) {
		// evictAccount receives the entity here; renameAccount and deleteAccount use its
		// name-based overload.
		cache.evictAccount( entity, new EvictionClosure() {

			@Override
			public void execute() {
				dc.saveAccount( entity );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveAccountSet(java.util.Set)
	 */
	@Override
	public void saveAccountSet(final Set<? extends Account> entities) {
		// One evictAccounts call covers the whole set, with one dc.saveAccountSet inside it.
		cache.evictAccounts( entities, new EvictionClosure() {

			@Override
			public void execute() {
				dc.saveAccountSet( entities );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#renameAccount(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void renameAccount(final String oldName, final String newName) {
		// As with assets, only oldName is handed to the cache before dc renames the account.
		cache.evictAccount( oldName, new EvictionClosure() {

			@Override
			public void execute() {
				dc.renameAccount( oldName, newName );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#deleteAccount(java.lang.String)
	 */
	@Override
	public void deleteAccount(final String name) {
		// The account is evicted under the same name that dc is then asked to delete.
		cache.evictAccount( name, new EvictionClosure() {

			@Override
			public void execute() {
				dc.deleteAccount( name );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getPortfolio(com.teltavo.model.account.AbstractPortfolio)
	 */
	@Override
	public AbstractPortfolio getPortfolio(final AbstractPortfolio portfolioHeader) {
		// Header-keyed entry; getPortfolio(name, date) builds its key from name and date instead,
		// so the two overloads use differently built keys for the same portfolio.
		return cache.getPortfolio( CacheKey.create( portfolioHeader ), new RetrieveClosure<AbstractPortfolio>() {

			@Override
			public AbstractPortfolio retrieve() {
				return dc.getPortfolio( portfolioHeader );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getPortfolio(java.lang.String,
	 * org.joda.time.LocalDate)
	 */
	@Override
	public AbstractPortfolio getPortfolio(final String name, final LocalDate date) {
		// Name-and-date key, the same pair that deletePortfolio(name, date) hands to
		// evictPortfolio.
		return cache.getPortfolio( CacheKey.create( name, date ), new RetrieveClosure<AbstractPortfolio>() {

			@Override
			public AbstractPortfolio retrieve() {
				return dc.getPortfolio( name, date );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getPortfolioDates(java.lang.String,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public SortedSet<LocalDate> getPortfolioDates(final String portfolioName, final LocalDate startDate,
			final LocalDate endDate) {
		// Portfolio dates are fetched from dc each call and are not derived from cached
		// portfolios.
		return dc.getPortfolioDates( portfolioName, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getPortfolioHeaders(java.lang.String,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public SortedSet<AbstractPortfolio> getPortfolioHeaders(final String name, final LocalDate startDate,
			final LocalDate endDate) {
		// Headers over a range come from dc; none of the getPortfolio entries are read to build
		// them.
		return dc.getPortfolioHeaders( name, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getPortfolioHeadersForTag(com.teltavo.model.Tag,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public SortedSet<AbstractPortfolio> getPortfolioHeadersForTag(final Tag tag, final LocalDate startDate,
			final LocalDate endDate) {
		return dc.getPortfolioHeadersForTag( tag, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getPortfolioNames()
	 */
	@Override
	public SortedSet<String> getPortfolioNames() {
		// The list of portfolio names is not cached, so a rename or delete needs no cache step
		// here for this list to change.
		return dc.getPortfolioNames();
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#portfolioExists(java.lang.String)
	 */
	@Override
	public boolean portfolioExists(final String name) {
		// Existence is asked of dc each time, independent of whether getPortfolio has cached that
		// name.
		return dc.portfolioExists( name );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getPortfolioNamesForTag(com.teltavo.model.Tag)
	 */
	@Override
	public SortedSet<String> getPortfolioNamesForTag(final Tag tag) {
		return dc.getPortfolioNamesForTag( tag );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTagsForPortfolioName(java.lang.String)
	 */
	@Override
	public Set<Tag> getTagsForPortfolioName(final String name) {
		return dc.getTagsForPortfolioName( name );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#savePortfolio(com.teltavo.model.account.AbstractPortfolio)
	 */
	@Override
	public void savePortfolio(final AbstractPortfolio portfolio) {
		// The portfolio object picks the entries to evict; savePortfolio on dc runs from inside
		// the closure.
		cache.evictPortfolio( portfolio, new EvictionClosure() {

			@Override
			public void execute() {
				dc.savePortfolio( portfolio );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#savePortfolioSet(java.util.Set)
	 */
	@Override
	public void savePortfolioSet(final Set<? extends AbstractPortfolio> portfolios) {
		// One evictPortfolios call with the whole set; this set overload differs from the
		// name-based evictPortfolios used by deletePortfolios and renamePortfolio.
		cache.evictPortfolios( portfolios, new EvictionClosure() {

			@Override
			public void execute() {
				dc.savePortfolioSet( portfolios );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#deletePortfolio(java.lang.String,
	 * org.joda.time.LocalDate)
	 */
	@Override
	public void deletePortfolio(final String portfolioName, final LocalDate date) {
		// Evicts by name and date, the narrower of the two portfolio deletes; deletePortfolios
		// below evicts by name alone.
		cache.evictPortfolio( portfolioName, date, new EvictionClosure() {

			@Override
			public void execute() {
				dc.deletePortfolio( portfolioName, date );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#deletePortfolios(java.lang.String)
	 */
	@Override
	public void deletePortfolios(final String name) {
		// Name-only eviction through the plural evictPortfolios, paired with dc.deletePortfolios,
		// which also takes just the name.
		cache.evictPortfolios( name, new EvictionClosure() {

			@Override
			public void execute() {
				dc.deletePortfolios( name );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#renamePortfolio(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void renamePortfolio(final String oldName, final String newName) {
		// Uses the plural, name-wide evictPortfolios, unlike renameAsset and renameAccount, which
		// use singular name-based evictions.
		cache.evictPortfolios( oldName, new EvictionClosure() {

			@Override
			public void execute() {
				dc.renamePortfolio( oldName, newName );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getPortfolioDefaults(java.lang.String)
	 */
	@Override
	public PortfolioDefaults getPortfolioDefaults(final String portfolioName) {
		// Defaults are neither read from nor written to the cache, so savePortfolioDefaults below
		// has nothing to evict.
		return dc.getPortfolioDefaults( portfolioName );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#savePortfolioDefaults(java.lang.String,
	 * com.teltavo.model.account.PortfolioDefaults)
	 */
	@Override
	public void savePortfolioDefaults(final String portfolioName, final PortfolioDefaults portfolioDefaults) {
		dc.savePortfolioDefaults( portfolioName, portfolioDefaults );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getHoldingsAttributeNameForPortfolio(java.lang.String)
	 */
	@Override
	public String getHoldingsAttributeNameForPortfolio(final String portfolioName) {
		// The holdings attribute name is resolved by dc; no cached Attribute or portfolio is
		// consulted.
		return dc.getHoldingsAttributeNameForPortfolio( portfolioName );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getClassification(com.teltavo.model.classification.Classification)
	 */
	@Override
	public Classification getClassification(final Classification entityHeader) {
		// Keyed by the header object; the closure passes that same header to dc.
		return cache.getClassification( CacheKey.create( entityHeader ), new RetrieveClosure<Classification>() {

			@Override
			public Classification retrieve() {
				return dc.getClassification( entityHeader );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getClassification(com.teltavo.model.classification.Classification,
	 * java.util.Set)
	 */
	@Override
	public Classification getClassification(final Classification classification, @Nullable final Set<Asset> restrictSet) {
		// Name and date are read from classification, so null throws here; restrictSet may be
		// null, and a null one leads to getClassification(name, date).
		return getClassification( classification.getName(), classification.getDate(), restrictSet );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getClassification(java.lang.String,
	 * org.joda.time.LocalDate, java.util.Set)
	 */
	@Override
	public Classification getClassification(final String name, final LocalDate date, @Nullable final Set<Asset> restrictSet) {
		// An empty, non-null set is not treated as null and takes the restricted path with a
		// createFromSomeAssets key.
		if (restrictSet == null) {
			/*
			 * Without a restrictSet all assets for the date are wanted, so use the lookup of the whole entity
			 */
			return getClassification( name, date );
		}

		// The closure parameter hides the outer restrictSet; dc is queried with the set the cache
		// supplies, not necessarily the caller's.
		RetrieveWithRestrictSetClosure<Classification> closure = new RetrieveWithRestrictSetClosure<Classification>() {

			@Override
			public Classification retrieve(final Set<Asset> restrictSet) {
				return dc.getClassification( name, date, restrictSet );
			}
		};

		// The set travels beside the key, not inside it, as in the restricted attribute lookup.
		return cache.getClassification( CacheKey.createFromSomeAssets( name, date ), restrictSet, closure );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getClassification(java.lang.String,
	 * org.joda.time.LocalDate)
	 */
	@Override
	public Classification getClassification(final String name, final LocalDate date) {
		// The plain name-and-date lookup that the null-set path above lands on.
		return cache.getClassification( CacheKey.create( name, date ), new RetrieveClosure<Classification>() {

			@Override
			public Classification retrieve() {
				return dc.getClassification( name, date );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getClassificationDates(java.lang.String,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public SortedSet<LocalDate> getClassificationDates(final String name, final LocalDate startDate,
			final LocalDate endDate) {
		// Classification dates come from dc on each call; nothing here is cached.
		return dc.getClassificationDates( name, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getClassificationHeaders(java.lang.String,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public SortedSet<Classification> getClassificationHeaders(final String name, final LocalDate startDate,
			final LocalDate endDate) {
		return dc.getClassificationHeaders( name, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getClassificationHeadersForTag(com.teltavo.model.Tag,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public SortedSet<Classification> getClassificationHeadersForTag(final Tag tag, final LocalDate startDate,
			final LocalDate endDate) {
		return dc.getClassificationHeadersForTag( tag, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getClassificationNames()
	 */
	@Override
	public SortedSet<String> getClassificationNames() {
		// Name lists for classifications are uncached and forwarded as is.
		return dc.getClassificationNames();
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getActiveClassificationNames(org.joda.time.LocalDate,
	 * org.joda.time.LocalDate)
	 */
	@Override
	public Set<String> getActiveClassificationNames(final LocalDate startDate, final LocalDate endDate) {
		return dc.getActiveClassificationNames( startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getClassificationNamesForTag(com.teltavo.model.Tag)
	 */
	@Override
	public SortedSet<String> getClassificationNamesForTag(final Tag tag) {
		return dc.getClassificationNamesForTag( tag );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getActiveClassificationNamesForTag(com.teltavo.model.Tag,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public Set<String> getActiveClassificationNamesForTag(final Tag tag, final LocalDate startDate,
			final LocalDate endDate) {
		return dc.getActiveClassificationNamesForTag( tag, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTagsForClassificationName(java.lang.String)
	 */
	@Override
	public Set<Tag> getTagsForClassificationName(final String name) {
		return dc.getTagsForClassificationName( name );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getBucketizedClassificationInput(java.lang.String)
	 */
	@Override
	public BucketizedClassificationInput getBucketizedClassificationInput(final String name) {
		// Bucketized and combined inputs are not cached; reads here and their saves below go to dc
		// directly.
		return dc.getBucketizedClassificationInput( name );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getCombinedClassificationInput(java.lang.String)
	 */
	@Override
	public CombinedClassificationInput getCombinedClassificationInput(final String name) {
		return dc.getCombinedClassificationInput( name );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveClassification(com.teltavo.model.classification.Classification)
	 */
	@Override
	public void saveClassification(final Classification entity) {
		// The saved classification picks the entries to evict, and dc.saveClassification runs
		// inside the closure.
		cache.evictClassification( entity, new EvictionClosure() {

			@Override
			public void execute() {
				dc.saveClassification( entity );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveClassificationSet(java.util.Set)
	 */
	@Override
	public void saveClassificationSet(final Set<? extends Classification> entities) {
		// Set save with one evictClassifications call covering each entity in the set.
		cache.evictClassifications( entities, new EvictionClosure() {

			@Override
			public void execute() {
				dc.saveClassificationSet( entities );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveBucketizedClassificationInput(com.teltavo.model.classification.BucketizedClassificationInput)
	 */
	@Override
	public void saveBucketizedClassificationInput(final BucketizedClassificationInput bucketizedClassificationInput) {
		// This write touches no cache entry, including any cached Classification.
		dc.saveBucketizedClassificationInput( bucketizedClassificationInput );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveCombinedClassificationInput(com.teltavo.model.classification.CombinedClassificationInput)
	 */
	@Override
	public void saveCombinedClassificationInput(final CombinedClassificationInput combinedClassificationInput) {
		dc.saveCombinedClassificationInput( combinedClassificationInput );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#deleteClassification(java.lang.String,
	 * org.joda.time.LocalDate)
	 */
	@Override
	public void deleteClassification(final String name, final LocalDate date) {
		// Evicts the name-and-date pair through the singular evictClassification.
		cache.evictClassification( name, date, new EvictionClosure() {

			@Override
			public void execute() {
				dc.deleteClassification( name, date );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#deleteClassification(java.lang.String)
	 */
	@Override
	public void deleteClassification(final String name) {
		// Name-only delete uses the plural evictClassifications, the same call
		// renameClassification makes with its old name.
		cache.evictClassifications( name, new EvictionClosure() {

			@Override
			public void execute() {
				dc.deleteClassification( name );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#renameClassification(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void renameClassification(final String oldName, final String newName) {
		// Only oldName is evicted; entries under newName are not named.
		cache.evictClassifications( oldName, new EvictionClosure() {

			@Override
			public void execute() {
				dc.renameClassification( oldName, newName );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getClassificationScheme(com.teltavo.model.classification.ClassificationScheme)
	 */
	@Override
	public ClassificationScheme getClassificationScheme(final ClassificationScheme entityHeader) {
		// Keyed by the scheme header; the closure passes the same header to dc.
		return cache.getClassificationScheme( CacheKey.create( entityHeader ),
				new RetrieveClosure<ClassificationScheme>() {

					@Override
					public ClassificationScheme retrieve() {
						return dc.getClassificationScheme( entityHeader );
					}
				} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getClassificationScheme(java.lang.String,
	 * org.joda.time.LocalDate)
	 */
	@Override
	public ClassificationScheme getClassificationScheme(final String name, final LocalDate date) {
		// Name-and-date key for schemes, built the same way as for attributes and classifications
		// but stored via getClassificationScheme.
		return cache.getClassificationScheme( CacheKey.create( name, date ), new RetrieveClosure<ClassificationScheme>() {

			@Override
			public ClassificationScheme retrieve() {
				return dc.getClassificationScheme( name, date );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getClassificationSchemeDates(java.lang.String,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public SortedSet<LocalDate> getClassificationSchemeDates(final String name, final LocalDate startDate,
			final LocalDate endDate) {
		// Scheme dates are read from dc on each call.
		return dc.getClassificationSchemeDates( name, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getClassificationSchemeHeaders(java.lang.String,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public SortedSet<ClassificationScheme> getClassificationSchemeHeaders(final String name, final LocalDate startDate,
			final LocalDate endDate) {
		return dc.getClassificationSchemeHeaders( name, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getClassificationSchemeHeadersForTag(com.teltavo.model.Tag,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public SortedSet<ClassificationScheme> getClassificationSchemeHeadersForTag(final Tag tag,
			final LocalDate startDate, final LocalDate endDate) {
		return dc.getClassificationSchemeHeadersForTag( tag, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getClassificationSchemeNames()
	 */
	@Override
	public SortedSet<String> getClassificationSchemeNames() {
		return dc.getClassificationSchemeNames();
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getClassificationSchemeNamesForTag(com.teltavo.model.Tag)
	 */
	@Override
	public SortedSet<String> getClassificationSchemeNamesForTag(final Tag tag) {
		return dc.getClassificationSchemeNamesForTag( tag );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTagsForClassificationSchemeName(java.lang.String)
	 */
	@Override
	public Set<Tag> getTagsForClassificationSchemeName(final String name) {
		return dc.getTagsForClassificationSchemeName( name );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveClassificationScheme(com.teltavo.model.classification.ClassificationScheme)
	 */
	@Override
	public void saveClassificationScheme(final ClassificationScheme entity) {
		// The scheme entity picks the entries to evict.
		cache.evictClassificationScheme( entity, new EvictionClosure() {

			@Override
			public void execute() {
				dc.saveClassificationScheme( entity );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveClassificationSchemeSet(java.util.Set)
	 */
	@Override
	public void saveClassificationSchemeSet(final Set<? extends ClassificationScheme> entities) {
		// Set save evicts all given schemes in one call.
		cache.evictClassificationSchemes( entities, new EvictionClosure() {

			@Override
			public void execute() {
				dc.saveClassificationSchemeSet( entities );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#renameClassificationScheme(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void renameClassificationScheme(final String oldName, final String newName) {
		// Scheme renames and name-only deletes use the singular evictClassificationScheme with a
		// name, whereas classifications use the plural evictClassifications for the same two
		// cases.
		cache.evictClassificationScheme( oldName, new EvictionClosure() {

			@Override
			public void execute() {
				dc.renameClassificationScheme( oldName, newName );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#deleteClassificationScheme(java.lang.String,
	 * org.joda.time.LocalDate)
	 */
	@Override
	public void deleteClassificationScheme(final String name, final LocalDate date) {
		// Name-and-date eviction for one dated scheme.
		cache.evictClassificationScheme( name, date, new EvictionClosure() {

			@Override
			public void execute() {
				dc.deleteClassificationScheme( name, date );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#deleteClassificationScheme(java.lang.String)
	 */
	@Override
	public void deleteClassificationScheme(final String name) {
		// Name-only overload, the same one renameClassificationScheme uses.
		cache.evictClassificationScheme( name, new EvictionClosure() {

			@Override
			public void execute() {
				dc.deleteClassificationScheme( name );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getCurrency(java.lang.String)
	 */
	@Override
	public Currency getCurrency(final String name) {
		// Keyed by name alone, like getAsset and getCountry; no date enters the key.
		return cache.getCurrency( CacheKey.create( name ), new RetrieveClosure<Currency>() {

			@Override
			public Currency retrieve() {
				return dc.getCurrency( name );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getCurrencySet()
	 */
	@Override
	public SortedSet<Currency> getCurrencySet() {
		// The full currency set is a single cache entry, fetched from dc when the cache runs the
		// closure.
		return cache.getCurrencySet( new RetrieveSortedSetClosure<Currency>() {

			@Override
			public SortedSet<Currency> retrieve() {
				return dc.getCurrencySet();
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveCurrency(com.teltavo.model.currency.Currency)
	 */
	@Override
	public void saveCurrency(final Currency entity) {
		// The currency object picks the entries to evict.
		cache.evictCurrency( entity, new EvictionClosure() {

			@Override
			public void execute() {
				dc.saveCurrency( entity );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveCurrencySet(java.util.Set)
	 */
	@Override
	public void saveCurrencySet(final Set<? extends Currency> entities) {
		// The whole set goes to evictCurrencies in one call with one batch save on dc.
		cache.evictCurrencies( entities, new EvictionClosure() {

			@Override
			public void execute() {
				dc.saveCurrencySet( entities );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#renameCurrency(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void renameCurrency(final String oldName, final String newName) {
		// Only oldName is evicted before dc renames the currency.
		cache.evictCurrency( oldName, new EvictionClosure() {

			@Override
			public void execute() {
				dc.renameCurrency( oldName, newName );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#deleteCurrency(java.lang.String)
	 */
	@Override
	public void deleteCurrency(final String name) {
		// The currency is evicted under the name dc is then asked to delete.
		cache.evictCurrency( name, new EvictionClosure() {

			@Override
			public void execute() {
				dc.deleteCurrency( name );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getCurrencyAttribute(com.teltavo.model.currency.CurrencyAttribute)
	 */
	@Override
	public CurrencyAttribute getCurrencyAttribute(final CurrencyAttribute attributeHeader) {
		// Keyed by the header object, passed unchanged to dc.
		return cache.getCurrencyAttribute( CacheKey.create( attributeHeader ), new RetrieveClosure<CurrencyAttribute>() {

			@Override
			public CurrencyAttribute retrieve() {
				return dc.getCurrencyAttribute( attributeHeader );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getCurrencyAttribute(java.lang.String,
	 * org.joda.time.LocalDate)
	 */
	@Override
	public CurrencyAttribute getCurrencyAttribute(final String name, final LocalDate date) {
		// Name-and-date key for currency attributes, stored through getCurrencyAttribute.
		return cache.getCurrencyAttribute( CacheKey.create( name, date ), new RetrieveClosure<CurrencyAttribute>() {

			@Override
			public CurrencyAttribute retrieve() {
				return dc.getCurrencyAttribute( name, date );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getCurrencyAttributeHeadersForTag(com.teltavo.model.Tag,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public SortedSet<CurrencyAttribute> getCurrencyAttributeHeadersForTag(final Tag tag,
			final LocalDate startLocalDate, final LocalDate endLocalDate) {
		// The bounds are named startLocalDate and endLocalDate here but go to dc in the same order
		// as in the other range queries.
		return dc.getCurrencyAttributeHeadersForTag( tag, startLocalDate, endLocalDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getCurrencyAttributeHeaders(java.lang.String,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public SortedSet<CurrencyAttribute> getCurrencyAttributeHeaders(final String name, final LocalDate startDate,
			final LocalDate endDate) {
		// Currency attribute headers are fetched from dc, not from cached currency attributes.
		return dc.getCurrencyAttributeHeaders( name, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getCurrencyAttributeDates(java.lang.String,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public SortedSet<LocalDate> getCurrencyAttributeDates(final String attributeName, final LocalDate startDate,
			final LocalDate endDate) {
		return dc.getCurrencyAttributeDates( attributeName, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getCurrencyAttributeNames()
	 */
	@Override
	public SortedSet<String> getCurrencyAttributeNames() {
		// Names are uncached and come from dc each call.
		return dc.getCurrencyAttributeNames();
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getCurrencyAttributeNamesForTag(com.teltavo.model.Tag)
	 */
	@Override
	public SortedSet<String> getCurrencyAttributeNamesForTag(final Tag tag) {
		return dc.getCurrencyAttributeNamesForTag( tag );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTagsForCurrencyAttributeName(java.lang.String)
	 */
	@Override
	public Set<Tag> getTagsForCurrencyAttributeName(final String name) {
		return dc.getTagsForCurrencyAttributeName( name );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveCurrencyAttribute(com.teltavo.model.currency.CurrencyAttribute)
	 */
	@Override
	public void saveCurrencyAttribute(final CurrencyAttribute attribute) {
		// Evicts through evictCurrencyAttribute, separate from the evictCurrency calls used for
		// currencies themselves.
		cache.evictCurrencyAttribute( attribute, new EvictionClosure() {

			@Override
			public void execute() {
				dc.saveCurrencyAttribute( attribute );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveCurrencyAttributes(java.util.Set)
	 */
	@Override
	public void saveCurrencyAttributes(final Set<CurrencyAttribute> attributes) {
		// The whole set goes to evictCurrencyAttributes, with one dc save inside.
		cache.evictCurrencyAttributes( attributes, new EvictionClosure() {

			@Override
			public void execute() {
				dc.saveCurrencyAttributes( attributes );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getFactorRiskModel(com.teltavo.model.riskmodel.FactorRiskModel)
	 */
	@Override
	public FactorRiskModel getFactorRiskModel(final FactorRiskModel entityHeader) {
		// Keyed by the model header, which the closure also passes to dc.
		return cache.getFactorRiskModel( CacheKey.create( entityHeader ), new RetrieveClosure<FactorRiskModel>() {

			@Override
			public FactorRiskModel retrieve() {
				return dc.getFactorRiskModel( entityHeader );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getFactorRiskModel(java.lang.String,
	 * org.joda.time.LocalDate)
	 */
	@Override
	public FactorRiskModel getFactorRiskModel(final String name, final LocalDate date) {
		// Name-and-date key; the null-set path below lands here.
		return cache.getFactorRiskModel( CacheKey.create( name, date ), new RetrieveClosure<FactorRiskModel>() {

			@Override
			public FactorRiskModel retrieve() {
				return dc.getFactorRiskModel( name, date );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getFactorRiskModel(com.teltavo.model.riskmodel.FactorRiskModel,
	 * java.util.Set)
	 */
	@Override
	public FactorRiskModel getFactorRiskModel(final FactorRiskModel riskModel, @Nullable final Set<Asset> restrictSet) {
		// Name and date are read off riskModel, so null throws; a null restrictSet leads to
		// getFactorRiskModel(name, date).
		return getFactorRiskModel( riskModel.getName(), riskModel.getDate(), restrictSet );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getFactorRiskModel(java.lang.String,
	 * org.joda.time.LocalDate, java.util.Set)
	 */
	@Override
	public FactorRiskModel getFactorRiskModel(final String name, final LocalDate date,
			@Nullable final Set<Asset> restrictSet) {
		// Example: getFactorRiskModel("m", d, null) returns getFactorRiskModel("m", d); an empty
		// set goes on to the restricted lookup.
		if (restrictSet == null) {
			return getFactorRiskModel( name, date );
		}

		// The closure parameter hides the outer restrictSet, so dc gets the set supplied by the
		// cache.
		RetrieveWithRestrictSetClosure<FactorRiskModel> closure = new RetrieveWithRestrictSetClosure<FactorRiskModel>() {

			@Override
			public FactorRiskModel retrieve(final Set<Asset> restrictSet) {
				return dc.getFactorRiskModel( name, date, restrictSet );
			}
		};
		// Key from createFromSomeAssets with the set passed separately, matching the restricted
		// attribute and classification lookups.
		return cache.getFactorRiskModel( CacheKey.createFromSomeAssets( name, date ), restrictSet, closure );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getFactorRiskModelDates(java.lang.String,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public SortedSet<LocalDate> getFactorRiskModelDates(final String name, final LocalDate startDate,
			final LocalDate endDate) {
		// Model dates are fetched from dc each call.
		return dc.getFactorRiskModelDates( name, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getFactorRiskModelHeaders(java.lang.String,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public SortedSet<FactorRiskModel> getFactorRiskModelHeaders(final String name, final LocalDate startDate,
			final LocalDate endDate) {
		return dc.getFactorRiskModelHeaders( name, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getFactorRiskModelHeadersForTag(com.teltavo.model.Tag,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public SortedSet<FactorRiskModel> getFactorRiskModelHeadersForTag(final Tag tag, final LocalDate startDate,
			final LocalDate endDate) {
		return dc.getFactorRiskModelHeadersForTag( tag, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getFactorRiskModelNames()
	 */
	@Override
	public SortedSet<String> getFactorRiskModelNames() {
		// Model names are uncached.
		return dc.getFactorRiskModelNames();
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getActiveFactorRiskModelNames(org.joda.time.LocalDate,
	 * org.joda.time.LocalDate)
	 */
	@Override
	public Set<String> getActiveFactorRiskModelNames(final LocalDate startDate, final LocalDate endDate) {
		return dc.getActiveFactorRiskModelNames( startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getFactorRiskModelNamesForTag(com.teltavo.model.Tag)
	 */
	@Override
	public SortedSet<String> getFactorRiskModelNamesForTag(final Tag tag) {
		return dc.getFactorRiskModelNamesForTag( tag );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getActiveFactorRiskModelNamesForTag(com.teltavo.model.Tag,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public Set<String> getActiveFactorRiskModelNamesForTag(final Tag tag, final LocalDate startDate,
			final LocalDate endDate) {
		return dc.getActiveFactorRiskModelNamesForTag( tag, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTagsForFactorRiskModelName(java.lang.String)
	 */
	@Override
	public Set<Tag> getTagsForFactorRiskModelName(final String name) {
		return dc.getTagsForFactorRiskModelName( name );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getAssetDatesInFactorRiskModel(java.lang.String,
	 * com.teltavo.model.asset.Asset)
	 */
	@Override
	public SortedSet<LocalDate> getAssetDatesInFactorRiskModel(final String frmName, final Asset asset) {
		// Answered by dc from the model name and asset; neither the cached model nor the cached
		// asset is read.
		return dc.getAssetDatesInFactorRiskModel( frmName, asset );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveFactorRiskModel(com.teltavo.model.riskmodel.FactorRiskModel,
	 * com.teltavo.datacontroller.enums.EncryptionType)
	 */
	@Override
	public void saveFactorRiskModel(final FactorRiskModel entity, final EncryptionType encryption) {
		// Eviction uses the model alone; the encryption choice reaches only dc.
		cache.evictFactorRiskModel( entity, new EvictionClosure() {

			@Override
			public void execute() {
				dc.saveFactorRiskModel( entity, encryption );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveFactorRiskModel(com.teltavo.model.riskmodel.FactorRiskModel,
	 * java.util.Set, com.teltavo.datacontroller.enums.EncryptionType)
	 */
	@Override
	public void saveFactorRiskModel(final FactorRiskModel factorRiskModel, final Set<Attribute<?>> frmAttributes,
			final EncryptionType encryption) {
		// frmAttributes go to dc only; the cache is asked to evict the model, not these attributes
		// as Attribute entries.
		cache.evictFactorRiskModel( factorRiskModel, new EvictionClosure() {

			@Override
			public void execute() {
				dc.saveFactorRiskModel( factorRiskModel, frmAttributes, encryption );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveFactorRiskModel(com.teltavo.model.riskmodel.FactorRiskModel,
	 * java.util.Set, com.teltavo.datacontroller.enums.EncryptionType,
	 * java.util.Set)
	 */
	@Override
	public void saveFactorRiskModel(final FactorRiskModel factorRiskModel, final Set<Attribute<?>> frmAttributes,
			final EncryptionType encryption, final Set<String> sparseAttributesNames) {
		// Same eviction as the other model saves; sparseAttributesNames, like frmAttributes, is
		// seen only by dc.
		cache.evictFactorRiskModel( factorRiskModel, new EvictionClosure() {

			@Override
			public void execute() {
				dc.saveFactorRiskModel( factorRiskModel, frmAttributes, encryption, sparseAttributesNames );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveFactorRiskModelSet(java.util.Set,
	 * com.teltavo.datacontroller.enums.EncryptionType)
	 */
	@Override
	public void saveFactorRiskModelSet(final Set<? extends FactorRiskModel> entities, final EncryptionType encryption) {
		// One evictFactorRiskModels call covers the set; encryption reaches only dc.
		cache.evictFactorRiskModels( entities, new EvictionClosure() {

			@Override
			public void execute() {
				dc.saveFactorRiskModelSet( entities, encryption );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#areFactorRiskModelsEncrypted(java.util.Set)
	 */
	@Override
	public Map<String, EncryptionType> areFactorRiskModelsEncrypted(final Set<String> modelNames) {
		// Encryption flags for models come from dc on each call.
		return dc.areFactorRiskModelsEncrypted( modelNames );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#isFactorRiskModelEncrypted(java.lang.String)
	 */
	@Override
	public EncryptionType isFactorRiskModelEncrypted(final String modelName) {
		return dc.isFactorRiskModelEncrypted( modelName );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#renameFactorRiskModel(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void renameFactorRiskModel(final String oldName, final String newName) {
		// Only oldName is evicted before dc renames the model.
		cache.evictFactorRiskModel( oldName, new EvictionClosure() {

			@Override
			public void execute() {
				dc.renameFactorRiskModel( oldName, newName );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#deleteFactorRiskModel(java.lang.String,
	 * org.joda.time.LocalDate)
	 */
	@Override
	public void deleteFactorRiskModel(final String name, final LocalDate date) {
		// Name-and-date eviction for a single dated model.
		cache.evictFactorRiskModel( name, date, new EvictionClosure() {

			@Override
			public void execute() {
				dc.deleteFactorRiskModel( name, date );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#deleteFactorRiskModel(java.lang.String)
	 */
	@Override
	public void deleteFactorRiskModel(final String name) {
		// Name-only eviction, the same overload renameFactorRiskModel uses.
		cache.evictFactorRiskModel( name, new EvictionClosure() {

			@Override
			public void execute() {
				dc.deleteFactorRiskModel( name );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getModelsReferencingAttribute(java.lang.String,
	 * org.joda.time.LocalDate)
	 */
	@Override
	public Set<String> getModelsReferencingAttribute(final String attributeName, final LocalDate date) {
		// Which models reference an attribute on a date is answered by dc; cached models are not
		// scanned.
		return dc.getModelsReferencingAttribute( attributeName, date );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveFactorAttribute(com.teltavo.model.riskmodel.FactorAttribute)
	 */
	@Override
	public void saveFactorAttribute(final FactorAttribute factorAttribute) {
		// The factor attribute picks the entries to evict; dc saves it inside the closure.
		cache.evictFactorAttribute( factorAttribute, new EvictionClosure() {

			@Override
			public void execute() {
				dc.saveFactorAttribute( factorAttribute );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getFactorAttribute(java.lang.String,
	 * org.joda.time.LocalDate)
	 */
	@Override
	public FactorAttribute getFactorAttribute(final String name, final LocalDate date) {
		// Goes through cache.getFactorAttribute, not cache.getAttribute, even though its key is
		// built from name and date in the same way.
		return cache.getFactorAttribute( CacheKey.create( name, date ), new RetrieveClosure<FactorAttribute>() {

			@Override
			public FactorAttribute retrieve() {
				return dc.getFactorAttribute( name, date );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getFactorAttribute(com.teltavo.model.riskmodel.FactorAttribute)
	 */
	@Override
	public FactorAttribute getFactorAttribute(final FactorAttribute attributeHeader) {
		// Keyed by the header object; the closure passes it unchanged to dc.
		return cache.getFactorAttribute( CacheKey.create( attributeHeader ), new RetrieveClosure<FactorAttribute>() {

			@Override
			public FactorAttribute retrieve() {
				return dc.getFactorAttribute( attributeHeader );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getFactorAttributeDates(java.lang.String,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public SortedSet<LocalDate> getFactorAttributeDates(final String attributeName, final LocalDate startDate,
			final LocalDate endDate) {
		// Factor attribute dates are fetched from dc each call.
		return dc.getFactorAttributeDates( attributeName, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getFactorAttributeNamesForTag(com.teltavo.model.Tag)
	 */
	@Override
	public SortedSet<String> getFactorAttributeNamesForTag(final Tag tag) {
		return dc.getFactorAttributeNamesForTag( tag );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTagsForFactorAttributeName(java.lang.String)
	 */
	@Override
	public Set<Tag> getTagsForFactorAttributeName(final String name) {
		return dc.getTagsForFactorAttributeName( name );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveFactorAttributes(java.util.Set)
	 */
	@Override
	public void saveFactorAttributes(final Set<FactorAttribute> attributes) {
		// The whole set goes to evictFactorAttributes, with one dc save inside.
		cache.evictFactorAttributes( attributes, new EvictionClosure() {

			@Override
			public void execute() {
				dc.saveFactorAttributes( attributes );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getFactorAttributeHeaders(java.lang.String,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public SortedSet<FactorAttribute> getFactorAttributeHeaders(final String factorAttributeName,
			final LocalDate startDate, final LocalDate endDate) {
		// Headers over the range are fetched from dc.
		return dc.getFactorAttributeHeaders( factorAttributeName, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getFactorAttributeHeadersForTag(com.teltavo.model.Tag,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public SortedSet<FactorAttribute> getFactorAttributeHeadersForTag(final Tag tag, final LocalDate startDate,
			final LocalDate endDate) {
		return dc.getFactorAttributeHeadersForTag( tag, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getFactorAttributeNames()
	 */
	@Override
	public SortedSet<String> getFactorAttributeNames() {
		return dc.getFactorAttributeNames();
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTag(java.lang.String)
	 */
	@Override
	public Tag getTag(final String name) {
		// Tags bypass the cache in both directions: this read, getTagSet, and the save, rename and
		// delete methods below all call dc alone.
		return dc.getTag( name );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTagSet()
	 */
	@Override
	public SortedSet<Tag> getTagSet() {
		return dc.getTagSet();
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveTag(com.teltavo.model.Tag)
	 */
	@Override
	public void saveTag(final Tag entity) {
		dc.saveTag( entity );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveTagSet(java.util.Set)
	 */
	@Override
	public void saveTagSet(final Set<? extends Tag> entities) {
		dc.saveTagSet( entities );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#renameTag(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void renameTag(final String oldName, final String newName) {
		dc.renameTag( oldName, newName );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#deleteTag(java.lang.String)
	 */
	@Override
	public void deleteTag(final String name) {
		dc.deleteTag( name );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTask(com.teltavo.model.task.Task)
	 */
	@Override
	public Task getTask(final Task taskHeader) {
		// Tasks, task instances and their results are not cached here, so each method from this
		// one through the result saves is a direct call on dc.
		return dc.getTask( taskHeader );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveTask(com.teltavo.model.task.Task)
	 */
	@Override
	public void saveTask(final Task task) {
		dc.saveTask( task );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveTaskSet(java.util.Set)
	 */
	@Override
	public void saveTaskSet(final Set<Task> tasks) {
		dc.saveTaskSet( tasks );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#deleteTask(com.teltavo.model.task.Task)
	 */
	@Override
	public void deleteTask(final Task task) {
		dc.deleteTask( task );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTasks(java.lang.String,
	 * com.teltavo.model.task.ITaskType, java.lang.Boolean)
	 */
	@Override
	public SortedSet<Task> getTasks(final String name, final ITaskType taskType, final Boolean archiveFlag) {
		// archiveFlag is a Boolean, so null reaches dc unchanged and its meaning is decided there.
		return dc.getTasks( name, taskType, archiveFlag );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTaskHeaders(java.lang.String,
	 * com.teltavo.model.task.ITaskType, java.lang.Boolean)
	 */
	@Override
	public SortedSet<Task> getTaskHeaders(final String name, final ITaskType taskType, final Boolean archiveFlag) {
		return dc.getTaskHeaders( name, taskType, archiveFlag );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTaskHeadersByParamNameAndOrValue(java.lang.String,
	 * java.lang.String, java.lang.Boolean,
	 * com.teltavo.model.task.TaskType)
	 */
	@Override
	public SortedSet<Task> getTaskHeadersByParamNameAndOrValue(final String paramName, final String paramValue,
			final Boolean archiveFlag, final TaskType taskType) {
		// All four filters go to dc as given; this class does not interpret paramName or
		// paramValue.
		return dc.getTaskHeadersByParamNameAndOrValue( paramName, paramValue, archiveFlag, taskType );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTasksByParamNameAndOrValue(java.lang.String,
	 * java.lang.String, java.lang.Boolean,
	 * com.teltavo.model.task.TaskType)
	 */
	@Override
	public SortedSet<Task> getTasksByParamNameAndOrValue(final String paramName, final String paramValue,
			final Boolean archiveFlag, final TaskType taskType) {
		return dc.getTasksByParamNameAndOrValue( paramName, paramValue, archiveFlag, taskType );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTaskNames(java.lang.Boolean)
	 */
	@Override
	public SortedSet<String> getTaskNames(final Boolean archiveFlag) {
		return dc.getTaskNames( archiveFlag );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTaskNames(com.teltavo.model.task.ITaskType,
	 * java.lang.Boolean)
	 */
	@Override
	public SortedSet<String> getTaskNames(final ITaskType type, final Boolean archiveFlag) {
		return dc.getTaskNames( type, archiveFlag );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTaskInstanceCount(com.teltavo.model.task.Task,
	 * java.lang.Boolean)
	 */
	@Override
	public int getTaskInstanceCount(final Task taskHeader, final Boolean archiveFlag) {
		// The count is computed by dc; no cached instance list is consulted.
		return dc.getTaskInstanceCount( taskHeader, archiveFlag );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTaskInstance(com.teltavo.model.task.TaskInstance)
	 */
	@Override
	public TaskInstance getTaskInstance(final TaskInstance taskInstanceHeader) {
		return dc.getTaskInstance( taskInstanceHeader );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveTaskInstance(com.teltavo.model.task.TaskInstance)
	 */
	@Override
	public void saveTaskInstance(final TaskInstance taskInstance) {
		dc.saveTaskInstance( taskInstance );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveTaskInstanceSet(java.util.Set)
	 */
	@Override
	public void saveTaskInstanceSet(final Set<TaskInstance> taskInstances) {
		dc.saveTaskInstanceSet( taskInstances );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#deleteTaskInstance(com.teltavo.model.task.TaskInstance)
	 */
	@Override
	public void deleteTaskInstance(final TaskInstance taskInstance) {
		dc.deleteTaskInstance( taskInstance );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTaskInstanceHeaders(com.teltavo.model.task.Task,
	 * java.lang.Boolean)
	 */
	@Override
	public SortedSet<TaskInstance> getTaskInstanceHeaders(final Task task, final Boolean archiveFlag) {
		return dc.getTaskInstanceHeaders( task, archiveFlag );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTaskInstanceHeaders(java.lang.String,
	 * com.teltavo.model.task.ITaskType, java.lang.Boolean)
	 */
	@Override
	public SortedSet<TaskInstance> getTaskInstanceHeaders(final String name, final ITaskType taskType,
			final Boolean archiveFlag) {
		return dc.getTaskInstanceHeaders( name, taskType, archiveFlag );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTaskInstances(com.teltavo.model.task.Task,
	 * java.lang.Boolean)
	 */
	@Override
	public SortedSet<TaskInstance> getTaskInstances(final Task task, final Boolean archiveFlag) {
		return dc.getTaskInstances( task, archiveFlag );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTaskInstances(java.lang.String,
	 * com.teltavo.model.task.ITaskType, java.lang.Boolean)
	 */
	@Override
	public SortedSet<TaskInstance> getTaskInstances(final String name, final ITaskType taskType,
			final Boolean archiveFlag) {
		return dc.getTaskInstances( name, taskType, archiveFlag );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTaskInstanceHeadersByParamNameAndOrValue(java.lang.String,
	 * java.lang.String, java.lang.Boolean,
	 * com.teltavo.model.task.TaskType)
	 */
	@Override
	public SortedSet<TaskInstance> getTaskInstanceHeadersByParamNameAndOrValue(final String paramName,
			final String paramValue, final Boolean archiveFlag, final TaskType taskType) {
		return dc.getTaskInstanceHeadersByParamNameAndOrValue( paramName, paramValue, archiveFlag, taskType );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTaskInstancesByParamNameAndOrValue(java.lang.String,
	 * java.lang.String, java.lang.Boolean,
	 * com.teltavo.model.task.TaskType)
	 */
	@Override
	public SortedSet<TaskInstance> getTaskInstancesByParamNameAndOrValue(final String paramName,
			final String paramValue, final Boolean archiveFlag, final TaskType taskType) {
		return dc.getTaskInstancesByParamNameAndOrValue( paramName, paramValue, archiveFlag, taskType );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTaskInstanceNames(java.lang.Boolean)
	 */
	@Override
	public SortedSet<String> getTaskInstanceNames(final Boolean archiveFlag) {
		return dc.getTaskInstanceNames( archiveFlag );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTaskInstanceNamesForType(com.teltavo.model.task.ITaskType,
	 * java.lang.Boolean)
	 */
	@Override
	public SortedSet<String> getTaskInstanceNamesForType(final ITaskType type, final Boolean archiveFlag) {
		return dc.getTaskInstanceNamesForType( type, archiveFlag );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getLatest(com.teltavo.model.task.Task)
	 */
	@Override
	public TaskInstance getLatest(final Task task) {
		// The latest instance is chosen by dc; this class keeps no record of instances.
		return dc.getLatest( task );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getLatest(com.teltavo.model.task.Task,
	 * com.teltavo.model.task.TaskInstanceStatus)
	 */
	@Override
	public TaskInstance getLatest(final Task task, final TaskInstanceStatus status) {
		// The status filter is applied by dc.
		return dc.getLatest( task, status );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTaskInstanceResult(com.teltavo.model.task.TaskInstance)
	 */
	@Override
	public TaskInstanceResult getTaskInstanceResult(final TaskInstance taskInstanceHeader) {
		// Results are fetched from dc each call.
		return dc.getTaskInstanceResult( taskInstanceHeader );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveTaskInstanceResult(com.teltavo.model.task.TaskInstance,
	 * com.teltavo.model.task.TaskInstanceResult)
	 */
	@Override
	public void saveTaskInstanceResult(final TaskInstance taskInstance, final TaskInstanceResult result) {
		dc.saveTaskInstanceResult( taskInstance, result );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#deleteTaskInstanceResultAssetData(com.teltavo.model.task.TaskInstance,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public void deleteTaskInstanceResultAssetData(final TaskInstance taskInstance, final LocalDate startDate,
			final LocalDate endDate) {
		// Deletion by date range is done entirely on dc; there is no cache entry to evict for task
		// results.
		dc.deleteTaskInstanceResultAssetData( taskInstance, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#deleteTaskInstanceResultAssetData(com.teltavo.model.task.TaskInstance,
	 * com.teltavo.model.task.PeriodAssetData)
	 */
	@Override
	public void deleteTaskInstanceResultAssetData(final TaskInstance taskInstance,
			final PeriodAssetData periodAssetData) {
		dc.deleteTaskInstanceResultAssetData( taskInstance, periodAssetData );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#deleteTaskInstanceResultEntityData(com.teltavo.model.task.TaskInstance,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public void deleteTaskInstanceResultEntityData(final TaskInstance taskInstance, final LocalDate startDate,
			final LocalDate endDate) {
		dc.deleteTaskInstanceResultEntityData( taskInstance, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#deleteTaskInstanceResultEntityDataByType(com.teltavo.model.task.TaskInstance,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate,
	 * com.teltavo.datacontroller.entity.IDataControllerTask.TypeOfData)
	 */
	@Override
	public void deleteTaskInstanceResultEntityDataByType(final TaskInstance taskInstance, final LocalDate startDate,
			final LocalDate endDate, final IDataControllerTask.TypeOfData typeOfData) {
		dc.deleteTaskInstanceResultEntityDataByType( taskInstance, startDate, endDate, typeOfData );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#deleteTaskInstanceResultEntityData(com.teltavo.model.task.TaskInstance,
	 * com.teltavo.model.task.PeriodEntityData)
	 */
	@Override
	public void deleteTaskInstanceResultEntityData(final TaskInstance taskInstance,
			final PeriodEntityData periodEntityData) {
		dc.deleteTaskInstanceResultEntityData( taskInstance, periodEntityData );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#deleteTaskInstanceResultEntityDataByType(com.teltavo.model.task.TaskInstance,
	 * com.teltavo.model.task.PeriodEntityData,
	 * com.teltavo.datacontroller.entity.IDataControllerTask.TypeOfData)
	 */
	@Override
	public void deleteTaskInstanceResultEntityDataByType(final TaskInstance taskInstance,
			final PeriodEntityData periodEntityData, final IDataControllerTask.TypeOfData typeOfData) {
		dc.deleteTaskInstanceResultEntityDataByType( taskInstance, periodEntityData, typeOfData );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#deleteTaskInstanceResultSummaryData(com.teltavo.model.task.TaskInstance,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public void deleteTaskInstanceResultSummaryData(final TaskInstance taskInstance, final LocalDate startDate,
			final LocalDate endDate) {
		dc.deleteTaskInstanceResultSummaryData( taskInstance, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#deleteTaskInstanceResultSummaryData(com.teltavo.model.task.TaskInstance,
	 * com.teltavo.model.task.PeriodSummaryData)
	 */
	@Override
	public void deleteTaskInstanceResultSummaryData(final TaskInstance taskInstance,
			final PeriodSummaryData periodSummaryData) {
		dc.deleteTaskInstanceResultSummaryData( taskInstance, periodSummaryData );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTaskInstanceResultAssetData(com.teltavo.model.task.TaskInstance,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate, com.teltavo.model.asset.Asset)
	 */
	@Override
	public Collection<PeriodAssetData> getTaskInstanceResultAssetData(final TaskInstance taskInstanceHeader,
			final LocalDate startDate, final LocalDate endDate, final Asset asset) {
		// Asset data for the range is fetched from dc each call.
		return dc.getTaskInstanceResultAssetData( taskInstanceHeader, startDate, endDate, asset );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTaskInstanceResultAssetData(com.teltavo.model.task.TaskInstance,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate, com.teltavo.model.asset.Asset, java.lang.String)
	 */
	@Override
	public Map<LocalDate, ?> getTaskInstanceResultAssetData(final TaskInstance taskInstanceHeader,
			final LocalDate startDate, final LocalDate endDate, final Asset asset, final String statisticName) {
		return dc.getTaskInstanceResultAssetData( taskInstanceHeader, startDate, endDate, asset, statisticName );
	}

	/**
	 * Returns the entity data without a row limit.
	 */
	public Collection<PeriodEntityData> getTaskInstanceResultEntityData(final TaskInstance taskInstanceHeader,
			final LocalDate startDate, final LocalDate endDate, final String entityName) {
		// -1 fills the rowLimit slot; the call goes straight to dc's overload with a row limit,
		// not through this class's own one, which would also just forward it.
		return dc.getTaskInstanceResultEntityData( taskInstanceHeader, startDate, endDate, entityName, -1 );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTaskInstanceResultEntityData(com.teltavo.model.task.TaskInstance,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate, java.lang.String, int)
	 */
	@Override
	public Collection<PeriodEntityData> getTaskInstanceResultEntityData(final TaskInstance taskInstanceHeader,
			final LocalDate startDate, final LocalDate endDate, final String entityName, final int rowLimit) {
		// rowLimit passes through untouched; the helpers without a limit call dc with -1 in this
		// slot.
		return dc.getTaskInstanceResultEntityData( taskInstanceHeader, startDate, endDate, entityName, rowLimit );
	}

	/**
	 * Returns the entity data of the given type without a row limit.
	 */
	public Collection<PeriodEntityData> getTaskInstanceResultEntityData(final TaskInstance taskInstanceHeader,
			final LocalDate startDate, final LocalDate endDate, final String entityName,
			final IDataControllerTask.TypeOfData typeOfData) {
		// Same -1 convention for the typed variant; typeOfData goes to dc unchanged.
		return dc.getTaskInstanceResultEntityData( taskInstanceHeader, startDate, endDate, entityName, typeOfData, -1 );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTaskInstanceResultEntityData(com.teltavo.model.task.TaskInstance,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate, java.lang.String,
	 * com.teltavo.datacontroller.entity.IDataControllerTask.TypeOfData, int)
	 */
	@Override
	public Collection<PeriodEntityData> getTaskInstanceResultEntityData(final TaskInstance taskInstanceHeader,
			final LocalDate startDate, final LocalDate endDate, final String entityName,
			final IDataControllerTask.TypeOfData typeOfData, final int rowLimit) {
		return dc.getTaskInstanceResultEntityData( taskInstanceHeader, startDate, endDate, entityName, typeOfData,
				rowLimit );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTaskInstanceResultEntityStatisticData(com.teltavo.model.task.TaskInstance,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate, java.lang.String)
	 */
	@Override
	public Map<LocalDate, Map<String, ?>> getTaskInstanceResultEntityStatisticData(
			final TaskInstance taskInstanceHeader, final LocalDate startDate, final LocalDate endDate,
			final String statisticName) {
		// The statistic over the entities for the range comes from dc.
		return dc.getTaskInstanceResultEntityStatisticData( taskInstanceHeader, startDate, endDate, statisticName );
	}

	/**
	 * Returns the statistic of the entity without a row limit.
	 */
	public Map<LocalDate, ?> getTaskInstanceResultEntityData(final TaskInstance taskInstanceHeader,
			final LocalDate startDate, final LocalDate endDate, final String entityName, final String statisticName) {
		// Per-entity statistic with -1 as the row limit, passed directly to dc.
		return dc.getTaskInstanceResultEntityData( taskInstanceHeader, startDate, endDate, entityName, statisticName,
				-1 );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTaskInstanceResultEntityData(com.teltavo.model.task.TaskInstance,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate, java.lang.String, java.lang.String, int)
	 */
	@Override
	public Map<LocalDate, ?> getTaskInstanceResultEntityData(final TaskInstance taskInstanceHeader,
			final LocalDate startDate, final LocalDate endDate, final String entityName, final String statisticName,
			final int rowLimit) {
		return dc.getTaskInstanceResultEntityData( taskInstanceHeader, startDate, endDate, entityName, statisticName,
				rowLimit );
	}

	/**
	 * Returns the given columns of the entity data without a row limit.
	 */
	public Map<String, Map<String, ?>> getTaskInstanceResultEntityData(final TaskInstance taskInstance,
			final LocalDate date, final Set<String> columnDisplayNames) {
		// Column subset with -1 as the row limit; columnDisplayNames are not checked or copied
		// here.
		return dc.getTaskInstanceResultEntityData( taskInstance, date, columnDisplayNames, -1 );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTaskInstanceResultEntityData(com.teltavo.model.task.TaskInstance,
	 * org.joda.time.LocalDate, java.util.Set, int)
	 */
	@Override
	public Map<String, Map<String, ?>> getTaskInstanceResultEntityData(final TaskInstance taskInstance,
			final LocalDate date, final Set<String> columnDisplayNames, final int rowLimit) {
		return dc.getTaskInstanceResultEntityData( taskInstance, date, columnDisplayNames, rowLimit );
	}

	/**
	 * Returns the summary data without a row limit.
	 */
	public Collection<PeriodSummaryData> getTaskInstanceResultSummaryData(final TaskInstance taskInstanceHeader,
			final LocalDate startDate, final LocalDate endDate) {
		// Summary rows with -1 as the row limit.
		return dc.getTaskInstanceResultSummaryData( taskInstanceHeader, startDate, endDate, -1 );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTaskInstanceResultSummaryData(com.teltavo.model.task.TaskInstance,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate, int)
	 */
	@Override
	public Collection<PeriodSummaryData> getTaskInstanceResultSummaryData(final TaskInstance taskInstanceHeader,
			final LocalDate startDate, final LocalDate endDate, final int rowLimit) {
		return dc.getTaskInstanceResultSummaryData( taskInstanceHeader, startDate, endDate, rowLimit );
	}

	/**
	 * Returns the summary statistic without a row limit.
	 */
	public Map<LocalDate, ?> getTaskInstanceResultSummaryData(final TaskInstance taskInstanceHeader,
			final LocalDate startDate, final LocalDate endDate, final String statisticName) {
		// Summary statistic with -1 as the row limit.
		return dc.getTaskInstanceResultSummaryData( taskInstanceHeader, startDate, endDate, statisticName, -1 );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTaskInstanceResultSummaryData(com.teltavo.model.task.TaskInstance,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate, java.lang.String, int)
	 */
	@Override
	public Map<LocalDate, ?> getTaskInstanceResultSummaryData(final TaskInstance taskInstanceHeader,
			final LocalDate startDate, final LocalDate endDate, final String statisticName, final int rowLimit) {
		return dc.getTaskInstanceResultSummaryData( taskInstanceHeader, startDate, endDate, statisticName, rowLimit );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveTaskInstanceResultAssetData(com.teltavo.model.task.TaskInstance,
	 * com.teltavo.model.task.PeriodAssetData)
	 */
	@Override
	public void saveTaskInstanceResultAssetData(final TaskInstance taskInstance, final PeriodAssetData result) {
		// Saving result data evicts nothing, since none of it is cached.
		dc.saveTaskInstanceResultAssetData( taskInstance, result );

	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveTaskInstanceResultAssetData(com.teltavo.model.task.TaskInstance,
	 * java.util.Set)
	 */
	@Override
	public void saveTaskInstanceResultAssetData(final TaskInstance taskInstance, final Set<PeriodAssetData> result) {
		dc.saveTaskInstanceResultAssetData( taskInstance, result );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveTaskInstanceResultEntityData(com.teltavo.model.task.TaskInstance,
	 * com.teltavo.model.task.PeriodEntityData)
	 */
	@Override
	public void saveTaskInstanceResultEntityData(final TaskInstance taskInstance, final PeriodEntityData result) {
		dc.saveTaskInstanceResultEntityData( taskInstance, result );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveTaskInstanceResultEntityData(com.teltavo.model.task.TaskInstance,
	 * java.util.Set)
	 */
	@Override
	public void saveTaskInstanceResultEntityData(final TaskInstance taskInstance, final Set<PeriodEntityData> result) {
		dc.saveTaskInstanceResultEntityData( taskInstance, result );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveTaskInstanceResultEntityData(com.teltavo.model.task.TaskInstance,
	 * java.util.Set, com.teltavo.datacontroller.entity.IDataControllerTask.TypeOfData)
	 */
	@Override
	public void saveTaskInstanceResultEntityData(final TaskInstance taskInstance, final Set<PeriodEntityData> result,
			final IDataControllerTask.TypeOfData typeOfData) {
		dc.saveTaskInstanceResultEntityData( taskInstance, result, typeOfData );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveTaskInstanceResultSummaryData(com.teltavo.model.task.TaskInstance,
	 * com.teltavo.model.task.PeriodSummaryData)
	 */
	@Override
	public void saveTaskInstanceResultSummaryData(final TaskInstance taskInstance, final PeriodSummaryData result) {
		dc.saveTaskInstanceResultSummaryData( taskInstance, result );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveTaskInstanceResultSummaryData(com.teltavo.model.task.TaskInstance,
	 * java.util.Set)
	 */
	@Override
	public void saveTaskInstanceResultSummaryData(final TaskInstance taskInstance, final Set<PeriodSummaryData> result) {
		dc.saveTaskInstanceResultSummaryData( taskInstance, result );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#startTransaction()
	 */
	@Override
	public void startTransaction() {
		// Transactions are handled by dc; nothing here touches cache when one starts, commits or
		// ends, so evictions made by saves inside a transaction are not undone by this class.
		dc.startTransaction();
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#commitTransaction()
	 */
	@Override
	public void commitTransaction() {
		// Commit goes only to dc; the cache is not refreshed here afterward.
		dc.commitTransaction();
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#endTransaction()
	 */
	@Override
	public void endTransaction() {
		// Ending a transaction is forwarded as is, again without any cache step.
		dc.endTransaction();
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getCountry(java.lang.String)
	 */
	@Override
	public Country getCountry(final String isoCountryCode) {
		// Keyed by the ISO code string; deleteCountry and deleteCountrySet evict by code too.
		return cache.getCountry( CacheKey.create( isoCountryCode ), new RetrieveClosure<Country>() {

			@Override
			public Country retrieve() {
				return dc.getCountry( isoCountryCode );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getCountrySet()
	 */
	@Override
	public SortedSet<Country> getCountrySet() {
		// The full country set is one cache entry, filled from dc when the cache runs the closure.
		return cache.getCountrySet( new RetrieveSortedSetClosure<Country>() {

			@Override
			public SortedSet<Country> retrieve() {
				return dc.getCountrySet();
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#deleteCountrySet(java.util.Set)
	 */
	@Override
	public void deleteCountrySet(final Set<String> isoCountryCodes) {
		// Eviction takes the raw codes through evictCountriesByCountryCode, since no Country
		// objects are at hand for evictCountries.
		cache.evictCountriesByCountryCode( isoCountryCodes, new EvictionClosure() {

			@Override
			public void execute() {
				dc.deleteCountrySet( isoCountryCodes );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveCountry(com.teltavo.model.country.Country)
	 */
	@Override
	public void saveCountry(final Country country) {
		// The country object picks the entries to evict.
		cache.evictCountry( country, new EvictionClosure() {

			@Override
			public void execute() {
				dc.saveCountry( country );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveCountrySet(java.util.Set)
	 */
	@Override
	public void saveCountrySet(final Set<? extends Country> countries) {
		// Set save uses evictCountries with the objects, unlike deleteCountrySet, which evicts by
		// codes.
		cache.evictCountries( countries, new EvictionClosure() {

			@Override
			public void execute() {
				dc.saveCountrySet( countries );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#deleteCountry(java.lang.String)
	 */
	@Override
	public void deleteCountry(final String isoCountryCode) {
		// Evicted under the same code that dc is then asked to delete.
		cache.evictCountry( isoCountryCode, new EvictionClosure() {

			@Override
			public void execute() {
				dc.deleteCountry( isoCountryCode );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getCountryAttribute(com.teltavo.model.country.CountryAttribute)
	 */
	@Override
	public CountryAttribute<?> getCountryAttribute(final CountryAttribute<?> attributeHeader) {
		// Keyed by the header object, passed unchanged to dc.
		return cache
				.getCountryAttribute( CacheKey.create( attributeHeader ), new RetrieveClosure<CountryAttribute<?>>() {

					@Override
					public CountryAttribute<?> retrieve() {
						return dc.getCountryAttribute( attributeHeader );
					}
				} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getCountryAttribute(java.lang.String,
	 * org.joda.time.LocalDate)
	 */
	@Override
	public CountryAttribute<?> getCountryAttribute(final String name, final LocalDate date) {
		// Name-and-date key for country attributes, stored through getCountryAttribute.
		return cache.getCountryAttribute( CacheKey.create( name, date ), new RetrieveClosure<CountryAttribute<?>>() {

			@Override
			public CountryAttribute<?> retrieve() {
				return dc.getCountryAttribute( name, date );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getCountryAttributeHeaders(java.lang.String,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public SortedSet<CountryAttribute<?>> getCountryAttributeHeaders(final String name, final LocalDate startDate,
			final LocalDate endDate) {
		// Headers are fetched from dc each call.
		return dc.getCountryAttributeHeaders( name, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getCountryAttributeDates(java.lang.String,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public SortedSet<LocalDate> getCountryAttributeDates(final String attributeName, final LocalDate startDate,
			final LocalDate endDate) {
		return dc.getCountryAttributeDates( attributeName, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getCountryAttributeNames()
	 */
	@Override
	public SortedSet<String> getCountryAttributeNames() {
		// Names are uncached.
		return dc.getCountryAttributeNames();
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getCountryAttributeHeadersForTag(com.teltavo.model.Tag,
	 * org.joda.time.LocalDate, org.joda.time.LocalDate)
	 */
	@Override
	public SortedSet<CountryAttribute<?>> getCountryAttributeHeadersForTag(final Tag tag, final LocalDate startDate,
			final LocalDate endDate) {
		return dc.getCountryAttributeHeadersForTag( tag, startDate, endDate );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getCountryAttributeNamesForTag(com.teltavo.model.Tag)
	 */
	@Override
	public SortedSet<String> getCountryAttributeNamesForTag(final Tag tag) {
		return dc.getCountryAttributeNamesForTag( tag );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#getTagsForCountryAttributeName(java.lang.String)
	 */
	@Override
	public Set<Tag> getTagsForCountryAttributeName(final String name) {
		return dc.getTagsForCountryAttributeName( name );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveCountryAttribute(com.teltavo.model.country.CountryAttribute)
	 */
	@Override
	public void saveCountryAttribute(final CountryAttribute<?> attribute) {
		// Evicts through evictCountryAttribute, separate from the country evictions.
		cache.evictCountryAttribute( attribute, new EvictionClosure() {

			@Override
			public void execute() {
				dc.saveCountryAttribute( attribute );
			}
		} );
	}

	/**
	 * @see com.teltavo.datacontroller.IDataController#saveCountryAttributes(java.util.Set)
	 */
	@Override
	public void saveCountryAttributes(final Set<CountryAttribute<?>> attributes) {
		// The whole set goes to evictCountryAttributes with one dc save inside.
		cache.evictCountryAttributes( attributes, new EvictionClosure() {

			@Override
			public void execute() {
				dc.saveCountryAttributes( attributes );
			}
		} );
	}

	@Override
	public Attribute<Double> getFactorExposure(final String frmName, final String factorName, final LocalDate date) {
		// Exposures, their dates and factor variances come from dc on each call; evicting a factor
		// risk model has no bearing on them here, since they are not cached.
		return dc.getFactorExposure( frmName, factorName, date );
	}

	@Override
	public SortedSet<LocalDate> getFactorExposureDates(final String frmName, final String factorName,
			final LocalDate startDate, final LocalDate endDate) {
		return dc.getFactorExposureDates( frmName, factorName, startDate, endDate );
	}

	@Override
	public Map<LocalDate, Map<String, Double>> getFactorVariances(final String frmName, final LocalDate startDate,
			final LocalDate endDate) {
		return dc.getFactorVariances( frmName, startDate, endDate );
	}

	@Override
	public Collection<PeriodEntityData> getTaskInstanceResultEntityDataWithDateLimit(
			final TaskInstance taskInstanceHeader, final LocalDate endDate, final String entityName,
			final int dateLimit) {
		// dateLimit goes to dc as given; this class supplies no default for it, unlike the -1
		// row-limit helpers.
		return dc.getTaskInstanceResultEntityDataWithDateLimit( taskInstanceHeader, endDate, entityName, dateLimit );
	}

	@Override
	public Map<LocalDate, ?> getTaskInstanceResultEntityDataWithDateLimit(final TaskInstance taskInstanceHeader,
			final LocalDate endDate, final String entityName, final String statisticName, final int dateLimit) {
		// Statistic form of the date-limited query, forwarded unchanged.
		return dc.getTaskInstanceResultEntityDataWithDateLimit( taskInstanceHeader, endDate, entityName, statisticName,
				dateLimit );
	}

	@Override
	public Collection<PeriodEntityData> getTaskInstanceResultEntityDataWithDateLimit(
			final TaskInstance taskInstanceHeader, final LocalDate endDate, final String entityName,
			final IDataControllerTask.TypeOfData typeOfData, final int dateLimit) {
		// Typed form of the date-limited query, forwarded unchanged.
		return dc.getTaskInstanceResultEntityDataWithDateLimit( taskInstanceHeader, endDate, entityName, typeOfData,
				dateLimit );
	}

	@Override
	public void saveRAReport(final RAReportData reportData) {
		// reports are not cached
		dc.saveRAReport( reportData );

	}

	@Override
	public RAReportData getRAReport(final ReportParameters parameters) {
		// again, caching is not done
		return dc.getRAReport( parameters );

	}

	@Override
	public Integer getReportId(final ReportParameters parameters) {
		// again, caching is not done
		return dc.getReportId( parameters );
	}

	@Override
	public void saveCorporateActions(final Asset asset, final LocalDate date,
			final Set<CorporateAction> corporateActions,
			final boolean encrypted) {
		// Corporate actions are not cached, so this save evicts nothing, including any cached
		// Asset for the same asset.
		dc.saveCorporateActions( asset, date, corporateActions, encrypted );
	}
	
	@Override
	public void deleteCorporateActions(final Asset asset, final LocalDate date, final Integer sequenceNumber) {
		// sequenceNumber is an Integer and reaches dc as given, null included.
		dc.deleteCorporateActions( asset, date, sequenceNumber );
	}

	@Override
	public void savePAReport(final PAReportData reportData) {
		// PA reports are handled like RA reports: saved, read and deleted on dc only.
		dc.savePAReport( reportData );

	}

	@Override
	public PAReportData getPAReport(final ReportParameters parameters) {
		return dc.getPAReport( parameters );
	}

	@Override
	public void deleteReport(final ReportParameters parameters) {
		// Deleting a report needs no eviction, since reports are not cached.
		dc.deleteReport( parameters );
	}

	@Override
	public boolean taskExists(final String taskName, final ITaskType taskType) {
		// Existence is checked on dc; task data is not cached here.
		return dc.taskExists( taskName, taskType );
	}

	@Override
	public AttributeTimeSeriesMetadata<?> getAttributeTimeSeriesMetadata(final String name, final String attributeName) {
		// Time-series metadata is read on dc each call, apart from any cached Attribute of the
		// same name.
		return dc.getAttributeTimeSeriesMetadata( name, attributeName );
	}

	@Override
	public void saveAttributeTimeSeriesMetadata(final AttributeTimeSeriesMetadata<?> entity) {
		// Saving metadata evicts nothing, including any cached Attribute.
		dc.saveAttributeTimeSeriesMetadata( entity );
	}

	@Override
	public Set<CorporateAction> getCorporateActions(final Set<Asset> assets, final LocalDate startDate,
			final LocalDate endDate) {
		// Actions for the asset set and range are fetched from dc; the Asset objects are passed as
		// given.
		return dc.getCorporateActions( assets, startDate, endDate );
	}

	@Override
	public void saveCorporateActionsBulk(
			final Map<Pair<Asset, LocalDate>, Set<CorporateAction>> corporateActionsMap,
			final boolean encrypted) {
		// The whole map of asset-and-date pairs goes to dc in one call; nothing is split or
		// evicted per entry here.
		dc.saveCorporateActionsBulk( corporateActionsMap, encrypted );

	}

	@Override
	public Map<LocalDate, Map<String, ?>> getTaskInstanceResultAllAssetsData(final TaskInstance taskInstanceHeader,
			final LocalDate startDate, final LocalDate endDate, final String statisticName) {
		// The statistic for all assets is fetched from dc.
		return dc.getTaskInstanceResultAllAssetsData( taskInstanceHeader, startDate, endDate, statisticName );
	}

	@Override
	public List<ReportParameters> getReportParametersExcludingDates(final ReportParameters parameters) {
		// The matching parameters are looked up by dc.
		return dc.getReportParametersExcludingDates( parameters );
	}

	@Override
	public boolean classificationSchemeExists(final String name) {
		// Checked on dc each call, without consulting the entries getClassificationScheme has
		// cached.
		return dc.classificationSchemeExists( name );
	}
}
