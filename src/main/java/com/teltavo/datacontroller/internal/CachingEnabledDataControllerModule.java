package com.teltavo.datacontroller.internal;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.internal.cache.IModelObjectCache;
import com.teltavo.datacontroller.internal.cache.ModelObjectCache;
import com.google.inject.name.Names;

/**
 * Binds the caching {@link IDataController} as the default implementation; the uncached {@link DataController} is
 * available under a name.
 */
public class CachingEnabledDataControllerModule extends DataControllerModule {
	@Override
	protected void bindDataController() {
		// Replaces the parent binding entirely. The unnamed IDataController is the caching one,
		// the plain controller is reached by name (the caching one wraps it), and
		// "CachedDataController", which the factory asks for, is the caching one too.
		bind(IModelObjectCache.class).to(ModelObjectCache.class);
		bind(IDataController.class).annotatedWith(Names.named("UncachedDataController")).to(DataController.class);
		bind(IDataController.class).to(CachingDataController.class);
		bind(IDataController.class).annotatedWith(Names.named("CachedDataController")).to(CachingDataController.class);
	}
}
