package com.teltavo.analytics;

import com.teltavo.model.asset.Asset;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.ClassificationSchemeUtils;
import com.teltavo.model.classification.ClassificationUtils;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.teltavo.model.riskmodel.FactorRiskModelUtils;
import com.teltavo.model.riskmodel.UserFactorRiskModelPack;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math.linear.RealVector;

/**
 * A risk decomposition given a classification of factors as a tree as well as a
 * function to compute a variance contribution map of the different classes on
 * the tree. This tree consists of nodes on which variance data are defined
 * along with specific and factor variance data nodes and a 'Total' node for
 * the top level. The variance output is a map of node name (non-unique names
 * are not allowed in this scheme) and its variance contribution.
 * 
 */
public class RiskDecomposition {
  /**
   * Built lazily by getDecompositionScheme and cached; it is rebuilt when a call passes a
   * different covDist or market-timing choice than the cached one.
   */
  private ClassificationScheme scheme;
  private boolean schemeMarketTiming;
  private boolean schemeCovDist;
  private ClassificationScheme userScheme;
  private FactorRiskModel frm;
  private boolean keepNullSpace = false;

  /**
   * constructs a risk decomposition object given a {@link FactorRiskModel}
   * object and a {@link ClassificationScheme} object. It performs a
   * consistency check of the classification against the frm.
   * 
   * @param frmArg
   *          a {@link FactorRiskModel} object
   * @param schemeArg
   *          a {@link ClassificationScheme} that classifies factors
   * @param keepNullSpace
   *          if false, then 'factor null space' factors are not kept in the
   *          analysis.
   */
  public RiskDecomposition(FactorRiskModel frmArg, ClassificationScheme schemeArg, boolean keepNullSpace) {
    // The scheme is validated against the unshifted model before anything is stored, so a failing
    // check leaves no half-built object.
    ClassificationSchemeUtils.checkScheme(frmArg, schemeArg);

    init(frmArg, schemeArg, keepNullSpace);
  }

  /**
   * constructs a risk decomposition object given a {@link FactorRiskModel}
   * object. The decomposition uses a default scheme with every factor as a leaf
   * under a single 'Factor' root; nullspace factors are not kept in the
   * analysis.
   * 
   */
  public RiskDecomposition(FactorRiskModel frmArg) {
    init(frmArg, buildDefaultScheme(frmArg), false);
  }

  /**
   * constructs a risk decomposition object given a {@link FactorRiskModel}
   * object and a {@link ClassificationScheme} object along with a focus by
   * which the risk model is shifted.
   * 
   */
  public RiskDecomposition(FactorRiskModel frmArg, ClassificationScheme schemeArg,
      FactorRiskModelUtils.FactorRiskModelFocus focus) {
    ClassificationSchemeUtils.checkScheme(frmArg, schemeArg);
    // shift the frm
    FactorRiskModel sfrm = FactorRiskModelUtils.getShiftedFocusFactorRiskModel(frmArg, schemeArg, focus);

    init(sfrm, schemeArg, false);
  }

  public RiskDecomposition(FactorRiskModel frmArg, ClassificationScheme schemeArg) {
    this(frmArg, schemeArg, false);
  }

  public RiskDecomposition(FactorRiskModel frmArg, Classification classfiArg, boolean keepNullSpace) {
    UserFactorRiskModelPack pack = FactorRiskModelUtils.buildUserFactorRiskModelPack(frmArg, null, classfiArg);

    init(pack.getFactorRiskModel(), pack.getFactorScheme(), keepNullSpace);

  }

  private void init(FactorRiskModel frmArg, ClassificationScheme schemeArg, boolean keepNullSpace) {
    userScheme = schemeArg;

    frm = frmArg;

    this.keepNullSpace = keepNullSpace;
  }

  /**
   * computes a map from class names to variance suitable for accessibility from
   * the tree view. If covDist is true, the covariance is distributed over the
   * classes; otherwise covariance contributions are added as separate
   * '-Covariance' entries.
   */
  public Map<String, Double> getVarianceMap(Map<Asset, Double> currencyHoldings, Map<Asset, Double> marketPortfolio,
      boolean covDist) {
    return buildMap(currencyHoldings, marketPortfolio, covDist);
  }

  /**
   * returns the decomposition {@link ClassificationScheme} (/tree) including a
   * market timing node, where each leaf node is a factor name.
   */
  public ClassificationScheme getDecompositionScheme(Map<Asset, Double> marketPortfolio, boolean covDist) {
    if (scheme == null || !schemeMarketTiming || schemeCovDist != covDist) {
      buildScheme(true, covDist);
    }
    return scheme;
  }

  /**
   * computes a map from class names to variance suitable for accessibility from
   * the tree view. If covDist is true, the covariance is distributed over the
   * classes; otherwise covariance contributions are added as separate
   * '-Covariance' entries.
   */
  public Map<String, Double> getVarianceMap(Map<Asset, Double> currencyHoldings, boolean covDist) {
    return buildMap(currencyHoldings, null, covDist);
  }

  /**
   * returns the decomposition {@link ClassificationScheme} (/tree) where each
   * leaf node is a factor name.
   */

  public ClassificationScheme getDecompositionScheme(boolean covDist) {
    if (scheme == null || schemeMarketTiming || schemeCovDist != covDist) {
      buildScheme(false, covDist);
    }
    return scheme;
  }

  /**
   * returns the decomposition {@link FactorRiskModel}
   */
  public FactorRiskModel getDecompositionRiskModel() {
    return frm;
  }

  private Map<String, Double> buildMap(Map<Asset, Double> currencyHoldings, Map<Asset, Double> marketPortfolio,
      boolean covDist) {
    // Works on a copy because the market-portfolio removal below edits holdings in place; the
    // caller's map stays untouched.
    Map<Asset, Double> curHoldings = new HashMap<Asset, Double>(currencyHoldings);
    double beta = 0d;
    double totalMTVar = 0d;

    if (marketPortfolio != null) {
      // Beta is measured on the original holdings, before the market part is taken out.
      beta = Analytics.computePredictedBeta(frm, marketPortfolio, currencyHoldings);

      // remove the beta-scaled market portfolio from the holdings
      Set<Asset> baseSet = new HashSet<Asset>(currencyHoldings.keySet());
      baseSet.addAll(marketPortfolio.keySet());
      Analytics.computeScaledAdditionInPlace(curHoldings, marketPortfolio, -beta, baseSet);
      // Market-timing variance is beta squared times market variance, e.g. beta 0.8 and market
      // variance 0.04 give 0.0256.
      totalMTVar = (beta * beta) * Analytics.computeTotalVariance(frm, marketPortfolio);
    }

    RealVector factorHoldings = Analytics.computeFactorHoldings(frm, curHoldings);

    double totalFactorVar = Analytics.computeFactorVariance(frm, factorHoldings);
    double totalSpecificVar = Analytics.computeTotalSpecificVariance(frm, curHoldings, 1d);
    // Total is the plain sum of the three parts, e.g. 0.0256 + 0.03 + 0.01 = 0.0656.
    double totalVar = totalMTVar + totalFactorVar + totalSpecificVar;

    ClassificationNode root = userScheme.getRoot();
    Map<String, Double> vMap = null;

    if (covDist) {
      vMap = Analytics.computeCovDistAllFactorVariances(frm, factorHoldings);
    } else {
      vMap = Analytics.computeAllFactorVariances(frm, factorHoldings);
    }
    // Group and '-Covariance' entries must exist before the root-level sum below reads them.
    fillMap(root, factorHoldings, vMap, covDist);
    // Only the root's direct children and 'Unexplained Variance' are summed; Factor-Covariance is
    // what remains. For example, factor variance 0.05 with children summing to 0.045 leaves 0.005.
    if (!covDist) {
      double sumVar = 0;
      for (ClassificationNode node : root.getChildren()) {
        Double d = vMap.get(node.getName());
        if (d != null) {
          sumVar += d.doubleValue();
        }
      }

      Double d = vMap.get("Unexplained Variance");
      if (d != null) {
        sumVar += d.doubleValue();
      }

      addVarianceData(vMap, "Factor-Covariance", totalFactorVar - sumVar);
    }
    // These fixed names go through the uniqueness check, so a user node named 'Factor',
    // 'Specific', 'Market Timing' or 'Total' makes this throw.
    addVarianceData(vMap, "Factor", totalFactorVar);
    addVarianceData(vMap, "Specific", totalSpecificVar);
    if (marketPortfolio != null) {
      addVarianceData(vMap, "Market Timing", totalMTVar);
    }
    addVarianceData(vMap, "Total", totalVar);
    return vMap;
  }

  private void buildScheme(boolean marketTiming, boolean covDist) {

    Set<ClassificationNode> factorsToDrop = Sets.newHashSet();
    if (!keepNullSpace) {
      // Any node whose name contains the substring is collected, at any depth, but
      // buildDecompositionScheme only collapses non-leaf ones.
      for (ClassificationNode node : ClassificationUtils.getAllNodes(userScheme)) {

        String name = node.getName();
        if (name.contains("Null Space Factors")) {
          factorsToDrop.add(node);
        }
      }

    }

    scheme = buildDecompositionScheme(userScheme, covDist, marketTiming, factorsToDrop);
    schemeMarketTiming = marketTiming;
    schemeCovDist = covDist;

  }

  /**
   * Walks non-leaf nodes only; leaf entries come from the factor variance map. Without covDist a
   * group's covariance entry is its group variance minus its leaf sum. For example, leaves 0.01
   * and 0.02 in a group of 0.035 give 0.005.
   */
  private void fillMap(ClassificationNode node, RealVector factorHoldings, Map<String, Double> vMap, boolean covDist) {
    for (ClassificationNode child : node.getChildren()) {
      if (!child.isLeaf()) {
        Set<String> allNames = Sets.newHashSet();
        double sumVar = 0d;
        // sumVar adds leaf factor values only, so nested group entries added by the recursion are
        // never counted twice.
        for (ClassificationNode c : ClassificationUtils.getAllLeafNodes(child)) {
          String name = c.getName();
          allNames.add(name);
          Double d = vMap.get(name);
          if (d != null) {
            sumVar += d.doubleValue();
          }
        }
        double var = Analytics.computeFactorGroupVariance(frm, allNames, factorHoldings, 1d);

        // The group's variance goes to a single 'Unexplained Variance' entry; a second such group
        // makes addVarianceData throw.
        if (!keepNullSpace && child.getName().contains("Null Space Factors")) {
          // factor dropped

          addVarianceData(vMap, "Unexplained Variance", var);
          // Only the group's direct children are removed from the map.
          for (ClassificationNode nf : child.getChildren()) {
            vMap.remove(nf.getName());
          }

        } else {
          // Descendants are filled before this group's own entry is added.
          fillMap(child, factorHoldings, vMap, covDist);
          if (covDist) {
            addVarianceData(vMap, child.getName(), sumVar);
          } else {
            addVarianceData(vMap, child.getName(), var);
            addVarianceData(vMap, getCovarianceNodeName(child.getName()), var - sumVar);
          }

        }
      }

    }
  }

  /**
   * Every node name must be unique across the map; a repeated key throws instead of overwriting.
   */
  private void addVarianceData(Map<String, Double> varianceMap, String key, Double value) {
    if (varianceMap.containsKey(key)) {
      throw new IllegalArgumentException(
          "non unique name encountered, variance data already has a node name: " + key);
    }
    varianceMap.put(key, value);
  }

  private static String getCovarianceNodeName(String name) {
    return name + "-Covariance";
  }

  /**
   * Builds a flat tree of every factor as a leaf with weight 1.0 under a 'Factor' root and a
   * single level.
   */
  private ClassificationScheme buildDefaultScheme(FactorRiskModel frm) {
    // this is a classfication of just factors using the frm, default tree
    // has leaf nodes as factorName and weight 1d, then parent is the
    // 'Factor' root

    Map<ClassificationNode, Double> children = Maps.newHashMap();
    for (String factor : frm.getFactorNames()) {
      ClassificationNode node = new ClassificationNode(factor, factor, null);
      children.put(node, 1.0);
    }

    ClassificationNode root = new ClassificationNode("Factor", "Factor", null, children);
    List<String> levels = Lists.newArrayList();
    levels.add("level 1");
    return new ClassificationScheme("Factors", "Factors", frm.getDate(), root, levels, null);

  }

  /**
   * Given a classification of factors and parameters, a decomposition
   * {@link ClassificationScheme} object is computed where the leaf nodes are
   * just factor names essentially. A virtual root is also added to the scheme
   * with name 'Total', holding the 'Factor', 'Specific' and optionally 'Market
   * Timing' nodes. If covDist is false, a '-Covariance' node is added under
   * every non-leaf node and a 'Factor-Covariance' node under the factor root.
   * Nodes contained in unexplainedNodes are replaced by an 'Unexplained
   * Variance' node.
   */
  public static ClassificationScheme buildDecompositionScheme(ClassificationScheme userScheme, boolean covDist,
      boolean withMarketTiming, Set<ClassificationNode> unexplainedNodes) {
    ClassificationNode root = userScheme.getRoot();

    Map<ClassificationNode, Double> children = processNodes(root, covDist, unexplainedNodes);

    // Matches the 'Factor-Covariance' entry buildMap adds when covDist is false.
    if (!covDist) {
      ClassificationNode covNode = new ClassificationNode("Factor-Covariance", "covariance node", null);
      children.put(covNode, 1d);
    }

    // The user root is renamed 'Factor' so its node matches the 'Factor' key in the variance map.
    ClassificationNode factorRoot = new ClassificationNode("Factor", root.getDescription(), root.getCode(), children);

    children = Maps.newHashMap();
    ClassificationNode specNode = new ClassificationNode("Specific", "Specific Variance node", null);
    children = Maps.newHashMap();

    if (withMarketTiming) {
      ClassificationNode mtRiskNode = new ClassificationNode("Market Timing", "Market Timing node", null);
      children = Maps.newHashMap();
      children.put(mtRiskNode, 1d);
    }

    children.put(specNode, 1d);

    children.put(factorRoot, 1d);

    // The new 'Total' root sits above the old root, so a 'ROOT level' label is prepended to the
    // user's non-root levels.
    ClassificationNode newRoot = new ClassificationNode("Total", "Total", root.getCode(), children);
    List<String> levels = Lists.newArrayList();
    levels.add("ROOT level");
    levels.addAll(userScheme.getNonRootLevels());

    return new ClassificationScheme(userScheme.getName(), userScheme.getDescription(), userScheme.getDate(), newRoot,
        levels, userScheme.getTags());
  }

  /**
   * Leaves are reused as they are, with the parent's weight; non-leaf nodes are copied. Each kept
   * group gets a '-Covariance' leaf of weight 1 when covDist is false.
   */
  private static Map<ClassificationNode, Double> processNodes(ClassificationNode node, boolean covDist,
      Set<ClassificationNode> unexplainedNodes) {
    Map<ClassificationNode, Double> children = Maps.newHashMap();

    for (ClassificationNode child : node.getChildren()) {
      if (child.isLeaf()) {
        children.put(child, node.getWeight(child));
      } else {
        // A collapsed group becomes one leaf named 'Unexplained Variance' that keeps the group's
        // description, code and weight.
        if (unexplainedNodes.contains(child)) {
          ClassificationNode copyChild = new ClassificationNode("Unexplained Variance", child.getDescription(),
              child.getCode());
          children.put(copyChild, node.getWeight(child));
        } else {
          Map<ClassificationNode, Double> childMap = processNodes(child, covDist, unexplainedNodes);

          if (!covDist) {
            ClassificationNode covNode = new ClassificationNode(getCovarianceNodeName(child.getName()),
                child.getDescription(), child.getCode(), null);
            childMap.put(covNode, 1d);
          }

          ClassificationNode copyChild = new ClassificationNode(child.getName(), child.getDescription(), child.getCode(),
              childMap);
          children.put(copyChild, node.getWeight(child));
        }
      }
    }

    return children;
  }

}
