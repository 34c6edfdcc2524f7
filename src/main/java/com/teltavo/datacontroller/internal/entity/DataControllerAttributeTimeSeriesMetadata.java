/*
 * Handles reads and saves of attribute time-series metadata by forwarding them to
 * AttributeTimeSeriesMetadataManager. Saves also pass the current user's name and whether a
 * transaction is active.
 */
package com.teltavo.datacontroller.internal.entity;

import com.teltavo.datacontroller.entity.IDataControllerAttributeTimeSeriesMetadata;
import com.teltavo.datacontroller.internal.AbstractDataController;
import com.teltavo.datacontroller.internal.manager.AttributeTimeSeriesMetadataManager;
import com.teltavo.model.metadata.AttributeTimeSeriesMetadata;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

public final class DataControllerAttributeTimeSeriesMetadata extends AbstractDataController implements
        IDataControllerAttributeTimeSeriesMetadata {

    private final AttributeTimeSeriesMetadataManager manager;

    @Inject
    private DataControllerAttributeTimeSeriesMetadata(AttributeTimeSeriesMetadataManager manager) {
        this.manager = manager;
    }

    @Override
    public void clearCaches() {
        // No caches
    }

    @Override
    public AttributeTimeSeriesMetadata<?> getAttributeTimeSeriesMetadata(String name, String attributeName) {
        // Both the series name and the attribute name are required, and the manager resolves the
        // pair to one metadata object.
        Preconditions.checkNotNull(name, "name");
        Preconditions.checkNotNull(attributeName, "attributeName");
        return manager.getAttributeTimeSeriesMetadata(name, attributeName);
    }

    @Override
    public void saveAttributeTimeSeriesMetadata(AttributeTimeSeriesMetadata<?> entity) {
        Preconditions.checkNotNull(entity, "entity");
        // The context's active-transaction flag goes to the manager together with the user's name.
        manager.save(entity, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
    }

}
