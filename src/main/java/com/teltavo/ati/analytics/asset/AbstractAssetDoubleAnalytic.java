package com.teltavo.ati.analytics.asset;

import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.model.asset.Asset;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstract base class for all analytics that return a mapping from assets to double values.
 */
public abstract class AbstractAssetDoubleAnalytic extends AbstractAnalytic<Map<Asset, Double>, Set<Asset>> implements AssetDoubleAnalytic {

    /**
     * Constructor of a new {@code AbstractAssetDoubleAnalytic}.
     * @param args
     *            The arguments of the new analytic instance.
     */
    public AbstractAssetDoubleAnalytic(final List<? extends Object> args) {
        // The arguments go unchanged to the base analytic. Subclasses pass their operand analytics
        // here, in the order of their own constructor parameters.
        super(args);
    }

}
