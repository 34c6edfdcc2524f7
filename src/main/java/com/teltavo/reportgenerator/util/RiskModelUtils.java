/*
 * Maps a risk model id to the model whose historical beta is used by default, based on the model's
 * tags.
 */
package com.teltavo.reportgenerator.util;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.Tag;

import java.util.Set;

public final class RiskModelUtils {

    private RiskModelUtils() {

        // Empty constructor to prevent instantiation
    }

    public static String getDefaultHistoricalBeta(final IDataController p_dc, final String p_riskModelId) {

        String parentRiskModelName = p_riskModelId;

        Set<Tag> tags = p_dc.getTagsForFactorRiskModelName(p_riskModelId);

        if (tags.contains(Tag.CUSTOM_FACTOR_RISK_MODEL)) {
            for (Tag tag : tags) {
                // For custom models, the first tag in set iteration order whose description starts
                // with this text names the parent model. If no tag matches, the given id is
                // returned unchanged.
                if (tag.getDescription().startsWith("Scheme belonging to")) {
                    parentRiskModelName = tag.getName();
                    break;
                }
            }
        }
        return parentRiskModelName;
    }
}
