package com.teltavo.analytics;

import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.teltavo.model.riskmodel.FactorRiskModelUtils;
import com.teltavo.utils.Pair;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.NormalDistribution;
import org.apache.commons.math.distribution.NormalDistributionImpl;
import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.apache.commons.math.linear.ArrayRealVector;
import org.apache.commons.math.linear.RealMatrix;
import org.apache.commons.math.linear.RealVector;

/**
 * Provides analytical functionality on a {@link FactorRiskModel} object.
 * 
 */
public final class FactorRiskModelAnalytics {
		
	/** The numerical tolerance used by the pseudo-inverse and normalization computations */
	public static final double TOLERANCE = 1.0e-9;
	
	// No need for an instance
	private FactorRiskModelAnalytics() {}
		
	
	/**
	 * Computes all factor variances for all factors available in the series.
	 * 
	 * @param frm The {@link FactorRiskModel}
	 * @param factorExp The factor exposures vector
	 * @param scale The variance will be scaled by this number (e.g. to annualize).
	 * @return The factor variances vector.
	 */
	public static RealVector computeAllFactorVariances(FactorRiskModel frm, RealVector factorExp, double scale) {
		
		int numFactor = frm.getFactorCount();
		RealVector d = new ArrayRealVector(numFactor);
		
		for (int i = 0; i < numFactor; i++) {
			double singleFactorExp = factorExp.getEntry(i);
			// Only the diagonal variance is used and cross-factor covariance is ignored, so these
			// values need not add up to the total factor variance. Example: exposure 2, V_ii 0.04
			// and scale 12 give 1.92. factorExp needs at least getFactorCount() entries.
			d.setEntry(i, singleFactorExp * singleFactorExp * frm.getCovariance(i, i) * scale);
		} 
		
		return d;
	}
	
	/**
	 * Compute all factor variances of the corresponding factor risk model on the given portfolio.
	 * 
	 * @param frm The {@link FactorRiskModel}
	 * @param currencyHoldings All holdings are currency values.The holdings of this portfolio.
	 * @return A map of factor name and its variance value.
	 */
	public static Map<String, Double> computeAllFactorVariances(	FactorRiskModel frm, 
															    Map<Asset, Double> currencyHoldings) {
			
		RealVector vec = Analytics.computeAllFactorVariances(frm, Analytics.computeFactorHoldings(frm, currencyHoldings), 1.0);
		
		// Now glue the names and data
		Map<String, Double> vars = Maps.newHashMap();
		for (Entry<String, Integer> e : frm.getFactorIndices().entrySet()) {			
			vars.put(e.getKey(), vec.getEntry(e.getValue()));
		}
		
		return vars;
	}
	
	/**
	 * Compute all factor variances of the corresponding factor risk model on the given factor holdings.
	 * 
	 * @param frm The {@link FactorRiskModel}
	 * @param factorHoldings All holdings are currency values.The factor holdings of this portfolio.
	 * @return A map of factor name and its variance value.
	 */
	public static Map<String, Double> computeAllFactorVariances(	FactorRiskModel frm, 
																RealVector factorHoldings) {
			
		RealVector vec = Analytics.computeAllFactorVariances(frm, factorHoldings, 1.0);
		
		// Now glue the names and data
		Map<String, Double> vars = Maps.newHashMap();
		for (Entry<String, Integer> e : frm.getFactorIndices().entrySet()) {			
			vars.put(e.getKey(), vec.getEntry(e.getValue()));
		}
		
		return vars;
	}
	
	/**
	 * Given a portfolio, which is currency values, computes the vector of diagonal elements of V*f, 
	 * where f is the vector of factor holdings (currency values) and V is the factor covariance matrix.
	 * i-th value of the returned object is then f_i (Vf)_i.
	 * 
	 * @param frm The risk model.
	 * @param currencyHoldings All holdings are currency values.The holdings of this portfolio.
	 * @return The set of factor variances. These values should add up to the factor variance.
	 */
	public static Map<String, Double> computeCovDistAllFactorVariances(
			FactorRiskModel frm, 
			Map<Asset, Double> currencyHoldings) {

			RealVector factorHoldings = Analytics.mMult(frm.getFactorExposures(), currencyHoldings);
			
			// preMultiply gives f^T V, equal to V f for a symmetric V. Multiplying element by
			// element by f gives f_i (Vf)_i, and these entries add up to f^T V f. Example: V =
			// [[0.04,0.01],[0.01,0.09]] and f = (2,1) give (0.18, 0.11), which sums to 0.29.
			// Entries can be negative, unlike pure diagonal variances.
			RealVector factorVars = frm.getCovarianceMatrix().preMultiply(factorHoldings).ebeMultiply(factorHoldings);
			
			// Now glue the names and data
			Map<String, Double> retVal = Maps.newHashMap();
			for (Entry<String, Integer> e : frm.getFactorIndices().entrySet()) {			
				retVal.put(e.getKey(), factorVars.getEntry(e.getValue()));
			}
			return retVal;
		}
	
	/**
	 * Given factor holdings, which are currency values, computes the vector of diagonal elements of V*f, 
	 * where f is the vector of factor holdings (currency values) and V is the factor covariance matrix.
	 * i-th value of the returned object is then f_i (Vf)_i.
	 * 
	 * @param frm The risk model.
	 * @param factorHoldings All holdings are currency values.The factor holdings of this portfolio.
	 * @return The set of factor variances. These values should add up to the factor variance.
	 */
	public static Map<String, Double> computeCovDistAllFactorVariances(
			FactorRiskModel frm, 
			RealVector factorHoldings) {

			// Same decomposition as the map-based overload, but the factor holdings are supplied
			// directly.
			RealVector factorVars = frm.getCovarianceMatrix().preMultiply(factorHoldings).ebeMultiply(factorHoldings);
			
			// Now glue the names and data
			Map<String, Double> retVal = Maps.newHashMap();
			for (Entry<String, Integer> e : frm.getFactorIndices().entrySet()) {			
				retVal.put(e.getKey(), factorVars.getEntry(e.getValue()));
			}
			return retVal;
		}
	
	/**
	 * Compute factor variance of corresponding FactorRiskModel on the given factor exposures.
	 * 
	 * @param frm The {@link FactorRiskModel}
	 * @param factorExp The factor exposures vector.
	 * @param scale The variance will be scaled by this.
	 * @return Return factor variance.
	 */
	public static double computeActiveFactorVariance(
			FactorRiskModel frm, 
			RealVector factorExp, 
			double scale) {
									
		// The quadratic form x^T V x can only be negative if V is not positive semidefinite, so
		// that case is rejected. Scale is applied after the check, so its sign is not checked.
		double d = frm.getCovarianceMatrix().preMultiply(factorExp).dotProduct(factorExp);
		if (d < 0) {
			throw new IllegalArgumentException(
					"Variance cannot be negative! Something seems to be wrong with the covariance matrix!");
		}
		
		return d * scale;
	}

	/**
	 * Compute factor variance of corresponding FactorRiskModel on the given portfolio.
	 * 
	 * @param frm The {@link FactorRiskModel}
	 * @param currencyHoldings All holdings are currency values.The holdings of this portfolio.
	 * @param scale The variance will be scaled by this.
	 * @return Return factor variance.
	 */
	public static double computeFactorVariance(FactorRiskModel frm, Map<Asset, Double> currencyHoldings,
			double scale) {
		RealVector factorExp = Analytics.mMult(frm.getFactorExposures(), currencyHoldings);
		double d = frm.getCovarianceMatrix().preMultiply(factorExp).dotProduct(factorExp);
		
		if (d < 0) {
			throw new IllegalArgumentException(
					"Variance cannot be negative! Something seems to be wrong with the covariance matrix!");
		}

		return d * scale;

	}	

	
	/**
	 * Compute factor variance of corresponding FactorRiskModel on the given factor holdings.
	 * 
	 * @param frm The {@link FactorRiskModel}
	 * @param factorHoldings All holdings are currency values.The factor holdings of this portfolio.
	 * @return Return factor variance.
	 */
	public static double computeFactorVariance(FactorRiskModel frm, RealVector factorHoldings) {
		
		// Unlike the other overloads, this result is not scaled.
		double d = frm.getCovarianceMatrix().preMultiply(factorHoldings).dotProduct(factorHoldings);
		
		if (d < 0) {
			throw new IllegalArgumentException(
					"Variance cannot be negative! Something seems to be wrong with the covariance matrix!");
		}

		return d;

	}	
	/**
	 * Compute vector of factor returns from factor return map.
	 * 
	 * @param frm The {@link FactorRiskModel}
	 * @param factorReturns Map of factor returns.
	 * @return Return vector of factor returns.
	 */
	public static RealVector computeFactorReturns(FactorRiskModel frm, Map<String, Double> factorReturns) {
		return FactorRiskModelUtils.getFactorReturnsVector(frm, factorReturns);
	}
	
	/**
	 * Compute specific variances of corresponding FactorRiskModel on the given portfolio.
	 * 
	 * @param frm The {@link FactorRiskModel}
	 * @param currencyHoldings All holdings are currency values.The holdings of this portfolio.
	 * @param scale A value to scale the variances.
	 * @return Map of assets and their specific variance values.
	 */
	public static Map<Asset, Double> computeSpecificVariances(FactorRiskModel frm, Map<Asset, Double> currencyHoldings,
			double scale) {

		// Per-asset specific variance is w_a times (specific Q w)_a, then scaled.
		return Analytics.scale(Analytics.computePointwiseProduct(frm.computeSpecQw(currencyHoldings), currencyHoldings), scale);
	}
	
	/**
	 * Compute total specific variance.
	 * 
	 * @param frm The {@link FactorRiskModel}
	 * @param currencyHoldings All holdings are currency values.The holdings of this portfolio.
	 * @param scale The spec risk will be scaled by this value.
	 * @return The total spec variance.
	 */
	public static double computeTotalSpecificVariance(FactorRiskModel frm, Map<Asset, Double> currencyHoldings,
			double scale) {

		return Analytics.computeInnerProduct(frm.computeSpecQw(currencyHoldings), currencyHoldings, null) * scale;
	}
	
	/**
	 * Compute asset variances of corresponding {@link FactorRiskModel}.
	 * 
	 * @param frm The {@link FactorRiskModel}.
	 * @param baseSet The set of assets to compute variances for.
	 * @param scale A value to scale the variances.
	 * @return Map of assets and their variance values.
	 */
	public static Map<Asset, Double> computeAssetVariances(FactorRiskModel frm, Set<Asset> baseSet, double scale) {

		// An empty base set returns a fresh empty map.
		if (baseSet.isEmpty()) {
			return Maps.newHashMap();
		}
		Map<Asset, Double> retMap = Maps.newHashMap();
		for (Asset asset : baseSet) {
			Map<Asset, Double> currencyHoldings = new HashMap<Asset, Double>();
			currencyHoldings.put(asset, 1.0);
			// A unit holding in this asset alone makes its own Qw entry equal to the diagonal
			// element Q_aa, its total variance. Assets without an entry are left out rather than
			// set to zero.
			Double d = Analytics.computeQw(frm, currencyHoldings).get(asset);
			if (d != null) {
				retMap.put(asset, d);
			}
		}
		return Analytics.scale(retMap, scale);
	}
	
	/**
	 * For the given risk model and portfolio, computes factor contributions.
	 * 
	 * @param frm The {@link FactorRiskModel}
	 * @param currencyHoldings All holdings are currency values. 
	 * @param fReturns The factor return vector
	 * @param baseSet Only the names in this set will be reported.
	 * @return A map of asset and their factor contribution value.
	 */
	public static Map<Asset, Double> computeAssetLevelFactorContributions(FactorRiskModel frm,
			Map<Asset, Double> currencyHoldings, RealVector fReturns, Set<Asset> baseSet) {
		Map<Asset, Double> assetFactorReturns = Analytics.mMult(frm.getFactorExposures(), fReturns, baseSet);
		return Analytics.computePointwiseProduct(currencyHoldings, assetFactorReturns);
	}
	
	/**
	 * For the given asset factor returns and portfolio, computes factor contributions.
	 * 
	 * @param assetFactorReturns The factor returns of each asset.
	 * @param currencyHoldings All holdings are currency values. 
	 * @return A map of asset and their factor contribution value.
	 */
	public static Map<Asset, Double> computeAssetLevelFactorContributions(Map<Asset, Double> assetFactorReturns,
			Map<Asset, Double> currencyHoldings) {
		return Analytics.computePointwiseProduct(currencyHoldings, assetFactorReturns);
	}
	
	/**
	 * Compute factor holdings (which are currencies) from asset holdings.
	 * 
	 * @param frm The {@link FactorRiskModel}
	 * @param currencyHoldings Asset holdings denoted by currency
	 * @return A vector of factor holdings.
	 */
	public static RealVector computeFactorHoldings(FactorRiskModel frm, Map<Asset, Double> currencyHoldings) {
		return Analytics.mMult(frm.getFactorExposures(), currencyHoldings);
	}
	
	/**
	 * Given the risk model and factor returns, computes factor returns of each asset.
	 * 
	 * @param frm The {@link FactorRiskModel}
	 * @param fReturns The factor return vector
	 * @param baseSet Only the names in this set will be reported.
	 * @return A map of assets and their factor return value.
	 */
	public static Map<Asset, Double> computeAssetFactorReturns(FactorRiskModel frm, RealVector fReturns,
			Set<Asset> baseSet) {
		return Analytics.mMult(frm.getFactorExposures(), fReturns, baseSet);
	}
	
	/**
	 * Compute factor group variance of corresponding {@link FactorRiskModel}.
	 * 
	 * @param frm The {@link FactorRiskModel}.
	 * @param factorGroup The set of factors.
	 * @param factorHoldings Vector of factor holdings (which are currencies).
	 * @param scale The value to scale the variances.
	 * 
	 * @return The total factor group variance.
	 */
	public static double computeFactorGroupVariance(FactorRiskModel frm, Set<String> factorGroup, RealVector factorHoldings,
			double scale) {
		// Returns zero for a null or empty group without consulting the model. Scale is not
		// applied to that zero.
		if (factorGroup == null || factorGroup.isEmpty()) {
			return 0.0;
		}
		return Analytics.computeFactorGroupVariance(frm, factorHoldings, getFactorIndices(frm, factorGroup)) * scale;
	}

	/**
	 * Get factor indices of the corresponding {@link FactorRiskModel}.
	 * 
	 * @param frm The {@link FactorRiskModel}
	 * @param factorGroup The set of factors.
	 * @return This set indices.
	 */
	public static int[] getFactorIndices(FactorRiskModel frm, Set<String> factorGroup) {

		Map<String, Integer> indexMap = frm.getFactorIndices();

		List<Integer> indices = Lists.newArrayList();
		// Names unknown to the model are skipped silently. The array order follows the set's
		// iteration order.
		for (String f : factorGroup) {
			Integer index = indexMap.get(f);
			if (index != null) {
				indices.add(index);
			}
		}

		int[] findices = new int[indices.size()];
		for (int i = 0; i < indices.size(); i++) {
			findices[i] = indices.get(i);
		}

		return findices;
	}

	/**
	 * Compute factor group variance of corresponding FactorRiskModel on the given portfolio.
	 * 
	 * @param frm The {@link FactorRiskModel}
	 * @param factorHoldings All holdings are currency values.The factor holdings of this portfolio.
	 * @param fIndices Factor indices for factor group members.
	 * 
	 * @return The total factor group variance.
	 */
	public static double computeFactorGroupVariance(FactorRiskModel frm, RealVector factorHoldings, int[] fIndices) {

		// An empty or null index list gives zero variance before any submatrix is taken.
		if (fIndices == null || fIndices.length == 0) {
			return 0.0;
		}
		// The same index array selects both rows and columns, so subV must follow the same order.
		// The result is the group's own variance without covariance to factors outside the group.
		// Example: group {0} with the V above and f = (2,1) gives 0.04 * 4 = 0.16.
		RealMatrix subM = frm.getCovarianceMatrix().getSubMatrix(fIndices, fIndices);
		RealVector subV = new ArrayRealVector(fIndices.length);
		for (int i = 0; i < fIndices.length; i++) {
			subV.setEntry(i, factorHoldings.getEntry(fIndices[i]));
		}
		return subM.preMultiply(subV).dotProduct(subV);
	}

	/**
	 * Compute factor group exposure of corresponding FactorRiskModel on the given portfolio.
	 * 
	 * @param frm The {@link FactorRiskModel}
	 * @param factorHoldings All holdings are currencies.The factor holdings of this portfolio.
	 * @param factorGroup The set of factors.
	 * 
	 * @return The total factor group exposure.
	 */
	public static double computeFactorGroupExposure(FactorRiskModel frm, RealVector factorHoldings,
			Set<String> factorGroup) {
		if (factorGroup == null || factorGroup.isEmpty()) {
			return 0.0;
		}
		Map<String, Integer> indexMap = frm.getFactorIndices();

		double value = 0.0;
		// Sum up the directly available elements
		for (String f : factorGroup) {
			Integer index = indexMap.get(f);
			if (index != null) {
				// A plain sum of factor holdings. Names unknown to the model add nothing.
				value += factorHoldings.getEntry(index);
			}
		}
		return value;
	}

	/**
	 * Compute the contribution of the factor group to the total portfolio return
	 * 
	 * @param frm The {@link FactorRiskModel}
	 * @param factorHoldings All holdings are currencies.The factor holdings of this portfolio.
	 * @param fReturns The factor return vector
	 * @param factorGroup The set of factors belonging to this group (null or empty to get 0.0)
	 * @return The total contribution of the given factor group.
	 */
	public static double computeFactorGroupContribution(FactorRiskModel frm, RealVector factorHoldings,
			RealVector fReturns, Set<String> factorGroup) {
		if (factorGroup == null || factorGroup.isEmpty()) {
			return 0.0;
		}
		Map<String, Integer> indexMap = frm.getFactorIndices();
		double value = 0.0;

		// Sum up the directly available elements
		for (String f : factorGroup) {
			Integer index = indexMap.get(f);
			if (index != null) {
				// Each factor adds its holding times its return at the same index. Unknown names
				// add nothing.
				value += factorHoldings.getEntry(index) * fReturns.getEntry(index);
			}
		}
		return value;
	}
	
	/**
	 * Compute specific variances of corresponding {@link FactorRiskModel}.
	 * 
	 * @param frm The {@link FactorRiskModel}.
	 * @param baseSet The set of assets to compute variances for.
	 * @param scale The value to scale the variances.
	 * 
	 * @return The list of the specific variances.
	 */
	public static Map<Asset, Double> computeSpecificVariances(FactorRiskModel frm, Set<Asset> baseSet, double scale) {

		if (baseSet.isEmpty()) {
			return Maps.newHashMap();
		}

		Map<Asset, Double> retMap = Maps.newHashMap();
		for (Asset asset : baseSet) {
			Map<Asset, Double> currencyHoldings = new HashMap<Asset, Double>();
			currencyHoldings.put(asset, 1.0);
			// The same unit-holding trick on the specific part gives the asset's own specific
			// variance.
			Double d = frm.computeSpecQw(currencyHoldings).get(asset);
			if (d != null) {
				retMap.put(asset, d);
			}
		}
		return Analytics.scale(retMap, scale);
	}
	
	/**
	 * For the given risk model and portfolio, computes the asset-specific returns for each asset in baseset.
	 * 
	 * @param frm The {@link FactorRiskModel}
	 * @param fReturns The factor return vector
	 * @param forwardReturns The forward return vector
	 * @param riskFreeRate The risk-free rate
	 * @param baseSet Only the names in this set will be reported.
	 * @return A map of assets and their specific return value.
	 */
	public static Map<Asset, Double> computeAssetSpecificReturns(FactorRiskModel frm, RealVector fReturns,
			Map<Asset, Double> forwardReturns, double riskFreeRate, Set<Asset> baseSet) {
		Map<Asset, Double> assetFactorReturns = Analytics.computeAssetFactorReturns(frm, fReturns, baseSet);
		// Specific return = forward return - factor return - risk-free rate, with the rate taken
		// off only over baseSet.
		Map<Asset, Double> attr = Analytics.computeSubtraction(forwardReturns, assetFactorReturns);
		attr = Analytics.computeSubtraction(attr, riskFreeRate, baseSet);
		return attr;
	}
	
	/**
	 * Computes the total portfolio variance of the {@link FactorRiskModel} on the given portfolio.
	 * 
	 * @param frm The {@link FactorRiskModel}
	 * @param currencyHoldings All holdings are currencies.The holdings of this portfolio.
	 * @return A double representing the portfolio variance.
	 */
	public static double computeTotalVariance(FactorRiskModel frm, Map<Asset, Double> currencyHoldings) {
		// The holdings' own keys serve as the base set, so only assets absent from the model are
		// dropped.
		return Analytics.computeTotalVariance(frm, currencyHoldings, currencyHoldings.keySet());
	}

	/**
	 * Computes the total portfolio variance of the {@link FactorRiskModel} on the given portfolio.
	 * 
	 * @param frm The {@link FactorRiskModel}
	 * @param currencyHoldings All holdings are currencies.The holdings of this portfolio.
	 * @param baseSet The set of assets to be included in the computation.
	 * @return A double representing the portfolio variance.
	 */
	public static double computeTotalVariance(FactorRiskModel frm, Map<Asset, Double> currencyHoldings, Set<Asset> baseSet) {
		Map<Asset, Double> filteredHoldings = filterHoldings(frm, currencyHoldings, baseSet);
		// w^T Q w over the filtered holdings only.
		return Analytics.computeInnerProduct(filteredHoldings, Analytics.computeQw(frm, filteredHoldings));
	}
	
	/**
	 * Computes the total risk from the risk model.
	 * 
	 * @param frm 
	 *            The {@link FactorRiskModel}.
	 * @param currencyHoldings All holdings are currencies.
	 *            The holdings on which the total risk is to be computed.
	 * @return The total risk.
	 */
	public static double computeTotalRisk(FactorRiskModel frm, Map<Asset, Double> currencyHoldings) {
		return StrictMath.sqrt(Analytics.computeTotalVariance(frm, currencyHoldings));
	}
	
	/**
	 * Compute the total active risk of the corresponding {@link FactorRiskModel} for a portfolio relative
	 * to a benchmark.
	 * <br>
	 * Uses the covariance matrix and the factor exposures to compute the factor covariance matrix. If the factor
	 * exposures are not up to date, the risk value will not reflect reality.
	 * 
	 * @param frm The {@link FactorRiskModel}
	 * @param currencyHoldings The holdings on which the active risk is to be computed.
	 * @param benchmark The benchmark asset holdings.
	 * @param referenceSize Reference value
	 * @return The active risk.
	 */
	public static double computeTotalActiveRisk(FactorRiskModel frm, Map<Asset, Double> currencyHoldings,
			Map<Asset, Double> benchmark, double referenceSize) {
		// Active holdings are the portfolio minus the benchmark scaled to referenceSize.
		return Analytics.computeTotalRisk(frm, Analytics.computeSubtraction(currencyHoldings,
				Analytics.scaleToReferenceValue(benchmark, referenceSize)));
	}

	
	/**
	 * For the given risk model and portfolio, computes the total factor return
	 * 
	 * @param frm
	 *            The {@link FactorRiskModel}.
	 * @param factorReturns
	 *            This is the vector of factor returns.
	 * @param currencyHoldings
	 *            The holdings for which returns are to be computed.
	 * @return The computed returns.
	 */
	public static double computeFactorReturns(FactorRiskModel frm, RealVector factorReturns,
			Map<Asset, Double> currencyHoldings) {
		return Analytics.getSumOfElements(Analytics.computeAllFactorReturns(Analytics.computeFactorHoldings(frm,currencyHoldings), factorReturns));
	}	
	
	
	/**
	 * For the given risk model and portfolio, computes the total specific return,
	 * i.e. the total return minus the factor return.
	 * 
	 * @param frm The {@link FactorRiskModel}
	 * @param factorReturns The factor return vector
	 * @param currencyHoldings The holdings for which returns are to be computed.
	 * @param returns The asset returns
	 * @return The total specific return of the portfolio.
	 */
	public static double computeSpecificReturns(FactorRiskModel frm, RealVector factorReturns,
			Map<Asset, Double> currencyHoldings, Map<Asset, Double> returns) {
		double totalReturns = Analytics.computeReturns(currencyHoldings, returns);
		double factorOnlyReturns = Analytics.getSumOfElements(Analytics.computeAllFactorReturns(Analytics.computeFactorHoldings(frm,currencyHoldings), factorReturns));
		// Specific return is what remains of the total after the summed per-factor returns are
		// removed.
		return totalReturns - factorOnlyReturns;
	}	
	
	/**
	 * Compute all factor volatilities for the {@link FactorRiskModel} for the given portfolio.
	 * 
	 * @param frm
	 *            The {@link FactorRiskModel} to compute the factor
	 *            volatilities from.
	 * @param currencyHoldings All holdings are currency values.
	 *            The holdings of this portfolio.
	 * @return The factor risks of this portfolio for the current risk model.
	 */
	public static RealVector computeAllFactorRisks(FactorRiskModel frm, Map<Asset, Double> currencyHoldings) {
		
		Map<String, Integer> indices = frm.getFactorIndices();
		
		// The vector is sized by the number of named factors, so the indices must run from 0 to
		// n-1.
		RealVector factorRisks = new ArrayRealVector(indices.size());
		
		for (Entry<String, Integer> e : indices.entrySet()) {
			// This looks up the same index as e.getValue(). The risk is sqrt(V_ii) times the
			// factor holding, so it carries the holding's sign. Example: V_ii 0.04 and holding 3
			// give 0.6.
			int factorIndex = indices.get(e.getKey());
			
			factorRisks.setEntry(e.getValue(), StrictMath.sqrt(frm.getCovariance(
					factorIndex,
					factorIndex))
					* Analytics.computeInnerProduct(frm.getFactorExposures().get(factorIndex), currencyHoldings));
								
		}
		
		return factorRisks;
	}
	
	/**
	 * Compute all factor volatilities for the {@link FactorRiskModel} for the given factor holdings.
	 * 
	 * @param frm
	 *            The {@link FactorRiskModel} to compute the factor
	 *            volatilities from.
	 * @param factorHoldings All holdings are currency values.
	 *            The current factor holdings.
	 * @return The factor risks of this portfolio for the current risk model.
	 */
	public static Map<String, Double> computeAllFactorRisks(FactorRiskModel frm, RealVector factorHoldings) {
		
		Map<String, Integer> indices = frm.getFactorIndices();
		
		Map<String, Double> factorRisks = new HashMap<String, Double>(indices.size());
		
		for (Entry<String, Integer> e : indices.entrySet()) {
			int factorIndex = indices.get(e.getKey());
			
			factorRisks.put(e.getKey(), StrictMath.sqrt(frm.getCovariance(
					factorIndex,
					factorIndex))
					* factorHoldings.getEntry(factorIndex));
								
		}
		
		return factorRisks;
	}
	
	/**
	 * Compute the return for a set of related factors.
	 * 
	 * @param frm
	 *            The risk model to use.
	 * @param factorHoldings
	 *            The current factor holdings (which are currencies).
	 * @param factorReturns
	 *            This is the vector of factor returns.
	 * @param factorNames
	 *            The names of the factors for which we want to compute the
	 *            return.
	 * @return The return for this set of factors.
	 */
	public static double computeFactorGroupReturns(FactorRiskModel frm, RealVector factorHoldings,
			RealVector factorReturns, Set<String> factorNames) {
		double groupReturns = 0.0;

		Map<String, Integer> indicesMap = frm.getFactorIndices();
		RealVector allFactorReturns = Analytics.computeAllFactorReturns(factorHoldings, factorReturns);

		for (String factor : factorNames) {
			// Every name must be a model factor. An unknown name has no index, and unboxing the
			// null index throws NullPointerException.
			groupReturns += allFactorReturns.getEntry(indicesMap.get(factor));
		}
		
		return groupReturns;
	}
	
	/**
	 * Compute the volatility for a set of related factors.
	 * 
	 * @param frm
	 *            The risk model to use.
	 * @param factorHoldings
	 *            The current factor holdings (which are currencies).
	 * @param factorNames
	 *            The names of the factors for which we want to compute the
	 *            volatility.
	 * @return The volatility for this set of factors.
	 */
	public static double computeFactorGroupRisk(FactorRiskModel frm, RealVector factorHoldings,
			Set<String> factorNames) {
		return StrictMath.sqrt(Analytics.computeFactorGroupVariance(frm, factorNames, factorHoldings, 1.0));
	}

	/**
	 * Compute the factor risk of the {@link FactorRiskModel} for the given
	 * portfolio.
	 * 
	 * @param frm
	 *            The riskMatrix.
	 * @param currencyHoldings All holdings are currency values.
	 *            The holdings for which the factor risk is to
	 *            be computed.
	 * @return The factor risk.
	 */
	public static double computeFactorRisk(FactorRiskModel frm, Map<Asset, Double> currencyHoldings) {
		// Every factor name forms the group, so this is sqrt(f^T V f) when the names cover all
		// indices.
		return Analytics.computeFactorGroupRisk(frm, Analytics.computeFactorHoldings(frm, currencyHoldings),
				frm.getFactorNames());
	}

	
	/**
	 * Compute the specific risk of the {@link FactorRiskModel}.
	 * 
	 * @param frm The riskMatrix.
	 * @param currencyHoldings All holdings are currency values.
	 * @return Specific risk value.
	 */
	public static double computeSpecificRisk(FactorRiskModel frm, Map<Asset, Double> currencyHoldings) {
		return StrictMath.sqrt(Analytics.computeTotalSpecificVariance(frm, currencyHoldings, 1.0));
	}
	
	/**
	 * Compute the total number of rejected names from the given portfolio.
	 * 
	 * @param frm
	 *            The risk model for which to compute the rejected names
	 * @param currencyHoldings All holdings are currency values.
	 *            The holdings of this portfolio.
	 * @return The count of rejected names
	 */
	public static int computeTotalRejectedNames(FactorRiskModel frm, Map<Asset, Double> currencyHoldings) {
		// The keys are copied first, so removeAll does not remove entries from the caller's
		// holdings map through its key set. The count is the holdings assets that are absent from
		// the model.
		Set<Asset> assets =  Sets.newHashSet(currencyHoldings.keySet());
		assets.removeAll(frm.getAllAssets());
		return assets.size();
	}
	
	/**
	 * Computes the predicted beta of the given portflio with respect to the benchmark.
	 * 
	 * @param frm The {@link FactorRiskModel}
	 * @param benchmark The benchmark holdings.
	 * @param currencyHoldings All holdings are currency values.
	 * @return The predicted beta value.
	 */
	public static double computePredictedBeta(FactorRiskModel frm, Map<Asset, Double> benchmark,
			Map<Asset, Double> currencyHoldings) {
		// Portfolio beta is the holdings-weighted sum of per-asset betas, sum of w_a * beta_a.
		return Analytics.computeInnerProduct(Analytics.computePredictedBetas(frm, benchmark), currencyHoldings);
	}

	
	/**
	 * Compute predicted beta for all the assets in the {@link FactorRiskModel}
	 * with respect to the benchmark.
	 * 
	 * @param frm
	 *            The {@link FactorRiskModel} for which the betas will be
	 *            computed.
	 * @param bm
	 *            Benchmark.
	 * @return A map of predicted beta for each asset in the master set.
	 */
	public static Map<Asset, Double> computePredictedBetas(FactorRiskModel frm, Map<Asset, Double> bm) {

		// First, compute the variance
		double marketVar = Analytics.computeTotalVariance(frm, bm);

		// Only an exact zero is rejected. A tiny positive variance still divides through and gives
		// very large betas.
		if (marketVar == 0) {
			throw new IllegalArgumentException("Cannot compute beta for a riskless market");
		}

		// Compute the bmt * m * e vector
		RealVector mtBtE = frm.getCovarianceMatrix().preMultiply(Analytics.computeFactorHoldings(frm, bm));

		Set<Asset> masterSet = frm.getAllAssets();

		// First part
		Map<Asset, Double> factorQw = Analytics.mMult(frm.getFactorExposures(), mtBtE, masterSet);

		// Second part
		Map<Asset, Double> specQw = frm.computeSpecQw(bm);

		/// Compute q = bm * m * e + sm * bm * e
		return Analytics.scale(Analytics.computeAddition(factorQw, specQw), 1.0 / marketVar);
	}
	
	/**
	 * Creates the pseudo-inverse of BTB, where B is the matrix of factor exposures
	 *            (which is transposed to form BT).
	 * @param frm The {@link FactorRiskModel}.
	 * @param baseSet The set of assets to be used in the construction.
	 * 
	 * @return The pseudo-inverse of the (BTB) matrix.
	 */
	public static RealMatrix computeBTBPlus(FactorRiskModel frm, Set<Asset> baseSet) {
		
		// A pseudo-inverse, so a rank-deficient B^T B still gives a result. This happens with
		// collinear exposures or with fewer assets in baseSet than factors.
		return Analytics.computePseudoInverse(FactorRiskModelUtils.computeBTB(frm.getFactorExposures(), baseSet));
	}
	
	/**
	 * Compute the alpha factor variance of a portfolio.
	 * @param frm The {@link FactorRiskModel}
	 * @param currencyHoldings All holdings are currency values.
	 * @param baseSet The set of assets to include in computations.
	 * @param vol volatility of the alpha.
	 * @return The alpha factor variance of a portfolio.
	 */
	public static double computeAlphaFactorVariance(FactorRiskModel frm, Map<Asset, Double> currencyHoldings, 
			Set<Asset> baseSet, double vol) {
		Map<Asset, Double> w = filterHoldings(frm, currencyHoldings, baseSet);
		
		//Compute the alpha vector
		Map<Asset,Double> f = Analytics.computeAlphaFactor(frm, currencyHoldings, baseSet);
		
		// fw is the loading of the filtered holdings on the unit-norm alpha factor.
		double fw = Analytics.computeInnerProduct(f, w);
		return vol*fw*fw;
	}
	
	/**
	 * Compute the total portfolio risk of a portfolio containing the alpha factor
	 */
	public static double computeTotalRiskWithAlphaFactor(FactorRiskModel frm, Map<Asset, Double> currencyHoldings, 
			Set<Asset> baseSet, double vol) {
		
		// The two variances are added before the square root, so the alpha factor is treated as
		// uncorrelated with the model's own risk.
		return  StrictMath.sqrt(Analytics.computeTotalVariance(frm, currencyHoldings, baseSet) + 
				Analytics.computeAlphaFactorVariance(frm, currencyHoldings, baseSet,vol));				
	}
	
	/**
	 * Compute the alpha factor vector of a portfolio.
	 * @param frm The {@link FactorRiskModel}
	 * @param currencyHoldings All holdings are currency values.
	 * @param baseSet The set of assets to include in computations.
	 * @return The alpha factor vector.
	 */
	public static Map<Asset, Double> computeAlphaFactor(FactorRiskModel frm, Map<Asset, Double> currencyHoldings, 
			Set<Asset> baseSet) {
		Map<Asset, Double> w = filterHoldings(frm, currencyHoldings, baseSet);

		
		List<Attribute<Double>> b = frm.getFactorExposures();
		
		// This gives c = (B^T B)^+ B^T w, the least-squares factor fit of the holdings. It only
		// uses exposures over baseSet. The pseudo-inverse is symmetric, so preMultiply gives the
		// same vector as the ordinary product.
		RealVector btbPlusBtW = Analytics.computeBTBPlus(frm, baseSet).preMultiply(Analytics.mMult(b,w));
		
		// The residual w - B c is the part of the holdings that no factor explains. Over baseSet
		// it is orthogonal to every exposure column.
		Map<Asset, Double> factor = Analytics.computeSubtraction(w, Analytics.mMult(b,btbPlusBtW,baseSet));
		
		double norm = Analytics.compute2Norm(factor);
		
		// The residual is scaled to unit 2-norm. At or below TOLERANCE it is returned unscaled, to
		// avoid dividing by a near-zero norm; the holdings then lie almost entirely in the factor
		// span.
		if(norm > FactorRiskModelAnalytics.TOLERANCE) {
			return Analytics.scale(factor, 1/norm);
		} else {
			return factor;
		}	
	}
	
	/**
	 * Helper method for holdings filtering.
	 * 
	 * @param frm The {@link FactorRiskModel}
	 * @param currencyHoldings All holdings are currencies.The holdings of this portfolio.
	 * @param baseSet The set of assets to use during construction
	 * @return The new filtered map.
	 */
	private static Map<Asset, Double> filterHoldings(FactorRiskModel frm, Map<Asset, Double> currencyHoldings, 
			Set<Asset> baseSet) {
		
		//Form PortHoldings∩baseSet
		Map<Asset, Double> holdings = Maps.newHashMap(currencyHoldings);
		// Both inputs are copied, so the caller's map and set are never changed. Kept assets are
		// the holdings in baseSet and in the model. Example: holdings {A,B,C}, baseSet {A,B,D},
		// model {A,C,D} leave only A.
		Set<Asset> base = Sets.newHashSet(baseSet);
		base.retainAll(frm.getAllAssets());
		
		// Only leave the assets in portfolio that only in portHoldings∩baseSet .
		Set<Asset> ignoreSet = Sets.newHashSet(holdings.keySet());
		// The holdings keys are copied before removal, because removing from holdings while
		// iterating its own keySet would fail.
		ignoreSet.removeAll(base);
		for (Asset a : ignoreSet) {
			holdings.remove(a);
		}	
		return holdings;
	}
	
	/**
	 * Compute marginal contribution to factor risk.
	 * 
	 * @param frm The {@link FactorRiskModel}.
	 * @param currencyHoldings Portfolio currency holdings
	 * @param baseSet The set of assets to used in construction
	 *            
	 * @return The marginal contribution to factor risk.
	 */
	public static Map<Asset, Double> computeMCFR(FactorRiskModel frm, Map<Asset, Double> currencyHoldings, 
			Set<Asset> baseSet) {
		
		Map<Asset, Double> filteredHoldings = filterHoldings(frm, currencyHoldings, baseSet);
		
		Map<Asset, Double> qw = computeFactorQw(frm, filteredHoldings);
				
		// A zero risk is not checked. Double division by it gives infinite or NaN entries rather
		// than an exception.
		double factorRisk = StrictMath.sqrt(Analytics.computeInnerProduct(qw, filteredHoldings));

		// MCFR_a = (Q_f w)_a / sigma_f. Summing w_a * MCFR_a gives sigma_f back. Example: w . qw =
		// 0.04 gives risk 0.2, so an entry of 0.01 becomes 0.05.
		return Analytics.scale(qw, 1.0 / factorRisk);

	}
	
	/**
	 * Compute marginal contribution to specific risk.
	 * 
	 * @param frm The {@link FactorRiskModel}.
	 * @param currencyHoldings Portfolio currency holdings 
	 * @param baseSet The set of assets to used in construction
	 * @return The marginal contribution to specific risk.
	 */
	public static Map<Asset, Double> computeMCSR(FactorRiskModel frm, Map<Asset, Double> currencyHoldings, 
			Set<Asset> baseSet) {
		
		Map<Asset, Double> filteredHoldings = filterHoldings(frm, currencyHoldings, baseSet);
		
		Map<Asset, Double> specQw = frm.computeSpecQw(filteredHoldings);

		double specifiRisk = StrictMath.sqrt(Analytics.computeInnerProduct(specQw, filteredHoldings));

		return Analytics.scale(specQw, 1.0 / specifiRisk);

	}
	
	/**
	 * Compute the marginal contribution to total risk.
	 * @param frm The {@link FactorRiskModel}.
	 * @param currencyHoldings Portfolio currency holdings
	 * @param baseSet Only holdings in the set will be included in computatons.
	 * @return The marginal contribution to total risk.
	 */
	public static Map<Asset, Double> computeMCTR(FactorRiskModel frm, Map<Asset, Double> currencyHoldings,
			Set<Asset> baseSet) {
		
		Map<Asset, Double> filteredHoldings = filterHoldings(frm, currencyHoldings, baseSet);
		
		Map<Asset, Double> qw = Analytics.computeQw(frm, filteredHoldings);
				
		double totalRisk = StrictMath.sqrt(Analytics.computeInnerProduct(qw, filteredHoldings));

		// Same scheme with total Q, so the holdings-weighted sum of the entries equals total risk.
		return Analytics.scale(qw, 1.0 / totalRisk);

	}
	
	/**
	 * Computes factor and specific risk contributions to total risk of a portfolio.
	 * 
	 * @param frm The {@link FactorRiskModel}.
	 * @param currencyHoldings All holdings are currency values.
	 * @return A map containing factor and  specific risk contributions of a portfolio to total risk.
	 */
	public static Map<Asset, Double> computeQw(FactorRiskModel frm, Map<Asset, Double> currencyHoldings) {
		Map<Asset, Double> specQw = frm.computeSpecQw(currencyHoldings);
		// Q w = B V B^T w + D w, formed as the sum of the factor part and the specific part.
		Map<Asset, Double> factorQw = computeFactorQw(frm, currencyHoldings);
		return Analytics.computeAddition(factorQw, specQw);
	}
	
	/**
	 * Computes factor risk contributions to factor risk of a portfolio.
	 * 
	 * @param frm The {@link FactorRiskModel}.
	 * @param currencyHoldings All holdings are currency values not weights.
	 * @return A map of the factor risk contributions of a portfolio.
	 */
	public static Map<Asset, Double> computeFactorQw(FactorRiskModel frm, Map<Asset, Double> currencyHoldings) {
		RealVector fQw = frm.getCovarianceMatrix().preMultiply(Analytics.computeFactorHoldings(frm, currencyHoldings));

		// B (V B^T w) is mapped only over the holdings' own assets.
		return Analytics.mMult(frm.getFactorExposures(), fQw, currencyHoldings.keySet());
	}
	
	/**
	 * Compute the marginal compoent to active risk.
	 * @param frm The {@link FactorRiskModel}.
	 * @param portfolioHoldings Portfolio holdings.
	 * @param benchmark Benchmark asset weights.
	 * @param referenceSize The size of the reference portfolio, typically 1. 
	 * @param baseSet Only holdings in the set will be included in computations.
	 * @return The marginal component to active risk.
	 */
	public static Map<Asset, Double> computeMCAR(FactorRiskModel frm, Map<Asset, Double> portfolioHoldings,
			Map<Asset, Double> benchmark, double referenceSize, Set<Asset> baseSet) {
		
		// Risk is decomposed on active holdings, not on the raw portfolio.
		return Analytics.computeMCTR(frm, Analytics.computeActiveHoldings(portfolioHoldings, benchmark, referenceSize), baseSet);
	}
	
	
	/**
	 * Computes factor marginal risk contributions of a portfolio.
	 * @param frm The {@link FactorRiskModel}.
	 * @param currencyHoldings Currency holdings of a portfolio.
	 * @param baseSet The set of assets to include in computations.
	 * @return A map of the marginal risk contributions of a portfolio to the factors.
	 */
	public static Map<String, Double> computeFactorMCFR(FactorRiskModel frm, Map<Asset, Double> currencyHoldings,
			Set<Asset> baseSet) {
		Map<Asset, Double> filteredHoldings = filterHoldings(frm, currencyHoldings, baseSet);
		RealVector fQw = frm.getCovarianceMatrix().preMultiply(Analytics.computeFactorHoldings(frm, filteredHoldings));
		
		double factorRisk = Analytics.computeFactorRisk(frm,filteredHoldings);
		
		Map<String, Double> mctr = Maps.newHashMap();
		Map<String, Integer> indices = frm.getFactorIndices();
		for (Entry<String, Integer> e : indices.entrySet()) {			
			// Dividing by factor risk makes the sum of f_k times these entries equal the factor
			// risk.
			mctr.put(e.getKey(), fQw.getEntry(e.getValue()) / factorRisk);
		}
		
		return mctr;
	}
	
	/**
	 * Computes factor marginal total risk contributions of a portfolio.
	 * @param frm The {@link FactorRiskModel}.
	 * @param currencyHoldings Currency holdings of a portfolio.
	 * @param baseSet The set of assets to include in computations.
	 * @return A map of the marginal total risk contributions of a portfolio to the factors.
	 */
	public static Map<String, Double> computeFactorMCTR(FactorRiskModel frm, Map<Asset, Double> currencyHoldings,
			Set<Asset> baseSet) {
		Map<Asset, Double> filteredHoldings = filterHoldings(frm, currencyHoldings, baseSet);
		RealVector fQw = frm.getCovarianceMatrix().preMultiply(Analytics.computeFactorHoldings(frm, filteredHoldings));

		double totalRisk = Analytics.computeTotalRisk(frm,filteredHoldings);
		
		Map<String, Double> mctr = Maps.newHashMap();
		Map<String, Integer> indices = frm.getFactorIndices();
		for (Entry<String, Integer> e : indices.entrySet()) {			
			
			//return factor_QW / total risk
			mctr.put(e.getKey(), fQw.getEntry(e.getValue()) / totalRisk);
		}
		
		return mctr;
	}
	
    /**
	 * Computes marginal contributions of factors to active risk.
	 * 
	 * @param frm The {@link FactorRiskModel}.
	 * @param portfolioHoldings Currency holdings of a portfolio.
	 * @param benchmark Currency holdings of a benchmark.
	 * @param referenceSize The size of the reference portfolio.
	 * @param baseSet Only holdings in the set will be included in computations.
	 * @return A map of the marginal risk contributions of a factor to active risk.
	 */
	public static Map<String, Double> computeFactorMCAR(FactorRiskModel frm, Map<Asset, Double> portfolioHoldings,
			Map<Asset, Double> benchmark, double referenceSize, Set<Asset> baseSet) {
		
		return Analytics.computeFactorMCTR(frm, Analytics.computeActiveHoldings(portfolioHoldings, benchmark, referenceSize), baseSet);
	}
	
	/**
	 * Computes the implied alpha given the benchmark and other parameters
	 * 
	 * @param frm The riskmodel.
	 * @param benchmark Benchmark asset holdings.
	 * @param aversion Active risk aversion
	 * @param refSize Reference value.
	 * @param baseSet Only holdings in the set will be included in computations.
	 */
	public static Map<Asset, Double> computeImpliedAlpha(
			FactorRiskModel frm, 
			Map<Asset, Double> benchmark, 
			double aversion,
			double refSize, 
			Set<Asset> baseSet) {
		// Implied alpha = (2 * aversion / refSize) * Q b, restricted to baseSet. Example: aversion
		// 0.5 and refSize 1 give a scale of 1.0. baseSet assets with no Qw entry are omitted.
		Map<Asset, Double> qw = Analytics.computeQw(frm, benchmark);
		Map<Asset, Double> iAlpha = Maps.newHashMap();
		for (Asset a : baseSet) {
			Double d = qw.get(a);
			if (d != null) {
				iAlpha.put(a, d);
			}
		}
		return Analytics.scale(iAlpha, 2.0 * aversion / refSize);

	}
	
	/**
	 * Computes Value at Risk of the riskmodel
	 * @param riskmodel The {@link FactorRiskModel}.
	 * @param holdings The portfolio holdings.
	 * @param benchmark This is an optional parameter. If not supplied the entire portfolio risk is assumed.
	 * @param referenceValue The reference value for the holdings. Only relevant when a benchmark exists. No effect if benchmark is null.
	 * @param probability - For eg: the at 5% level, probability = 0.05 - it should range between 0 and 1.
	 * @return The absolute value at risk.
	 */
	public static double computeValueAtRisk(FactorRiskModel riskmodel,Map<Asset,Double> holdings,Map<Asset,Double> benchmark,
			double referenceValue, double probability) {
		// The default constructor is the standard normal, mean 0 and standard deviation 1.
		NormalDistribution nd = new NormalDistributionImpl();
		double valueAtRisk=0.0;
		try {
		// With no benchmark, total risk is used and referenceValue has no effect.
		if(benchmark==null){
		  valueAtRisk = nd.inverseCumulativeProbability(probability)* Analytics.computeTotalRisk(riskmodel,holdings); 
		}
		else{
		  valueAtRisk = nd.inverseCumulativeProbability(probability)* Analytics.computeTotalActiveRisk(riskmodel,holdings,benchmark, referenceValue); 
		}
		} catch (MathException e) {
			// The checked MathException is rethrown unchecked, so callers need no throws clause.
			throw new IllegalArgumentException(e);
		}
		
		// The quantile is negative for probability below 0.5, hence the absolute value. Example:
		// 0.05 gives about -1.645, and with risk 0.2 the result is 0.329.
		return Math.abs(valueAtRisk);
	}
	
	/**
	 * Computes coefficient of determination of the portfolio.
	 * @param frm The {@link FactorRiskModel}.
	 * @param holdings All holdings are currency values.
	 * @param benchmark Benchmark asset holdings.
	 * @return The coefficient of determination
	 */
	public static double computeCoefficientOfDetermination(FactorRiskModel frm, Map<Asset, Double> holdings, 
			Map<Asset, Double>benchmark) {
		
		Map<Asset, Double> qb = Analytics.computeQw(frm, benchmark);
		double num = Analytics.computeInnerProduct(qb, holdings);
		double denom1 = Analytics.computeTotalVariance(frm, holdings);
		double denom2 = Analytics.computeInnerProduct(qb, benchmark);
		
		// Only the benchmark variance is guarded. A zero portfolio variance in denom1 still
		// divides through to infinity or NaN.
		if (denom2 == 0.0) {
			throw new IllegalArgumentException("Cannot compute Coefficient Of Determination for a riskless benchmark");
		}
		
		// R^2 = (w^T Q b)^2 / ((w^T Q w)(b^T Q b)). Example: 0.018^2 / (0.04 * 0.01) = 0.81.
		return (num * num) / (denom1 * denom2);
	}
	
	/**
	 * Computes the product of Qinv VEC, where Qinv is the inverse of the asset covariance matrix, and VEC is
	 * an asset-based vector.
	 * @param frm The {@link FactorRiskModel}.
	 * @param vec The asset-based vector
	 * @return The results of Qinv VEC
	 */
	public static Map<Asset,Double> computeQinvVec(FactorRiskModel frm, Map<Asset, Double> vec) {
		// Uses the Woodbury identity Q^-1 = D^-1 - D^-1 B (V^-1 + B^T D^-1 B)^-1 B^T D^-1, with Q
		// = B V B^T + D and D the diagonal specific variance, so only k-by-k factor matrices are
		// inverted and never the n-by-n asset matrix. D^-1 B is built once here and reused by
		// every later step.
		List<Map<Asset,Double>> deltaInvB = computeDeltaInvB(frm);
		// A pseudo-inverse rather than an exact inverse, so a singular factor covariance matrix
		// still yields a result instead of failing.
		RealMatrix covInv = FactorRiskModelUtils.computePseudoInverse(frm.getCovarianceMatrix(),TOLERANCE);
		RealMatrix bTDeltaInvB = computeBTDeltaInvB(frm,deltaInvB);
		// This k-by-k matrix is (V^-1 + B^T D^-1 B)^-1, the middle term of the identity. Its rank
		// is cut at TOLERANCE.
		RealMatrix invOfCovInvPlusBTDeltaInvB =  FactorRiskModelUtils.computePseudoInverse(covInv.add(bTDeltaInvB),TOLERANCE);
		
		// Form the term with deltaInv and B:
		Map<Asset,Double> prod = computeDeltaInvVec(frm,vec);
		
		// Multiply it from left by the B^T x Delta^{-1} to give R^K
		RealVector xterm = Analytics.mMult(deltaInvB,vec);
		
		// Now multiply the resulting term by (Y^{-1}+B^T x Delta^{-1} x B)^{-1} to get R^F
		xterm = invOfCovInvPlusBTDeltaInvB.preMultiply(xterm);
		
		// Finally, use R^F to move back to R^M
		Map<Asset,Double> term2 = Analytics.mMult(deltaInvB,xterm, frm.getAllAssets());
		// The correction term is spread over every model asset, so the result covers all model
		// assets and not only the keys of vec.
		return Analytics.computeSubtraction(prod,term2);
	}
	
	/**
	 * Computes B^TDelt^-1B 
	 * @param frm The {@link FactorRiskModel}.
	 * @param deltaInvB The cached result from the compute deltaInvB method for the calling riskModel.
	 * @return The value of B^TDelt^-1B
	 */
	private static RealMatrix computeBTDeltaInvB(FactorRiskModel frm, List<Map<Asset,Double>> deltaInvB) {

		List<Attribute<Double>> exp = frm.getFactorExposures();
		int numFactors = exp.size();
		RealMatrix bTDeltaInvB = new Array2DRowRealMatrix(numFactors,numFactors);
		
		for(int i=0; i<numFactors; i++) {
			
			// The matrix is symmetric, so j starts at i and each inner product fills both (i,j)
			// and (j,i), roughly halving the work. Entry (i,j) is the sum over assets of B_ai B_aj
			// / sigma_a^2.
			for(int j=i; j<numFactors; j++) {
				
				// We only need to compute the upper triangular component
				Attribute<Double> attrCol = exp.get(j);
				Map<Asset,Double> attrRow = deltaInvB.get(i);
				double val = Analytics.computeInnerProduct(attrRow,attrCol);
				bTDeltaInvB.setEntry(i,j,val);
				bTDeltaInvB.setEntry(j,i,val);
			}
			
		}
		
		return bTDeltaInvB;
		
	}
	
	/**
	 * Computes the product of Delta inverse times the B matrix where B is the matrix of 
	 *          factor exposures, as a list of k asset-based {@link Map}s where k is the number of factors
	 *          we have.
	 * @param frm The {@link FactorRiskModel}.
	 * @return The product of Delta inverse times the B matrix
	 */
	public static List<Map<Asset,Double>> computeDeltaInvB(FactorRiskModel frm) {
		
		Attribute<Double> specRisk = frm.getSpecificRisks();
		// Specific risks are squared into variances. D is diagonal, so its inverse is a pointwise
		// division. Example: exposure 1.2 and specific risk 0.3 give 1.2 / 0.09, about 13.33.
		Map<Asset,Double> specVar = Analytics.computePointwiseProduct(specRisk, specRisk);
		List<Attribute<Double>> exp = frm.getFactorExposures();
		int numFactors = exp.size();
		List<Map<Asset,Double>> deltaInvB = new ArrayList<Map<Asset,Double>>(numFactors);
		
		for(int i=0; i<numFactors; i++) {
			// One asset map per factor, kept in factor-index order, so entry i lines up with
			// exposure list entry i in computeBTDeltaInvB.
			deltaInvB.add(Analytics.computePointwiseDivision(exp.get(i),specVar));
		}
		
		return deltaInvB;
	}
	
	/**
	 * Computes the product of Delta inverse times an input vector
	 * @param frm The {@link FactorRiskModel}.
	 * @param vec The asset-based input vector.
	 * @return The value of Delta inverse times the vector.
	 */
	public static Map<Asset,Double> computeDeltaInvVec(FactorRiskModel frm, Map<Asset,Double> vec) {
		Attribute<Double> specRisk = frm.getSpecificRisks();
		Map<Asset,Double> specVar = Analytics.computePointwiseProduct(specRisk, specRisk);
		return Analytics.computePointwiseDivision(vec,specVar);
	}
	
	
	/**
	 * Computes a GLS regression by regressing vector r against alpha
	 * @param frm The {@link FactorRiskModel}.
	 * @param r The vector of dependent variables
	 * @param alpha The vector of independent variables
	 * @return a pair consisting of the beta, and a residual vector, which is r - beta * alpha
	 */
	public static Pair<Double, Map<Asset,Double>> computeGLSRegression(FactorRiskModel frm, Map<Asset,Double> r, Map<Asset, Double> alpha) {
		
		// GLS beta = (r^T Q^-1 alpha) / (alpha^T Q^-1 alpha). Q^-1 is symmetric, so pairing Q^-1 r
		// with alpha equals r^T Q^-1 alpha. Each call recomputes the whole Woodbury product.
		double numer = Analytics.computeInnerProduct(computeQinvVec(frm,r),alpha);
		double denom = Analytics.computeInnerProduct(computeQinvVec(frm,alpha),alpha);
		// A zero denominator is not checked; double division then gives an infinite or NaN beta.
		// Example: numer 0.6 and denom 2 give beta 0.3.
		double beta = numer/denom;
		// The residual is the part of r that is not explained by alpha, r - beta * alpha.
		Map<Asset,Double> residual = Analytics.computeSubtraction(r,Analytics.scale(alpha,beta));
		return new Pair<Double,Map<Asset,Double>>(beta,residual);
		
		
	}
}
