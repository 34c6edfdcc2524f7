/*
 * Runs a single-period factor-based performance attribution on the period data it is given.
 * performFactorBasedAttribution must be called first: it derives active holdings (portfolio minus
 * benchmark), factor contributions, exposures, a variance decomposition, optional market timing
 * and optional sector aggregates, and keeps them all in instance fields. getSinglePeriodResults
 * reads those fields, splits active return into factor, market timing and specific parts, and
 * packages entity, asset and summary results. The results step relies on maps that only the first
 * step fills, so the calls must come in that order.
 */
package com.teltavo.attribution.factorbased;

import com.teltavo.analytics.Analytics;
import com.teltavo.analytics.ContributionDecomposition;
import com.teltavo.analytics.RiskDecomposition;
import com.teltavo.attribution.datamanager.FactorPASinglePeriodData;
import com.teltavo.model.Tag;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.ClassificationUtils;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math.linear.RealVector;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Factor PA single period computing engine.
 */
public class SinglePeriodFactorBasedAttribution {

    private static final Logger                LOG              = Logger.getLogger(SinglePeriodFactorBasedAttribution.class);
    private final FactorPASinglePeriodData     spd;
    private final FactorRiskModel              frm;
    private final ClassificationScheme         commonFactorScheme;
    private final Classification               classifi;
    /**
     * Not final because performFactorBasedAttribution switches it off when no market portfolio is
     * supplied, and getSinglePeriodResults then sees the updated value.
     */
    private boolean                            computeMarketTiming;
    private final RealVector                   factorReturns;

    /**
     * Stays zero when market timing is off, so the specific residual and the summary treat market
     * timing as contributing nothing.
     */
    private double                             mtContribution   = 0d;
    /**
     * Null unless market timing ran; setValueToMap skips a null map, so the per-asset market
     * timing key is then simply absent.
     */
    private Map<Asset, Double>                 assetMTContrb;
    /**
     * Keyed by entity name; later extended with sector aggregates and the "Factor", "Market
     * Timing", "Specific" and "Total" entries.
     */
    private Map<String, Double>                contributions;
    private Map<String, Double>                exposures;
    private Map<String, Double>                variances;
    /**
     * Defines which assets get asset-level results and which holdings are multiplied by asset
     * factor returns to give the factor contribution.
     */
    private Map<Asset, Double>                 residualHoldings;

    /**
     * Null unless sector aggregation runs; a non-null value makes getSinglePeriodResults add the
     * industry root entity.
     */
    private ClassificationScheme               schemeIF         = null;
    private ClassificationScheme               varDecomScheme   = null;
    

    /**
     * Only spd is null-checked; the risk model, schemes, classification and factor returns are
     * read from it once and cached.
     */
    public SinglePeriodFactorBasedAttribution(FactorPASinglePeriodData spd, boolean computeMarketTiming) {
        Preconditions.checkNotNull(spd, "Factor PA period data cannot be null");
        this.spd = spd;
        this.frm = spd.getFactorRiskModel();
        this.commonFactorScheme = spd.getFactorClassificationScheme();
        this.classifi = spd.getClassification();
        this.computeMarketTiming = computeMarketTiming;
        this.factorReturns = this.spd.getFactorReturns();
    }

    public void performFactorBasedAttribution() {
        Map<Asset, Double> portfolio = spd.getExpandedPortfolio();
        Map<Asset, Double> benchmark = spd.getBenchmark();

        // Without a benchmark the active holdings are the portfolio itself.
        Map<Asset, Double> curHoldings = portfolio;
        if (benchmark != null) {
            curHoldings = Analytics.computeSubtraction(portfolio, benchmark);
        }
        Map<Asset, Double> mktPortfolio = null;
        if (computeMarketTiming) {
            mktPortfolio = spd.getMarketPortfolio();
            // The flag flips to false for the rest of this object's life, so both later blocks and
            // getSinglePeriodResults skip market timing.
            if (mktPortfolio == null) {
                computeMarketTiming = false;
                LOG.warn("Market Portfolio is not provided: Market Timing contribution and risk cannot be computed on " + spd.getSinglePeriod().getPreviousTradingDay());
            }

        }
        // mktPortfolio is null here whenever market timing is off.
        ContributionDecomposition cdecom = new ContributionDecomposition(frm, curHoldings, mktPortfolio, factorReturns, spd.getReferenceSize());
        // Copied into new HashMaps so the aggregation and result steps can add entries to them.
        contributions = new HashMap<String, Double>(cdecom.getContributions(commonFactorScheme));
        exposures = new HashMap<String, Double>(cdecom.getExposures(commonFactorScheme));
        if (computeMarketTiming) {
            residualHoldings = cdecom.getResidualHoldings();
            Map<Asset, Double> betas = Analytics.computePredictedBetas(spd.getFactorRiskModel(), mktPortfolio);
            //mt contribution = sigma[ bi * (hi  - hi_b) * (st-lt)]
            double stMinuslt = Analytics.computeInnerProduct(mktPortfolio, spd.getForwardReturns()) - spd.getYearlyLongTermRates() * spd.getReferenceSize();
            Map<Asset, Double> scaledHoldings = Analytics.scale(curHoldings, stMinuslt);
            assetMTContrb = Analytics.computePointwiseProduct(betas, scaledHoldings);
            mtContribution = Analytics.getSumOfElements(assetMTContrb);

        } else {
            // Without market timing the whole active position counts as residual.
            residualHoldings = curHoldings;
        }
        RiskDecomposition vdecomCF = new RiskDecomposition(frm, commonFactorScheme, false);
        variances = vdecomCF.getVarianceMap(curHoldings, mktPortfolio, false);
        varDecomScheme = vdecomCF.getDecompositionScheme(false);
        
        // Marks the decomposition scheme with the internal tag before it is returned with the
        // results.
        varDecomScheme.addTag(Tag.RA_INTERNAL);

        String level = spd.getSectorLevel();
        // Aggregation happens only when a sector level is named and a classification exists.
        if (!Strings.isNullOrEmpty(level) && classifi != null) { //do aggregation
            // Leaves are looked up first by bare name and then with the risk model name and a dot
            // prepended.
            String prefix = frm.getName() + ".";
            Map<String, Double> map1 = this.getAggregatedMap(prefix, classifi.getClassificationScheme(), level, contributions);
            // Aggregated node totals are added next to the leaf entries; a node name equal to an
            // existing key overwrites it.
            contributions.putAll(map1);
            map1 = this.getAggregatedMap(prefix, classifi.getClassificationScheme(), level, exposures);
            exposures.putAll(map1);
            RiskDecomposition vdecomIS = new RiskDecomposition(frm, classifi, false);
            variances.putAll(vdecomIS.getVarianceMap(curHoldings, mktPortfolio, false));
            //create IS scheme
            Classification cls = ClassificationUtils.squeezeClassification(Collections.singletonList(level), classifi);
            this.schemeIF = cls.getClassificationScheme();
            this.schemeIF.addTag(Tag.RA_INTERNAL);
        }
    }

    /**
     * For each node at the given level, sums the values of all its leaves from map2. Example: a
     * node with leaves A and B, where map2 holds A = 0.01 and "RM.B" = 0.02 with prefix "RM.",
     * yields 0.03. Any leaf found under neither key throws IllegalArgumentException, so the
     * scheme's leaves must match the map's keys.
     */
    private Map<String, Double> getAggregatedMap(String prefix, ClassificationScheme scheme, String level, Map<String, Double> map2) {
        Map<String, Double> map = new HashMap<String, Double>();
        Set<ClassificationNode> nodes = ClassificationUtils.getAllNodesAtLevel(level, scheme);
        for (ClassificationNode nd : nodes) {
            Set<ClassificationNode> list = ClassificationUtils.getAllLeafNodes(nd);
            double d = 0d;
            for (ClassificationNode node : list) {
                Double d1 = map2.get(node.getName());
                if (d1 == null) {
                    d1 = map2.get(prefix + node.getName());
                }
                if (d1 == null) {
                    throw new IllegalArgumentException("Provided Scheme: " + scheme.getName() + " on  " + scheme.getDate() + " has unknown leaves: " + node.getName());
                }
                d += d1;
            }
            map.put(nd.getName(), d);
        }
        return map;
    }

    public FactorPAResults getSinglePeriodResults() {
        // Every result is dated at the previous trading day of the period.
        LocalDate periodDate = spd.getSinglePeriod().getPreviousTradingDay();
        Map<Asset, Double> fwdReturns = spd.getForwardReturns();
        Map<Asset, Double> assetFactorReturns = Analytics.computeAssetFactorReturns(this.frm, this.factorReturns, spd.getAllAssets());

        // Specific return per asset is its forward return minus the return implied by its factor
        // exposures.
        Map<Asset, Double> assetSpecificReturns = Analytics.computeSubtraction(fwdReturns, assetFactorReturns);

        double totalContrb = spd.getTotalPortfolioReturns() - spd.getTotalBenchmarkReturns();
        double factorContrb = Analytics.computeInnerProduct(this.residualHoldings, assetFactorReturns);
        // Example: active return 0.015, factor 0.010 and market timing 0.002 leave 0.003 as
        // specific.
        double stockSelectionContrb = totalContrb - (factorContrb + mtContribution);

        Set<FactorPAEntityResults> entityResults = Sets.newHashSet();
        Set<String> entityKeys = Sets.newHashSet();

        this.contributions.put("Factor", factorContrb);
        if (computeMarketTiming) {
            this.contributions.put("Market Timing", mtContribution);
        }
        this.contributions.put("Specific", stockSelectionContrb);

        // From here totalContrb holds the user-level active return, which feeds the "Total" entity
        // and totalActiveReturns; the specific residual above was computed from the other total
        // returns.
        totalContrb = spd.getUserPortfolioReturns() - spd.getUserBenchmarkReturns();

        this.contributions.put("Total", totalContrb);

        // The union of keys can include entities found in only one map, so an entity result may
        // carry null contribution, exposure or variance; the added entries such as "Factor" have
        // no exposure.
        entityKeys.addAll(contributions.keySet());
        entityKeys.addAll(variances.keySet());
        for (String key : entityKeys) {
            Double contrb = contributions.get(key);
            Double expo = exposures.get(key);
            Double var = variances.get(key);
            FactorPAEntityResults eResults = new FactorPAEntityResults(key, periodDate, contrb, expo, var);
            entityResults.add(eResults);
        }
        String key = null;
        // the first industry node under the root of the common factor scheme is reported under the industry scheme root name
        Set<ClassificationNode> nodes = commonFactorScheme.getRoot().getChildren();
        // The name test is a case-sensitive substring match, and break stops at the first match,
        // so at most one such entity is added.
        if (schemeIF != null) {
            for (ClassificationNode node : nodes) {
                if (node.getName().contains("Industry")) {
                    key = node.getName();
                    Double contrb = contributions.get(key);
                    Double expo = exposures.get(key);
                    Double var = variances.get(key);
                    String schemeIFRootName = this.schemeIF.getRoot().getName();
                    FactorPAEntityResults eResults = new FactorPAEntityResults(schemeIFRootName, periodDate, contrb, expo, var);
                    entityResults.add(eResults);
                    break;
                }
            }
        }

        // totalContrb passed here is the user-level active return set above.
        FactorPASummaryResults summaryResults = new FactorPASummaryResults(periodDate, getSummaryResults(factorContrb, stockSelectionContrb, totalContrb));

        return new FactorPAResults(getAssetResults(assetSpecificReturns, periodDate), entityResults, summaryResults, this.schemeIF, this.varDecomScheme);
    }

    /**
     * Builds one asset result per residual holding; each data key is present only when its source
     * map holds a value for that asset.
     */
    private Set<FactorPAAssetResults> getAssetResults(Map<Asset, Double> assetSpecificReturns, LocalDate periodDate) {
        Map<Asset, Double> portfolio = spd.getExpandedPortfolio();
        Map<Asset, Double> benchmark = spd.getBenchmark();
        Map<Asset, Double> returns = spd.getForwardReturns();

        // Specific contribution per asset is its specific return times its portfolio weight, or
        // its benchmark weight on the next line.
        Map<Asset, Double> pSpecificContributions = Analytics.computePointwiseProduct(assetSpecificReturns, portfolio);
        Map<Asset, Double> bSpecificContributions = Analytics.computePointwiseProduct(assetSpecificReturns, benchmark);

        Set<FactorPAAssetResults> assetResults = Sets.newHashSet();

        for (Asset asset : this.residualHoldings.keySet()) {
            Map<String, Object> assetDataMap = new HashMap<String, Object>();
            setValueToMap(portfolio, assetDataMap, asset, "portfolioWeight");
            setValueToMap(pSpecificContributions, assetDataMap, asset, "portfolioContributions");
            setValueToMap(benchmark, assetDataMap, asset, "benchmarkWeight");
            setValueToMap(bSpecificContributions, assetDataMap, asset, "benchmarkContributions");
            // assetMTContrb is null when market timing did not run, and the key is then left out.
            setValueToMap(assetMTContrb, assetDataMap, asset, "marketTimingContribution");
            setValueToMap(returns, assetDataMap, asset, "assetPeriodReturns");
            assetResults.add(new FactorPAAssetResults(asset, periodDate, assetDataMap));
        }
        return assetResults;
    }

    /**
     * Collects the summary figures; asset counts are stored as doubles, benchmark count and
     * variance appear only when a benchmark exists, and each trading cost appears only when it is
     * non-null.
     */
    private Map<String, Object> getSummaryResults(double factorContrb, double stockSelectionContrb, double totalContrb) {
        Map<String, Object> summaryDataMap = new HashMap<String, Object>();

        summaryDataMap.put("totalPortfolioReturns", spd.getUserPortfolioReturns());
        summaryDataMap.put("totalBenchmarkReturns", spd.getUserBenchmarkReturns());
        summaryDataMap.put("Reference Value", spd.getReferenceSize());
        summaryDataMap.put("marketTimingContribution", mtContribution);
        summaryDataMap.put("factorsContribution", factorContrb);
        summaryDataMap.put("stockSelectionContribution", stockSelectionContrb);
        summaryDataMap.put("totalActiveReturns", totalContrb);

        Map<Asset, Double> portfolio = spd.getExpandedPortfolio();
        Map<Asset, Double> bm = spd.getBenchmark();
        double pc = portfolio.size();
        summaryDataMap.put("portfolioAssetCount", pc);
        if (bm != null) {
            double bc = bm.size();
            summaryDataMap.put("benchmarkAssetCount", bc);
            summaryDataMap.put("totalBenchmarkVariance", Analytics.computeTotalVariance(spd.getFactorRiskModel(), bm));
        }

        // Total variance of the full portfolio weights, not the active holdings, under the
        // period's factor risk model.
        summaryDataMap.put("totalPortfolioVariance", Analytics.computeTotalVariance(spd.getFactorRiskModel(), portfolio));

        Double portfolioTrading = spd.getPortfolioPeriodTradingCost();
        if (portfolioTrading != null) {
            summaryDataMap.put("portfolioTradingCost", portfolioTrading);
        }

        Double benchmarkTrading = spd.getBenchmarkPeriodTradingCost();
        if (benchmarkTrading != null) {
            summaryDataMap.put("benchmarkTradingCost", benchmarkTrading);
        }

        return summaryDataMap;
    }

    /**
     * A null source map or a missing value leaves the key absent rather than storing null.
     */
    private void setValueToMap(Map<Asset, Double> fromMap, Map<String, Object> toMap, Asset asset, String key) {
        if (fromMap == null) {
            return;
        }
        Double value = fromMap.get(asset);
        if (value != null) {
            toMap.put(key, value);
        }
    }

}
