/*
 * Collects the leaves of a ReportTenLevelsModelEntry tree by depth-first recursion, appending them
 * to the caller's list in child order.
 */
package com.teltavo.reportgenerator.util;

import com.teltavo.model.report.ReportTenLevelsModelEntry;

import java.util.List;

public final class ReportTenLevelsModelEntryUtil {

    private ReportTenLevelsModelEntryUtil() {

        // Empty constructor to prevent instantiation
    }

    public static void getAllLeafNodes(final ReportTenLevelsModelEntry p_entry, final List<ReportTenLevelsModelEntry> p_allLeafNodes) {

        // A childless entry counts as a leaf, so a root with no children adds only itself.
        if (!p_entry.hasChildren()) {
            p_allLeafNodes.add(p_entry);
            return;
        }

        for (final ReportTenLevelsModelEntry e : p_entry.getChildren()) {
            getAllLeafNodes(e, p_allLeafNodes);
        }
    }

}
