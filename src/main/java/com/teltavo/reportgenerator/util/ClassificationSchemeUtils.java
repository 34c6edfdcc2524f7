/*
 * Builds and parses qualified classification scheme names of the form "<riskModelId>.<scheme>",
 * and picks default schemes, style scheme names and dates for a risk model through an
 * IDataController. The default scheme depends on whether a "Custom Common Factors" scheme exists
 * for the model. getDefaultClassificationSchemeForRiskModel checks this through the data
 * controller, while getDefaultClassificationSchemeAnalytic checks it by name suffix.
 * existsCustomCommonFactors and getStyleNamesForRiskModel swallow exceptions from data lookups, so
 * callers get false or an empty list instead. The date helpers step back through stored dates or
 * calendar days to find the latest available value on or before a given date.
 */
package com.teltavo.reportgenerator.util;

import com.teltavo.ati.analytics.classification.ClassificationSchemeAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationSchemeLookup;
import com.teltavo.ati.analytics.classification.DefaultCommonFactorsScheme;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.Tag;
import com.teltavo.model.classification.ClassificationScheme;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.joda.time.LocalDate;

public final class ClassificationSchemeUtils {

    public static final String DEFAULT_CLASSIFICATION_SCHEME = "Common Factors";
    public static final String DEFAULT_CUSTOM_CLASSIFICATION_SCHEME = "Custom Common Factors";
    public static final String STYLE_NAME = "Style";
    public static final String TELTAVO_STYLE_NAME = "Teltavo Style";
    public static final String CUSTOM_STYLE_NAME = "Custom Style";

    private ClassificationSchemeUtils() {

        // Empty constructor to prevent instantiation
    }

    /**
     * Builds the qualified default scheme name. For model "M1", it gives "M1.Custom Common
     * Factors" when that scheme exists and "M1.Common Factors" otherwise. Unlike
     * getCompleteClassificationSchemeName, a null id is not special-cased here.
     */
    public static String getDefaultClassificationSchemeForRiskModel(final IDataController p_dc, final String p_RiskModelId) {

        String completeClassificationSchemeName = null;
        boolean existsCustomCommonFactors = existsCustomCommonFactors(p_dc, p_RiskModelId);
        String defaultClassificationScheme = null;

        if (existsCustomCommonFactors) {
            defaultClassificationScheme = DEFAULT_CUSTOM_CLASSIFICATION_SCHEME;
        } else {
            defaultClassificationScheme = DEFAULT_CLASSIFICATION_SCHEME;
        }

        completeClassificationSchemeName = p_RiskModelId + "." + defaultClassificationScheme;

        return completeClassificationSchemeName;
    }

    /**
     * Tests if the Custom Common Factor classification scheme exists for a given risk model.
     * 
     * @param p_dc the data controller from where we get the data
     * @param p_riskModelName the name of the risk model of interest
     * @return true if the Custom Common Factor scheme exists, false otherwise.
     */
    public static boolean existsCustomCommonFactors(final IDataController p_dc, final String p_riskModelName) {

        boolean existsClassificationScheme = false;
        try {

            // A null model name makes this null, and that null is still passed to
            // classificationSchemeExists. Any exception from the lookup lands in the catch, which
            // leaves the result false.
            String customCommonFactors = getCompleteClassificationSchemeName(p_riskModelName, DEFAULT_CUSTOM_CLASSIFICATION_SCHEME);
            existsClassificationScheme = p_dc.classificationSchemeExists(customCommonFactors);
        } catch (Exception e) {
            // Do nothing
        }
        return existsClassificationScheme;
    }

    /**
     * Keeps only the text after the last dot. "M1.Common Factors" becomes "Common Factors", and
     * "A.B.C" becomes "C". A null or empty name, or one without a dot, is returned unchanged.
     */
    public static String cleanUpClassificationSchemeName(final String p_classificationScheme) {

        String cleanedUpClassificationScheme = p_classificationScheme;

        if (p_classificationScheme != null && !p_classificationScheme.isEmpty()) {

            final int delimiterIndex = p_classificationScheme.lastIndexOf(".");
            if (delimiterIndex != -1) {
                cleanedUpClassificationScheme = p_classificationScheme.substring(delimiterIndex + 1, p_classificationScheme.length());
            }
        }

        return cleanedUpClassificationScheme;
    }

    /**
     * Joins the id and scheme with a dot, and returns null if either part is null. For a scheme
     * name without dots, cleanUpClassificationSchemeName undoes this join.
     */
    public static String getCompleteClassificationSchemeName(final String p_riskModelId, final String p_classificationScheme) {

        String completeClassificationSchemeName = null;
        if (p_riskModelId != null && p_classificationScheme != null) {
            completeClassificationSchemeName = p_riskModelId + "." + p_classificationScheme;
        }

        return completeClassificationSchemeName;

    }

    /**
     * Chooses the analytic by name suffix only. A name ending in "Custom Common Factors" gets a
     * lookup of that exact name. Any other non-null name gets the default common factors scheme
     * for riskModelId. A null name returns null.
     */
    public static ClassificationSchemeAnalytic getDefaultClassificationSchemeAnalytic(final IDataController dc, final String riskModelId,
            final String classificationSchemeName) {
        ClassificationSchemeAnalytic classificationSchemeAnalytic = null;
        if (classificationSchemeName != null) {
            if (classificationSchemeName.endsWith(DEFAULT_CUSTOM_CLASSIFICATION_SCHEME)) {
                classificationSchemeAnalytic = new ClassificationSchemeLookup(classificationSchemeName);
            } else {
                classificationSchemeAnalytic = new DefaultCommonFactorsScheme(new FactorRiskModelLookup(riskModelId));
            }
        }
        return classificationSchemeAnalytic;
    }

    public static List<String> getStyleNamesForRiskModel(final IDataController dataController, final String riskModelName) {
        final List<String> styleNames = Lists.newArrayList();
        Set<Tag> tags = null;
        try {
            tags = dataController.getTagsForFactorRiskModelName(riskModelName);
        } catch (Exception e) {
            // A failed tag lookup is treated like a model with no tags, so the method returns an
            // empty list.
            tags = Sets.newHashSet();
        }
        if (!tags.isEmpty()) {
            // Custom models get two style schemes, always in this order: Teltavo Style first, then
            // Custom Style.
            if (tags.contains(Tag.CUSTOM_FACTOR_RISK_MODEL)) {
                styleNames.add(riskModelName + "." + TELTAVO_STYLE_NAME);
                styleNames.add(riskModelName + "." + CUSTOM_STYLE_NAME);
            } else {
                styleNames.add(riskModelName + "." + STYLE_NAME);
            }
        }
        return styleNames;
    }

    /**
     * Reads portfolio dates when p_id is a portfolio and attribute dates otherwise. An empty date
     * set makes last() throw NoSuchElementException. With dates {Jan 5, Jan 10, Jan 20}: an end
     * date of Jan 25 or Jan 20 gives Jan 20, Jan 15 gives Jan 10, and Jan 1 gives null.
     */
    public static LocalDate getLastDateOfPortfolioOrBenchmark(final IDataController p_dc, final String p_id, final LocalDate p_endDate) {

        SortedSet<LocalDate> dates = null;
        if (p_dc.portfolioExists(p_id)) {
            dates = p_dc.getPortfolioDates(p_id, null, null);
        } else {
            dates = p_dc.getAttributeDates(p_id, null, null);
        }
        if (!p_endDate.isAfter(dates.last()) && !p_endDate.isEqual(dates.last())) {
            // Reversing the set's own comparator makes the loop run from the latest date to the
            // earliest. The first date not after p_endDate is therefore the closest one on or
            // before it.
            final SortedSet<LocalDate> reversedDates = new TreeSet<LocalDate>(Collections.reverseOrder(dates.comparator()));
            reversedDates.addAll(dates);
            for (final LocalDate eachDate : reversedDates) {
                if (p_endDate.isAfter(eachDate) || p_endDate.isEqual(eachDate)) {
                    return eachDate;
                }
            }
            return null;
        } else {
            return dates.last();
        }

    }

    /**
     * Tries p_date, then each earlier calendar day, for p_rollForwardDays + 1 lookups in total,
     * and returns the first non-null scheme. For example, 2 days from Jan 10 tries Jan 10, Jan 9
     * and Jan 8. A negative count makes no lookup and returns null.
     */
    public static ClassificationScheme getValidClassificationScheme(final IDataController p_dc, final int p_rollForwardDays, final LocalDate p_date, final String defaultClassificationSchemeName) {
        ClassificationScheme scheme = null;

        // setting temporary values to use in while loop
        LocalDate classificationDate = p_date;
        int numberOfDays = p_rollForwardDays;

        while (numberOfDays >= 0) {

            scheme = p_dc.getClassificationScheme(defaultClassificationSchemeName, classificationDate);
            if (scheme != null) {
                return scheme;
            }

            numberOfDays--;
            classificationDate = classificationDate.minusDays(1);
        }
        return scheme;
    }
}
