/*
 * Performs single-period, returns-based attribution of a portfolio against a benchmark over a
 * classification tree, splitting active return into allocation, selection and optional interaction
 * effects, with long and short positions optionally handled apart. The constructor takes weights
 * and returns from a ReturnsPASinglePeriodData, pads the portfolio to its reference size with an
 * adjustment asset when needed and rescales both weight maps; in the multi-currency case it uses
 * local excess returns and hands currency effects to a SinglePeriodCurrencyAttribution.
 * performReturnsBasedAttribution must run before getSinglePeriodResults: it adds an unclassified
 * leaf for uncovered assets, makes a bottom-up pass that totals weights and contributions per
 * node, then a second pass that computes the effects from those totals. All passes share
 * name-keyed maps in which asset symbols and node names sit side by side, and the results step
 * tells them apart by whether the key is a known asset symbol.
 */
package com.teltavo.attribution.returnsbased;

import com.teltavo.analytics.Analytics;
import com.teltavo.attribution.datamanager.ReturnsPASinglePeriodData;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.ClassificationUtils;
import com.teltavo.model.currency.Currency;
import com.teltavo.timeseries.SinglePeriod;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * The effect maps are filled in place by performReturnsBasedAttribution and never cleared, so keys
 * from an earlier run stay in them if it is called again.
 */
public class SinglePeriodReturnsBasedAttribution {
    
    private static final Logger LOG = Logger.getLogger(SinglePeriodReturnsBasedAttribution.class);
    
    /**
     * Scaled weights; not final because scale swaps in new maps, a copy holding the adjustment
     * asset and then the rescaled result, rather than editing the data object's maps.
     */
    private Map<Asset,Double> portfolio;
    private Map<Asset,Double> benchmark;
    
    /**
     * Only set in the multi-currency case; scale may replace it with a copy that also maps the
     * adjustment asset to its own currency.
     */
    private Map<Asset, Currency> assetCurrencyMap;
    
    /**
     * Per-asset returns that drive every contribution and effect: local excess returns when
     * multi-currency, plain forward returns otherwise.
     */
    private final Map<Asset,Double> fwdReturns;
    /**
     * Set by performReturnsBasedAttribution; getChildAssets and getSinglePeriodResults dereference
     * it, so both need that call first.
     */
    private Classification classifi = null;
    /**
     * Symbol-to-asset index over the data's assets plus any adjustment asset; it filters leaf
     * constituents and decides whether a result key is an asset or a node.
     */
    private final Map<String, Asset> allAssets = Maps.newHashMap();
    
    /**
     * withInteraction splits each leaf's selection into a benchmark-weighted selection and an
     * interaction term; separateLongShort routes assets with negative portfolio weight to the
     * short maps.
     */
    private final boolean withInteraction;
    private final boolean separateLongShort;
    private final boolean multiCurrency;
    private final SinglePeriod sp;
    /**
     * Weighted local returns of portfolio and benchmark from Analytics.computeReturns; only
     * reported in multi-currency summaries.
     */
    private final double localPortfolioReturns;
    private final double localBenchmarkReturns;
    
    /**
     * Aggregates from the first pass, keyed by asset symbol or node name; with separateLongShort
     * off the short maps stay empty and read as zero.
     */
    private final Map<String,Double> portfolioWeightsLong = new HashMap<String,Double>();
    private final Map<String,Double> portfolioWeightsShort = new HashMap<String,Double>();
    private final Map<String,Double> portfolioContributionsLong = new HashMap<String,Double>();
    private final Map<String,Double> portfolioContributionsShort = new HashMap<String,Double>();
    private final Map<String,Double> benchmarkWeightsLong = new HashMap<String,Double>();
    private final Map<String,Double> benchmarkWeightsShort = new HashMap<String,Double>();
    private final Map<String,Double> benchmarkContributionsLong = new HashMap<String,Double>();
    private final Map<String,Double> benchmarkContributionsShort = new HashMap<String,Double>();
    /**
     * Benchmark return of a key as contribution over weight, zero when the weight is zero; for a
     * single asset this is its own return.
     */
    private final Map<String,Double> benchmarkReturnsLong = new HashMap<String,Double>();
    private final Map<String,Double> benchmarkReturnsShort = new HashMap<String,Double>();
    
    /**
     * Allocation effects grouped by the level of the parent node at which they were decided, then
     * by node name; each node also carries the rolled-up allocations of its descendants at deeper
     * levels.
     */
    private final Map<Integer,Map<String,Double>> allocationEffectsLong = new HashMap<Integer,Map<String,Double>>();
    private final Map<Integer,Map<String,Double>> allocationEffectsShort = new HashMap<Integer,Map<String,Double>>();
    /**
     * Selection and interaction per asset symbol and per node; a node's value is the sum of its
     * children's.
     */
    private final Map<String,Double> selectionEffectsLong = new HashMap<String,Double>();
    private final Map<String,Double> selectionEffectsShort = new HashMap<String,Double>();
    private final Map<String,Double> interactionEffectsLong =  new HashMap<String,Double>();
    private final Map<String,Double> interactionEffectsShort =  new HashMap<String,Double>();

    
    /**
     * Seeded with each asset's return by symbol, then extended per node by fillMaps with combined
     * long and short returns.
     */
    private final Map<String,Double> portfolioReturns; // For all the nodes
    private final Map<String,Double> benchmarkReturns; // For all the nodes
   
    private SinglePeriodCurrencyAttribution spca;
    private final ReturnsPASinglePeriodData spd;
    
    /**
     * Inner products of scaled weights with local excess returns; they stay zero unless
     * multi-currency and are subtracted from total returns in the summary to give currency
     * returns.
     */
    private double portfolioLocalExcessReturns = 0.d;
    private double benchmarkLocalExcessReturns = 0.d;
    
    /**
     * Only assigned when some portfolio or benchmark asset is missing from the classification.
     */
    private Attribute<Double> unclassifiedAssets;
    
    /**
     * Order matters: scale runs before the currency attribution and the inner products so they see
     * the padded, rescaled weights, and it throws IllegalArgumentException for a reference size
     * below 1e-9.
     */
    public SinglePeriodReturnsBasedAttribution(ReturnsPASinglePeriodData spd, boolean withInteraction, boolean separateLongShort) {
        
        this.spd = spd;
        this.portfolio = spd.getExpandedPortfolio();
        this.benchmark = spd.getBenchmark();
        this.multiCurrency = spd.isMultiCurrency();
        if (multiCurrency) {
            this.assetCurrencyMap = spd.getAssetCurrencyMap();
        }
        scale(spd.getReferenceSize(), spd.getUnitType());

        if (multiCurrency) {
            this.fwdReturns = spd.getLocalExcessReturns();
            // The currency attribution receives the already scaled maps and the possibly extended
            // currency map.
            this.spca = new SinglePeriodCurrencyAttribution(spd, portfolio, benchmark, assetCurrencyMap);
            this.portfolioLocalExcessReturns = Analytics.computeInnerProduct(portfolio, fwdReturns);
            this.benchmarkLocalExcessReturns = Analytics.computeInnerProduct(benchmark, fwdReturns);
        } else {
            this.fwdReturns = spd.getForwardReturns();
        }
        

        this.withInteraction = withInteraction;
        this.separateLongShort = separateLongShort;
        
        this.portfolioReturns = new HashMap<String,Double>();
        // Returns are re-keyed by symbol so they can share maps with node names.
        for (Map.Entry<Asset, Double> e : fwdReturns.entrySet()) {
            portfolioReturns.put(e.getKey().getSymbol(), e.getValue());
        }
        // An independent copy, so node returns written later can differ between portfolio and
        // benchmark.
        this.benchmarkReturns = new HashMap<String,Double>(portfolioReturns);
        
        this.sp = spd.getSinglePeriod();
        
        // Plain local forward returns, distinct from fwdReturns, used only for the local totals
        // below.
        Map<Asset,Double> localReturns = spd.getLocalForwardReturns();
        localBenchmarkReturns = Analytics.computeReturns(benchmark, localReturns);
        localPortfolioReturns = Analytics.computeReturns(portfolio, localReturns);
        
        // Runs after scale, which may already have indexed the adjustment asset here.
        for (Asset asset : spd.getAllAssets()) {
            allAssets.put(asset.getSymbol(), asset);
        }
    }
    
    /**
     * The first pass must finish before the second, since the second reads the node totals and
     * benchmark returns written by the first.
     */
    public void performReturnsBasedAttribution(Classification classifi) {
        this.classifi = buildAttributionClassification(classifi);
        ClassificationNode root = this.classifi.getClassificationScheme().getRoot();
        performReturnsBasedAttributionPart1(root, 0);
        performReturnsBasedAttributionPart2(root,null, 0);
    }

    /**
     * Post-order walk: each child subtree is finished before this node reads the child's weights,
     * returns and effects, and each child's allocation is measured against this node. level is the
     * depth of node, so allocations of the root's children are stored at level 0.
     */
    private void performReturnsBasedAttributionPart2(ClassificationNode node, ClassificationNode parentNode, int level) {
       if (node.isLeaf()) {
           processLeaf(node, parentNode);
           return;
       } 
       
       String nodeName = node.getName();
       double nodeLongSelection = 0.d;
       double nodeShortSelection = 0.d;
       double nodeLongInteraction = 0.d;
       double nodeShortInteraction = 0.d;
       
       // Node aggregates from the first pass; the short ones stay zero unless long and short are
       // separate.
       double nodeBenchmarkLongContributions = getValueFromMap(benchmarkContributionsLong, nodeName);
       double nodeBenchmarkLongWeight = getValueFromMap(benchmarkWeightsLong, nodeName);
       double nodePortfolioLongWeight = getValueFromMap(portfolioWeightsLong, nodeName);
       double nodeBenchmarkLongReturns = getValueFromMap(benchmarkReturnsLong, nodeName);
       
       double nodeBenchmarkShortContributions = 0.d;
       double nodeBenchmarkShortWeight = 0.d;
       double nodePortfolioShortWeight = 0.d;
       double nodeBenchmarkShortReturns = 0.d;
       
       if (separateLongShort) {
           nodeBenchmarkShortContributions = getValueFromMap(benchmarkContributionsShort, nodeName);
           nodeBenchmarkShortWeight = getValueFromMap(benchmarkWeightsShort, nodeName);
           nodePortfolioShortWeight = getValueFromMap(portfolioWeightsShort, nodeName);
           nodeBenchmarkShortReturns = getValueFromMap(benchmarkReturnsShort, nodeName);
       }
       
       for (ClassificationNode child : node.getChildren()) {
           performReturnsBasedAttributionPart2(child, node, level+1);
           
           String childName = child.getName();
           
           double childPortfolioLongWeight, childBenchmarkLongWeight, childBenchmarkLongReturns,
                   childPortfolioShortWeight=0.d, childBenchmarkShortWeight=0.d, childBenchmarkShortReturns = 0.d;
           
           childPortfolioLongWeight = getValueFromMap(portfolioWeightsLong, childName);
           childBenchmarkLongWeight = getValueFromMap(benchmarkWeightsLong, childName);
           childBenchmarkLongReturns = getValueFromMap(benchmarkReturnsLong, childName);
           
           // Running sums of the children's selection and interaction, which are complete because
           // the recursion for this child has just returned.
           nodeLongSelection += getValueFromMap(selectionEffectsLong, childName);
           nodeLongInteraction += getValueFromMap(interactionEffectsLong,childName);
           
           if (separateLongShort) {
               nodeShortSelection += getValueFromMap(selectionEffectsShort,childName);
               nodeShortInteraction += getValueFromMap(interactionEffectsShort,childName);
               childPortfolioShortWeight = getValueFromMap(portfolioWeightsShort, childName);
               childBenchmarkShortWeight = getValueFromMap(benchmarkWeightsShort, childName);
               childBenchmarkShortReturns = getValueFromMap(benchmarkReturnsShort, childName);
           }
           
           // At the root, allocation compares each child's benchmark return with the root's total
           // benchmark contribution, long plus short, weighted by plain active weight. Example:
           // child weights 0.3 against 0.2, child benchmark return 0.05 and root contribution 0.03
           // give 0.1 × 0.02 = 0.002.
           if (parentNode == null) { // root is the parent (and not a leaf)
               double relReturns, activeWeight, allocation;
               relReturns = childBenchmarkLongReturns - (nodeBenchmarkLongContributions + nodeBenchmarkShortContributions);
               activeWeight = childPortfolioLongWeight - childBenchmarkLongWeight;
               allocation = activeWeight * relReturns;
               putLevelAllocation(allocationEffectsLong, childName, allocation, level);
               
               if (separateLongShort) {
                   // The short side is measured against the same root contribution total as the
                   // long side.
                   relReturns = childBenchmarkShortReturns - (nodeBenchmarkLongContributions + nodeBenchmarkShortContributions);
                   activeWeight = childPortfolioShortWeight - childBenchmarkShortWeight;
                   allocation = activeWeight * relReturns;
                   putLevelAllocation(allocationEffectsShort, childName, allocation, level);
               }
           } else {
               
               // Below the root, allocation uses each child's share of this node; see
               // computeAllocation.
               computeAllocation(childName, level, allocationEffectsLong, 
                       childBenchmarkLongReturns, nodeBenchmarkLongReturns, 
                       childPortfolioLongWeight, nodePortfolioLongWeight,
                       childBenchmarkLongWeight, nodeBenchmarkLongWeight);
               
               if (separateLongShort) {
                   computeAllocation(childName, level, allocationEffectsShort, 
                           childBenchmarkShortReturns, nodeBenchmarkShortReturns, 
                           childPortfolioShortWeight, nodePortfolioShortWeight,
                           childBenchmarkShortWeight, nodeBenchmarkShortWeight);
               }
           }
           
           // Rolls every level's allocation from the child into this node, so after all children a
           // node holds, per level, the sum of its descendants' allocations decided at that level.
           for (Integer lev : allocationEffectsLong.keySet()) {
               addLevelAllocation(allocationEffectsLong, nodeName, childName, lev);
               if (separateLongShort) {
                   addLevelAllocation(allocationEffectsShort, nodeName, childName, lev);
               }
           }
           
           // Written after each child, so the last write holds the total over all children.
           this.selectionEffectsLong.put(nodeName, nodeLongSelection);
           this.interactionEffectsLong.put(nodeName, nodeLongInteraction);
           if (separateLongShort) {
               this.selectionEffectsShort.put(nodeName, nodeShortSelection);
               this.interactionEffectsShort.put(nodeName, nodeShortInteraction);
           }
       }
    }


    /**
     * Adds the child's allocation at one level onto the node's entry at that level, reading
     * missing values as zero; e.g. child 0.002 and node 0.001 so far give 0.003. A level absent
     * from the map is only created, with nothing added in that call, which can happen in the short
     * map since levels come from the long map. A zero sum is not stored, so the node then has no
     * entry at that level.
     */
    private void addLevelAllocation(Map<Integer,Map<String,Double>> map, String nodeName, String childName, int level) {
        Map<String,Double> levelMap = map.get(level);
        if (levelMap == null) {
            levelMap = new HashMap<String,Double>();
            map.put(level, levelMap);
        } else {
            Double dc = getValueFromMap(levelMap, childName);
            Double dp = getValueFromMap(levelMap, nodeName);
            double d = dc + dp; 
            if (d!=0.d) {
                levelMap.put(nodeName, d);
            }
        }
        
    }

    /**
     * Allocation of a child within its node: node portfolio weight × (child's share of node in
     * portfolio − share in benchmark) × (child benchmark return − node benchmark return), a share
     * term being dropped when its node weight is zero. Example: node weights 0.5 and 0.4, child
     * 0.3 and 0.2 give shares 0.6 and 0.5, active 0.1; returns 0.06 against 0.04 give 0.5 × 0.1 ×
     * 0.02 = 0.001.
     */
    private void computeAllocation(String childName, int level, Map<Integer,Map<String,Double>> map,
            double childBenchmarkReturns, double nodeBenchmarkReturns, 
            double childPortfolioWeight, double nodePortfolioWeight, 
            double childBenchmarkWeight, double nodeBenchmarkWeight) {
        double relReturns = childBenchmarkReturns - nodeBenchmarkReturns;
        double activeWeight = 0.d;
        if (nodePortfolioWeight != 0.0) {
            activeWeight = childPortfolioWeight/nodePortfolioWeight;
        }
        if (nodeBenchmarkWeight != 0.0) {
            activeWeight -= childBenchmarkWeight/nodeBenchmarkWeight;
        }
        double allocation = nodePortfolioWeight * activeWeight * relReturns;
        putLevelAllocation(map, childName, allocation, level);
    }

    /**
     * Creates the level map on first use and overwrites any earlier value for the key at that
     * level.
     */
    private void putLevelAllocation(Map<Integer,Map<String,Double>> map, String keyName, double allocation, int level) {
        Map<String, Double> levelMap = map.get(level);
        if (levelMap == null) {
            levelMap = new HashMap<String,Double>();
            map.put(level, levelMap);
        }
        levelMap.put(keyName, allocation);
    }

    /**
     * Selection and interaction for each asset of a leaf and their sums for the leaf. Each asset's
     * own values go into the long maps whichever side it falls on, while the leaf totals are split
     * between long and short.
     */
    private void processLeaf(ClassificationNode child, ClassificationNode parentNode) {
        String childName = child.getName();
        double childPortfolioLongWeight, childBenchmarkLongWeight, childBenchmarkLongReturns,
                childPortfolioShortWeight=0.0, childBenchmarkShortWeight=0.0, childBenchmarkShortReturns = 0.0;
        double childLongInteraction = 0.d;
        double childLongSelection = 0.d;
        double childShortInteraction = 0.d;
        double childShortSelection = 0.d;
        
        
        childPortfolioLongWeight = getValueFromMap(portfolioWeightsLong, childName);
        childBenchmarkLongWeight = getValueFromMap(benchmarkWeightsLong, childName);
        childBenchmarkLongReturns = getValueFromMap(benchmarkReturnsLong, childName);
        
        if (separateLongShort) {
            childPortfolioShortWeight = getValueFromMap(portfolioWeightsShort, childName);
            childBenchmarkShortWeight = getValueFromMap(benchmarkWeightsShort, childName);
            childBenchmarkShortReturns = getValueFromMap(benchmarkReturnsShort, childName);
        }
        
        for (Asset asset : getChildAssets(child)) {
            String symbol = asset.getSymbol();
            // Missing weights read as zero, so an asset held in only one of portfolio or benchmark
            // still gets a selection term.
            double pweight = getValueFromMap(portfolio, asset);
            double bmweight = getValueFromMap(benchmark, asset);
            double returns = getValueFromMap(fwdReturns, asset); 
            
            double relReturn;
            double aweight = 0.d;
            double assetSelection = 0.d;
            double assetInteraction=0.d;
            
            // parentNode is null only when the root itself is a leaf; selection is then active
            // weight times the asset return less the leaf's total benchmark contribution, counted
            // as long.
            if (parentNode == null) {
                double childBenchmarkLongCtrb = getValueFromMap(benchmarkContributionsLong, childName);
                double childBenchmarkShortCtrb = getValueFromMap(benchmarkContributionsShort, childName);
                relReturn = returns - (childBenchmarkLongCtrb + childBenchmarkShortCtrb);
                aweight = pweight - bmweight;
                assetSelection = relReturn * aweight;
                childLongSelection += assetSelection;
            } else if (pweight>=0.d || !separateLongShort) {
                relReturn = returns - childBenchmarkLongReturns;
                // aweight is the asset's share of the leaf in portfolio minus its share in
                // benchmark, each term skipped when the leaf weight is zero.
                if (childPortfolioLongWeight != 0.d) {
                    aweight = pweight/childPortfolioLongWeight;
                }
                if (childBenchmarkLongWeight != 0.d) {
                    aweight -= bmweight/childBenchmarkLongWeight;
                }
                // With interaction, selection plus interaction equals the plain selection, because
                // leaf benchmark weight plus active leaf weight is the leaf portfolio weight.
                // Example: shares 0.25 and 0.2 give 0.05; relative return 0.02; leaf weights 0.4
                // and 0.25 give 0.00025 and 0.00015, summing to 0.02 × 0.05 × 0.4.
                if (withInteraction) {
                    // We are putting benchmark returns as the comparison. Could do portfolio returns 
                    // as a comparison too. Same is for short portfolio below.
                    assetSelection = relReturn * aweight * childBenchmarkLongWeight;
                    assetInteraction = relReturn * aweight * (childPortfolioLongWeight - childBenchmarkLongWeight);
                    childLongInteraction += assetInteraction;
                } else {
                    assetSelection = relReturn*aweight*childPortfolioLongWeight;
                }
                childLongSelection += assetSelection;
            } else {
                // Short positions use the leaf's short totals in the same way; the portfolio short
                // total is a sum of negative weights.
                aweight = 0.d;
                if (childPortfolioShortWeight != 0.d) {
                    aweight = pweight/childPortfolioShortWeight;
                }
                if (childBenchmarkShortWeight != 0.d) {
                    aweight -= bmweight/childBenchmarkShortWeight;
                }
                relReturn = returns - childBenchmarkShortReturns;
                if (withInteraction) {
                    assetSelection = relReturn * aweight * childBenchmarkShortWeight;
                    assetInteraction = relReturn * aweight * (childPortfolioShortWeight - childBenchmarkShortWeight);
                    childShortInteraction += assetInteraction;
                } else {
                    assetSelection = relReturn * aweight * childPortfolioShortWeight;
                }
                childShortSelection += assetSelection;
            }
            
            this.selectionEffectsLong.put(symbol, assetSelection);
            this.interactionEffectsLong.put(symbol, assetInteraction);
        }
        
        // Leaf totals are written after the loop; a leaf with no known assets gets zeros.
        this.selectionEffectsLong.put(childName, childLongSelection);
        this.interactionEffectsLong.put(childName, childLongInteraction);
        if (separateLongShort) {
            this.selectionEffectsShort.put(childName, childShortSelection);
            this.interactionEffectsShort.put(childName, childShortInteraction);
        }
    }

    /**
     * Builds the classification for the run: assets held in portfolio or benchmark but absent from
     * the given classification get their own leaf, each with value 1, via
     * ClassificationUtils.addLeaf. The adjustment asset added by scale lands there unless the
     * classification lists it. When nothing is missing the caller's own object is returned, so the
     * tag set below replaces the tags on it.
     */
    private Classification buildAttributionClassification(Classification classifi) {
        // We need to verify that our portfolio and classification have the same assets 
        // and add an unclassified bucket with the 'missing' assets if not.
        Set<Asset> classifiedAssets = classifi.getAllAssets();
        Set<Asset> unclassifiedAssetSet = new HashSet<Asset>();
        unclassifiedAssetSet.addAll(portfolio.keySet());
        unclassifiedAssetSet.addAll(benchmark.keySet());
        unclassifiedAssetSet.removeAll(classifiedAssets);
        
        Classification fullClassifi = classifi;
        if (!unclassifiedAssetSet.isEmpty()) { // Found Unclassified Assets
            // Add the unclassified asserts to the classifi
            unclassifiedAssets = Attribute.getDoubleInstance("Unclassified Assets","Unclassified Assets", classifi.getDate(), UnitType.NUMBER);
            
            for (Asset a : unclassifiedAssetSet) {
                unclassifiedAssets.put(a, 1d);
            }            
            fullClassifi = ClassificationUtils.addLeaf(unclassifiedAssets,classifi);
            
        }
        
        Set<Tag> tags = new HashSet<>();
        tags.add(Tag.RA_INTERNAL);
        fullClassifi.setTags(tags);
        
        return fullClassifi;
    }
    
    /**
     * First pass, post-order: leaves total their assets in processChild, and each inner node sums
     * its children's long and short weights and contributions once all children are done, then
     * fillMaps stores the node totals and derived returns.
     */
    private void performReturnsBasedAttributionPart1(ClassificationNode node, int level) {
        if (node.isLeaf()) {
            processChild(node);
            return;
        } 
        
        double totalBMLongWeight = 0.d;
        double totalfolioLongWeight = 0.d;
        double bmLongContrb = 0.d;
        double portLongContrb = 0.d;
        double totalBMShortWeight = 0.d;
        double totalfolioShortWeight = 0.d;
        double bmShortContrb = 0.d;
        double portShortContrb = 0.d;
        
        for (ClassificationNode child : node.getChildren()) {
            performReturnsBasedAttributionPart1(child, level + 1);
            
            String childName = child.getName();
            
            totalBMLongWeight += getValueFromMap(benchmarkWeightsLong, childName);
            totalfolioLongWeight += getValueFromMap(portfolioWeightsLong, childName);
            bmLongContrb += getValueFromMap(benchmarkContributionsLong, childName);
            portLongContrb += getValueFromMap(portfolioContributionsLong, childName);
                        
            if (separateLongShort) {
                totalBMShortWeight += getValueFromMap(benchmarkWeightsShort, childName);
                totalfolioShortWeight += getValueFromMap(portfolioWeightsShort, childName);
                bmShortContrb += getValueFromMap(benchmarkContributionsShort, childName);
                portShortContrb += getValueFromMap(portfolioContributionsShort, childName);
            }
        }
        
        fillMaps(node.getName(), totalBMLongWeight, totalfolioLongWeight, bmLongContrb, portLongContrb, 
                totalBMShortWeight, totalfolioShortWeight, bmShortContrb, portShortContrb);
        
    }

    /**
     * Leaf constituents limited to known assets, so classification members outside the data are
     * ignored; a node with no constituent attribute gives an empty set. A new set is returned, so
     * callers may change it.
     */
    private Set<Asset> getChildAssets(ClassificationNode child) {
        Attribute<Double> childAssets = classifi.getConstituents(child);
        if (childAssets == null) {
            return new HashSet<Asset>();
        }
        
        Set<Asset> assets = new HashSet<Asset>(childAssets.keySet());
        assets.retainAll(allAssets.values());
        
        return assets;
    }

    /**
     * Per-asset weights, contributions (return × weight) and returns go to the long or short maps
     * by the sign of the portfolio weight, then the leaf totals go through fillMaps. Example:
     * weight 0.1, benchmark 0.05, return 0.08 give contributions 0.008 and 0.004.
     */
    private void processChild(ClassificationNode child) {
        double totalBMLongWeight = 0.d;
        double totalfolioLongWeight = 0.d;
        double bmLongContrb = 0.d;
        double portLongContrb = 0.d;
        double totalBMShortWeight = 0.d;
        double totalfolioShortWeight = 0.d;
        double bmShortContrb = 0.d;
        double portShortContrb = 0.d;
        
        for (Asset a : getChildAssets(child)) {
            String symbol = a.getSymbol();
            double pw = getValueFromMap(portfolio, a);
            double bw = getValueFromMap(benchmark, a); 
            double fr = getValueFromMap(fwdReturns, a);
            
            double pCtrb = fr*pw; 
            double bCtrb = fr*bw; 
           
            
            // With sides not separate every asset is long, even with a negative portfolio weight.
            if (pw >= 0.d || !separateLongShort) {
                totalfolioLongWeight += pw; 
                totalBMLongWeight += bw;
                bmLongContrb += bCtrb;
                portLongContrb += pCtrb;
                portfolioWeightsLong.put(symbol, pw);
                portfolioContributionsLong.put(symbol, pCtrb);
                benchmarkWeightsLong.put(symbol, bw);
                benchmarkContributionsLong.put(symbol, bCtrb);
                benchmarkReturnsLong.put(symbol, fr);
            } else {
                totalfolioShortWeight += pw; 
                totalBMShortWeight += bw;
                bmShortContrb += bCtrb;
                portShortContrb += pCtrb;
                portfolioWeightsShort.put(symbol, pw);
                portfolioContributionsShort.put(symbol, pCtrb);
                benchmarkWeightsShort.put(symbol, bw);
                benchmarkContributionsShort.put(symbol, bCtrb);
                benchmarkReturnsShort.put(symbol, fr);
            }
        }
        
        fillMaps(child.getName(), totalBMLongWeight, totalfolioLongWeight, bmLongContrb, portLongContrb, 
                totalBMShortWeight, totalfolioShortWeight, bmShortContrb, portShortContrb);
    }

    /**
     * Stores a node's totals and its benchmark return as contribution over weight, e.g. 0.02 over
     * 0.4 gives 0.05; a zero weight gives zero instead of dividing.
     */
    private void fillMaps(String nodeName, double totalBMLongWeight, double totalfolioLongWeight,
                double bmLongContrb, double portLongContrb, double totalBMShortWeight, double totalfolioShortWeight,
                double bmShortContrb, double portShortContrb) {
        portfolioWeightsLong.put(nodeName, totalfolioLongWeight);
        portfolioContributionsLong.put(nodeName, portLongContrb);
        benchmarkWeightsLong.put(nodeName, totalBMLongWeight);
        benchmarkContributionsLong.put(nodeName, bmLongContrb);
        double bmLongReturn = totalBMLongWeight == 0.d ? 0.d : bmLongContrb/totalBMLongWeight;
        benchmarkReturnsLong.put(nodeName, bmLongReturn);
        
        if (separateLongShort) {
            portfolioWeightsShort.put(nodeName, totalfolioShortWeight);
            portfolioContributionsShort.put(nodeName, portShortContrb);
            benchmarkWeightsShort.put(nodeName, totalBMShortWeight);
            benchmarkContributionsShort.put(nodeName, bmShortContrb);
            double bmShortReturn = totalBMShortWeight == 0.d ? 0.d : bmShortContrb/totalBMShortWeight;
            benchmarkReturnsShort.put(nodeName, bmShortReturn);
        }
        
        // Combined returns add long and short parts before dividing; with sides not separate the
        // short totals are zero, so these equal the long figures.
        double totalBMWeight = totalBMLongWeight + totalBMShortWeight;
        double totalfolioWeight = totalfolioLongWeight + totalfolioShortWeight;
        double bmReturns = totalBMWeight==0.d? 0.d : (bmLongContrb + bmShortContrb)/totalBMWeight;
        double folioReturns = totalfolioWeight==0.d? 0.d : (portLongContrb + portShortContrb)/totalfolioWeight;
        portfolioReturns.put(nodeName, folioReturns);
        benchmarkReturns.put(nodeName, bmReturns);
    }
    
    /**
     * Reads a missing key as zero, so absent assets or nodes add nothing to sums instead of
     * failing on unboxing.
     */
    private <K> double getValueFromMap(Map<K, Double> map,K key) {
        Double value = map.get(key);
        if (value == null) {
            value = 0.d;
        }
        return value;
    }

    /**
     * Unless the unit is NUMBER, the gap between reference size and portfolio total is filled by
     * an adjustment asset, then both maps are rescaled to reference value 1. Example: reference
     * 1,000,000 and total 950,000 give diff 50,000, above the 1e-9 × 1,000,000 tolerance, so the
     * asset gets 50,000. For NUMBER diff stays zero and no asset is added.
     */
    private void scale(double referenceSize, UnitType unit) { 
        double portfolioSum = Analytics.getSumOfElements(portfolio);
        double  diff = 0d;
        // Rejects zero, negative and tiny reference sizes before any use.
        if (referenceSize < 1e-9) {
            throw new IllegalArgumentException("Reference Size cannot be zero or negative was! "+referenceSize);
        }
                
        if (!unit.equals(UnitType.NUMBER)) {
            diff = referenceSize - portfolioSum;
            portfolioSum = referenceSize;
        }
        
        if (StrictMath.abs(diff) > StrictMath.abs(1e-9*portfolioSum)) { // We need the cash on the portfolio
            // The adjustment asset is registered with the data object under its display name and
            // indexed by symbol, so it is reported as an asset.
            Asset dummy = AssetFactory.getSimpleAsset("axidrvada");
            spd.saveAsset(dummy,"Reference Value Adjustment");
            
            // Copies before adding, so the map obtained from the data object is left unchanged.
            portfolio = new HashMap<Asset,Double>(portfolio);
            portfolio.put(dummy, diff);
            allAssets.put(dummy.getSymbol(), dummy);

            
            // For multicurrency, we also need to add a currency for the dummy
            if (multiCurrency) {
                Currency dummyCurrency = new Currency("Reference Value Adjustment", "Reference Value Adjustment");
                // The copied currency map also covers the adjustment asset, under a currency of
                // its own.
                assetCurrencyMap = new HashMap<Asset,Currency>(assetCurrencyMap);
                assetCurrencyMap.put(dummy, dummyCurrency);
            }
            
        }
        
        // Rescaling runs after padding, so the adjustment weight is rescaled with the rest.
        portfolio = Analytics.scaleToReferenceValue(portfolio, 1.d);
        benchmark = Analytics.scaleToReferenceValue(benchmark, 1.d);
    }
    
    /**
     * With sides separate the long and short maps are added key-wise by Analytics.computeAddition;
     * otherwise an unmodifiable view of the live long map is returned. The getters below follow
     * the same pattern.
     */
    private Map<String, Double> getPortfolioWeights() {
        if (separateLongShort) {
            return Collections.unmodifiableMap(Analytics.computeAddition(portfolioWeightsLong, portfolioWeightsShort));
        } else {
            return Collections.unmodifiableMap(portfolioWeightsLong);
        }
    }
    
    private Map<String, Double> getPortfolioContributions() {
        if (separateLongShort) {
            return Collections.unmodifiableMap(Analytics.computeAddition(portfolioContributionsLong, portfolioContributionsShort));
        } else {
            return Collections.unmodifiableMap(portfolioContributionsLong);
        }
    }
    
    private Map<String, Double> getBenchmarkWeights() {
        if (separateLongShort) {
            return Collections.unmodifiableMap(Analytics.computeAddition(benchmarkWeightsLong, benchmarkWeightsShort));
        } else {
            return Collections.unmodifiableMap(benchmarkWeightsLong);
        }
    }
    
    private Map<String, Double> getBenchmarkContributions() {
        if (separateLongShort) {
            return Collections.unmodifiableMap(Analytics.computeAddition(benchmarkContributionsLong, benchmarkContributionsShort));
        } else {
            return Collections.unmodifiableMap(benchmarkContributionsLong);
        }
    }
    
    /**
     * The level must be one of the long map's keys, as getAllocationLevels supplies.
     */
    private Map<String, Double> getAllocationEffects(int level) {
        if (separateLongShort) {
            return Collections.unmodifiableMap(Analytics.computeAddition(allocationEffectsLong.get(level), allocationEffectsShort.get(level)));
        } else {
            return Collections.unmodifiableMap(allocationEffectsLong.get(level));
        }
    }
    
    /**
     * Collects one key's allocation at each level in ascending order, leaving out levels where it
     * has no entry; only node names are ever written as keys to the allocation maps.
     */
    private Map<Integer,Double> getAllocationEffects(String keyName) {
        Map<Integer,Double> levelMap = new HashMap<>();
        for (int level : getAllocationLevels()) {
            Map<String,Double> map = getAllocationEffects(level);
            Double d = map.get(keyName);
            if (d != null) {
                levelMap.put(level, d);
            }
        }
        return levelMap;
    }
    
    /**
     * Levels come from the long map only; the sorted copy fixes ascending order.
     */
    private Set<Integer> getAllocationLevels() {
        return new TreeSet<Integer>(allocationEffectsLong.keySet());
    }
    
    private Map<String, Double> getSelectionEffects() {
        if (separateLongShort) {
            return Collections.unmodifiableMap(Analytics.computeAddition(selectionEffectsLong, selectionEffectsShort));
        } else {
            return Collections.unmodifiableMap(selectionEffectsLong);
        }
    }
    
    /**
     * Returns an empty map and logs a warning when interaction is off; getSinglePeriodResults only
     * reads it when interaction is on.
     */
    private Map<String, Double> getInteractionEffects() {
        if (withInteraction) {
            if (separateLongShort) {
                return Collections.unmodifiableMap(Analytics.computeAddition(interactionEffectsLong, interactionEffectsShort));
            } else {
                return Collections.unmodifiableMap(interactionEffectsLong);
            }
        } else {
            LOG.warn("Interaction not requested, returning empty map");
            return new HashMap<String,Double>();
        }
        
    }
    
    /**
     * Splits active return by the sign of active weight, using the data object's active portfolio
     * and plain forward returns rather than the scaled maps and fwdReturns, then divides by the
     * reference size. Zero active weight counts as overweight, and assets with no contribution
     * entry are skipped.
     */
    private Map<String,Double> getOverUnderContributions() {
        double overWeightContribution = 0.d;
        double underWeightContribution = 0.d;
        
        Map<Asset, Double> activePortfolio = spd.getActivePortfolio();
        Map<Asset, Double> activeContribution = Analytics.computePointwiseProduct(activePortfolio, spd.getForwardReturns());
        
        for (Map.Entry<Asset,Double> e : activePortfolio.entrySet()) {
            Double d = activeContribution.get(e.getKey());
            if (d == null) {
                continue;
            }
            if (e.getValue() >= 0) {
                overWeightContribution += d;
            } else {
                underWeightContribution += d;
            }
        }
        
        Map<String, Double> contrb = Maps.newHashMap();
        contrb.put("overWeightContribution", overWeightContribution/spd.getReferenceSize());
        contrb.put("underWeightContribution", underWeightContribution/spd.getReferenceSize());
        
        return contrb;
    }
    
    /**
     * Buckets portfolio assets by the sign of their active contribution, scaled active weight ×
     * forward return, summing portfolio weights and counting assets; benchmark-only assets are
     * never visited and zero counts as outperforming. Counts are stored as doubles to fit the map
     * type.
     */
    private Map<String,Double> getPerformersWeightsAndCount() {
        double outPerfWeight = 0.d;
        double underPerfWeight = 0.d;
        double outPerfCount = 0.d;
        double underPerfCount = 0.d;
        
        Map<Asset, Double> activePortfolio = Analytics.computeSubtraction(portfolio, benchmark);
        Map<Asset, Double> activeContribution = Analytics.computePointwiseProduct(activePortfolio, spd.getForwardReturns());
        
        for (Map.Entry<Asset,Double> e : portfolio.entrySet()) {
            Double contrb = activeContribution.get(e.getKey());
            if (contrb == null) {
                continue;
            }
            
            if (contrb >=0) {
                outPerfWeight += e.getValue(); // Use portfolio weight
                outPerfCount++;
            } else {
                underPerfWeight += e.getValue(); // Use portfolio weight
                underPerfCount++;
            }
        }
        
        Map<String, Double> contrbMap = Maps.newHashMap();
        contrbMap.put("outPerformersWeight", outPerfWeight);
        contrbMap.put("underPerformersWeight", underPerfWeight);
        contrbMap.put("outPerformersCount", outPerfCount);
        contrbMap.put("underPerformersCount", underPerfCount);
        return contrbMap;
    }

    /**
     * Compares each holding's contribution, scaled weight × forward return, with the whole
     * benchmark return per unit of reference size. Example: benchmark 0.02, weight 0.1 and return
     * 0.15 give 0.015, below 0.02, so the asset counts as negative.
     */
    private Map<String,Double> getRelativeContributions() {
        double outPerfWeight = 0.d;
        double underPerfWeight = 0.d;
        double outPerfCount = 0.d;
        double underPerfCount = 0.d;
        
        double benchmarkContrb = spd.getTotalBenchmarkReturns()/spd.getReferenceSize();
        Map<Asset, Double> assetContributions = Analytics.computePointwiseProduct(portfolio, spd.getForwardReturns());
        
        for (Map.Entry<Asset,Double> e : assetContributions.entrySet()) {
            Double d = portfolio.get(e.getKey());
            if (d == null) {
                continue;
            }
            if (e.getValue() >= benchmarkContrb ) {
                outPerfWeight += d;
                outPerfCount++;
            } else {
                underPerfWeight += d;
                underPerfCount++;
            }
        }
        Map<String, Double> contrbMap = Maps.newHashMap();
        contrbMap.put("posRelContrbWeight", outPerfWeight);
        contrbMap.put("negRelContrbWeight", underPerfWeight);
        contrbMap.put("posRelContrbCount", outPerfCount);
        contrbMap.put("negRelContrbCount", underPerfCount);
        return contrbMap;
    }
    
    /**
     * Each key in the union of portfolio and benchmark weight keys becomes an asset result when it
     * is a known symbol, otherwise a node result with per-level allocations. Results are stamped
     * with the previous trading day of the period.
     */
    public ReturnsPAResults getSinglePeriodResults() {
        LocalDate periodDate = sp.getPreviousTradingDay();
        
        Map<String, ReturnsPAEntityResults> entityResultsMap = new HashMap<>();
        Map<String, ReturnsPAAssetResults> assetResultsMap = new HashMap<>();
   
        Map<String,Double> portfolioWeights = getPortfolioWeights();
        Map<String,Double> portfolioContrbs = getPortfolioContributions();
        Map<String,Double> benchmarkWeights = getBenchmarkWeights();
        Map<String,Double> benchmarkContrbs = getBenchmarkContributions();
        
        Map<String,Double> selectionEffects = getSelectionEffects();
        Map<String,Double> interactionEffects = getInteractionEffects();

        ClassificationScheme scheme = classifi.getClassificationScheme();
        
        Set<String> activeSet = Sets.newHashSet(portfolioWeights.keySet());
        activeSet.addAll(benchmarkWeights.keySet());

        // The deepest non-root level gives each asset's parent name; with only a root the map
        // stays empty and every parent is null.
        List<String> levels = scheme.getNonRootLevels();
        String level = null;
        Map<Asset,String> parentMap = Maps.newHashMap();
        if(!levels.isEmpty()){
            level = levels.get(levels.size() -1);
            parentMap = ClassificationUtils.getParentNode(classifi, level);
        }
        
        for (String key : activeSet) {
            // These reads are unboxed to double, so a key missing from any of these maps would
            // throw; both passes write each visited symbol and node name to the weight,
            // contribution and selection maps.
            double portfolioWeight = portfolioWeights.get(key);
            double portfolioContrb = portfolioContrbs.get(key);
            double benchmarkWeight = benchmarkWeights.get(key);
            double benchmarkContrb = benchmarkContrbs.get(key);
            Map<Integer,Double> allocationEffects = getAllocationEffects(key);
            double selectionEffect = selectionEffects.get(key);
            double interactionEffect = 0.d;
            
            if (withInteraction) {
                interactionEffect = interactionEffects.get(key);
            }
            
            // Keys found in allAssets are reported as assets without allocation, the rest as
            // classification nodes.
            Asset asset = allAssets.get(key);
            
            if (asset != null) {
                assetResultsMap.put(key, new ReturnsPAAssetResults(asset, 
                                                                   periodDate, 
                                                                   portfolioWeight, 
                                                                   portfolioContrb, 
                                                                   benchmarkWeight,
                                                                   benchmarkContrb, 
                                                                   selectionEffect, 
                                                                   interactionEffect,
                                                                   parentMap.get(asset)));
            } else {
                entityResultsMap.put(key, new ReturnsPAEntityResults(key, 
                                                                     periodDate, 
                                                                     portfolioWeight, 
                                                                     portfolioContrb, 
                                                                     benchmarkWeight,
                                                                     benchmarkContrb,
                                                                     allocationEffects, 
                                                                     selectionEffect, 
                                                                     interactionEffect,
                                                                     scheme.getNonRootLevels()));
            }
            
        }

        ReturnsPASummaryResults summaryData = new ReturnsPASummaryResults(periodDate,getSummaryResults());
        Map<String,ReturnsPACurrencyResults> currencyResultsMap = Maps.newHashMap();
        // Currency results exist only in multi-currency runs, where the currency attribution was
        // built.
        if (spca != null) {
            currencyResultsMap = spca.getSinglePeriodCurrencyResults();
        }
        
        return new ReturnsPAResults(multiCurrency, withInteraction, classifi, assetResultsMap, entityResultsMap, currencyResultsMap,summaryData);
    }

    /**
     * @return the summaryDataMap
     */
    private Map<String,Object> getSummaryResults() {
          // Totals are divided by the reference size so they read as returns per unit of reference
          // value.
          Map<String,Object> summaryDataMap = new HashMap<>();
        
        Double refSize = spd.getReferenceSize();
        summaryDataMap.put("totalPortfolioReturns", spd.getUserPortfolioReturns()/refSize);
        summaryDataMap.put("totalBenchmarkReturns", spd.getUserBenchmarkReturns()/refSize);
        summaryDataMap.put("Reference Value", refSize);
        
        // Counts come from the scaled maps, so an adjustment asset added by scale is counted in
        // the portfolio.
        double pc = portfolio.size();
        double bc = benchmark.size(); 
       
        summaryDataMap.put("portfolioAssetCount", pc);
        summaryDataMap.put("benchmarkAssetCount", bc);
        
        Double portfolioTrading = spd.getPortfolioPeriodTradingCost();
        if (portfolioTrading != null) {
            summaryDataMap.put("portfolioTradingCost", portfolioTrading/refSize);
        }
        
        Double benchmarkTrading = spd.getBenchmarkPeriodTradingCost();
        if (benchmarkTrading != null) {
            summaryDataMap.put("benchmarkTradingCost", benchmarkTrading/refSize);
        }
        
        if (multiCurrency) {
            // Currency return is the total return per unit of reference size less the local excess
            // return from the scaled weights.
            summaryDataMap.put("benchmarkCurrencyReturns", spd.getTotalBenchmarkReturns()/refSize - benchmarkLocalExcessReturns );
            summaryDataMap.put("portfolioCurrencyReturns", spd.getTotalPortfolioReturns()/refSize - portfolioLocalExcessReturns);
            summaryDataMap.put("localPortfolioReturns", localPortfolioReturns);
            summaryDataMap.put("localBenchmarkReturns", localBenchmarkReturns);
        }
        
        // The three metric maps use distinct keys, so none overwrites another.
        summaryDataMap.putAll(getOverUnderContributions());
        summaryDataMap.putAll(getPerformersWeightsAndCount());
        summaryDataMap.putAll(getRelativeContributions());
        
        return summaryDataMap;
    }
}
