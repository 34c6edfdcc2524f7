package com.teltavo.model.riskmodel;

import com.teltavo.model.Tag;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.attribute.AttributeUtils;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.ClassificationUtils;
import com.teltavo.model.currency.Currency;
import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.apache.commons.math.linear.ArrayRealVector;
import org.apache.commons.math.linear.EigenDecomposition;
import org.apache.commons.math.linear.EigenDecompositionImpl;
import org.apache.commons.math.linear.InvalidMatrixException;
import org.apache.commons.math.linear.RealMatrix;
import org.apache.commons.math.linear.RealVector;
import org.apache.commons.math.linear.SingularValueDecomposition;
import org.apache.commons.math.linear.SingularValueDecompositionImpl;
import org.apache.log4j.Logger;

/**
 * Utility class to compare risk models, remove or shift factors etc.
 */
public final class FactorRiskModelUtils
{
    /** Risk model logger */
    private static final Logger LOG = Logger.getLogger(FactorRiskModelUtils.class);
    
    private FactorRiskModelUtils() {
        // Not instantiable
    }
    
    /**
     * Compares two factor risk models to see whether they are identical.
     * 
     * For efficiency, we compare fundamental properties first and iteratively go deeper into the objects.
     * 
     * @param frm1 first risk model
     * @param frm2 second risk model
     * @param headerOnly indicates whether to only search the risk model header for differences
     * 
     * @return true, if the two risk models have identical properties
     */
    public static boolean areEqual(final FactorRiskModel frm1, final FactorRiskModel frm2, final boolean headerOnly)
    {
        return areEqual(frm1, frm2, headerOnly, false, false);
    }
    
    /**
     * Compares two factor risk models to see whether they are identical.
     * 
     * For efficiency, we compare fundamental properties first and iteratively go deeper into the objects.
     * 
     * @param frm1 first risk model
     * @param frm2 second risk model
     * @param headerOnly indicates whether to only search the risk model header for differences
     * @param ignoreExposures Whether to ignore exposures
     * @param ignoreSpecificRisks Whether to ignore specific risks
     * 
     * @return true, if the two risk models have identical properties
     */
    public static boolean areEqual(final FactorRiskModel frm1, final FactorRiskModel frm2, final boolean headerOnly, final boolean ignoreExposures, 
    		final boolean ignoreSpecificRisks)
    {
        // The name is compared ignoring case, but description, date and tags must match exactly.
        // These cheap header checks run first so a mismatch returns before any matrix is touched.
        if (!frm1.getName().equalsIgnoreCase(frm2.getName())) {
            LOG.debug("names not equal");
            return false;
        }
        if (!frm1.getDescription().equals(frm2.getDescription())) {
            LOG.debug("descriptions not equal");
            return false;
        }
        if (!frm1.getDate().equals(frm2.getDate())) {
            LOG.debug("dates not equal");
            return false;
        }
        if (!frm1.getTags().equals(frm2.getTags())) {
            LOG.debug("tags not equal");
            return false;
        }
        // In header-only mode nothing past the tags is compared, including the base currency.
        if (headerOnly) {
            return true;
        }
        if (!frm1.getBaseCurrency().equals(frm2.getBaseCurrency())) {
            LOG.debug("base currencies not equal");
            return false;
        }
        if (frm1.getFactorCount() != frm2.getFactorCount()) {
            LOG.debug("factor count not equal");
            return false;
        }
        if (!frm1.getFactorNames().equals(frm2.getFactorNames())) {
            LOG.debug("factor names not equal");
            return false;
        }
        // Covariances are compared within an absolute tolerance of 1e-9 rather than exactly.
        if (!compareCovarianceMatrices(frm1, frm2)) {
            LOG.debug("covariances not equal");
            return false;
        }
        if (!ignoreSpecificRisks && !AttributeUtils.areEqual(frm1.getSpecificRisks(), frm2.getSpecificRisks())) {
            LOG.debug("specific risks not equal");
            return false;
        }
        if (!ignoreExposures && !compareExposureMatrices(frm1, frm2)) {
            LOG.debug("exposures not equal");
            return false;
        }
        // Specific covariances are always compared, even when ignoreSpecificRisks is true, because
        // that flag only skips the specific risks.
        return frm1.getSpecificCovariances().equals(frm2.getSpecificCovariances());
    }

    /**
     * Compares the covariance matrices in two risk models.
     */
    public static boolean compareCovarianceMatrices(final FactorRiskModel frm1, final FactorRiskModel frm2)
    {
        // Only the row count is checked here. Entries are then looked up by factor name, so the
        // two models may hold the same factors in different positions.
        if (frm1.getCovarianceMatrix().getRowDimension() != frm2.getCovarianceMatrix().getRowDimension()) {
            return false;
        }

        // check the upper triangles...
        final List<String> names = new ArrayList<String>(frm1.getFactorNames());
        for (int i = 0; i < names.size(); i++) {
            final String f1 = names.get(i);
            // j starts at i, so only the upper triangle and the diagonal are visited. Symmetry of
            // both matrices covers the lower triangle.
            for (int j = i; j < names.size(); j++) {
                final String f2 = names.get(j);
                final double cov1 = frm1.getCovariance(f1, f2);
                final double cov2 = frm2.getCovariance(f1, f2);
                if (StrictMath.abs(cov1 - cov2) > 1.0e-9) {
                    return false;
                }
            }
        }
        return true;
    }
    
    private static boolean compareExposureMatrices(FactorRiskModel frm1, FactorRiskModel frm2)
    {
        // The number of exposure attributes is checked first. After that, each of frm1's factors
        // is matched by name in frm2, and the first mismatch ends the scan.
        final Collection<Attribute<Double>> factors1 = frm1.getFactorExposures();
        final Collection<Attribute<Double>> factors2 = frm2.getFactorExposures();
        if (factors1.size() != factors2.size()) {
            LOG.debug("number of factors not equal");
            return false;
        }
        for (String factorName : frm1.getFactorNames()) {
            final Attribute<Double> attr1 = frm1.getFactorByName(factorName);
            final Attribute<Double> attr2 = frm2.getFactorByName(factorName);
            boolean bool = AttributeUtils.areEqual(attr1, attr2);
            if (!bool) {
                return bool;
            }
        }
        return true;
    }

    /**
     * Return an new risk model identical to the parameter frm, but with all factors named in toRemove removed. 
     * 
     * @param frm risk model
     * @param toRemove the names of factors to remove
     * 
     * @return A new risk model identical to the parameter frm, but with all factors named in toRemove removed. 
     */
    public static FactorRiskModel stripFactors(FactorRiskModel frm, Set<String> toRemove) {
        // Names in toRemove that the model does not have are ignored. The kept factors follow
        // HashSet iteration order, so the result's factor order need not match frm's.
        final Set<String> factorNamesToKeep = new HashSet<String>(frm.getFactorNames());
        factorNamesToKeep.removeAll(toRemove);
        // filter our risk factors
        final List<Attribute<Double>> newfactorExposures = new ArrayList<Attribute<Double>>();
        final RealMatrix newCov = new Array2DRowRealMatrix(factorNamesToKeep.size(), factorNamesToKeep.size()); 
        for (String factor : factorNamesToKeep) {
            newfactorExposures.add(frm.getFactorByName(factor));
        }
        // build the new covariance matrix
        for (int i = 0; i < newfactorExposures.size(); ++i) {
            for (int j = i; j < newfactorExposures.size(); ++j) {
                final double val = frm.getCovariance(newfactorExposures.get(i).getName(), newfactorExposures.get(j).getName());
                newCov.setEntry(i, j, val);
                newCov.setEntry(j, i, val);
            }
        }
        FactorRiskModel stripped = new FactorRiskModel(frm.getName(), frm.getDescription()+"(Currency Factors Removed)", frm.getDate(), frm.getSpecificRisks().makeCopy(), newfactorExposures, newCov, frm.getBaseCurrency(), frm.getTags());
        // The constructor takes no specific covariances, so they are set after construction.
        stripped.setSpecificCovariances(frm.getSpecificCovariances());
        return stripped;
    }
    
    /**
     * Compute the symmetric <code>BT B</code> matrix.
     * 
     * @param e factor exposure matrix beta
     * @param baseSet base asset set
     * 
     * @return the symmetric <code>BT B</code> matrix
     */
    public static RealMatrix computeBTB(List<Attribute<Double>> e, Set<Asset> baseSet)
    {
        // Entry (i,j) is the inner product of exposures i and j over baseSet. Mirroring it means 2
        // factors need 3 inner products rather than 4.
        final int numE = e.size();
        RealMatrix ete = new Array2DRowRealMatrix(numE, numE);
        for (int i = 0; i < numE; i++) {
            for (int j = i; j < numE; j++) {
                final double val = AttributeUtils.computeInnerProduct(e.get(i), e.get(j), baseSet);
                ete.setEntry(i, j, val);
                ete.setEntry(j, i, val);
            }
        }
        return ete;
    }
    
    /**
     * Constructs a factor returns vector for the factors in the {@link FactorRiskModel}
     * using the provided factor returns.
     * <p>
     * The factor returns are synchronized with the returns of the risk model. A default
     * return of 0.0 is used if no factor return is provided for a factor.
     */
    public static RealVector getFactorReturnsVector(final FactorRiskModel frm, final Map<String, Double> factorReturns) {
    	// The vector has one slot per model factor and defaults to 0.0. Returns for names the
    	// model does not have are dropped silently.
    	RealVector f = new ArrayRealVector(frm.getFactorCount());
        final Map<String, Integer> indices = frm.getFactorIndices();
        for (Map.Entry<String, Double> e : factorReturns.entrySet()) {
            final Integer index = indices.get(e.getKey());
            if (index != null) {
                f.setEntry(index, e.getValue());
            }
        }
        return f;
    }
    
    /**
     * Compute a pseudo-inverse of a symmetric <code>BTB</code> matrix.
     * 
     * @param m the matrix to invert
     * @param tol values with an absolute value at or below this tolerance are treated as zero
     * @return Pseudo-inverse of a symmetric <code>BTB</code> matrix.
     */
    public static RealMatrix computePseudoInverse(RealMatrix m, double tol) {
        RealMatrix d = null;
        RealMatrix uT = null;
        RealMatrix v = null;
        boolean eigenException = false;
        // For a square m, the eigen decomposition gives m = V·D·Vᵀ, so the transpose of V serves
        // as Uᵀ. The tolerance is passed to the decomposition as well as used for the cutoff
        // below.
        if (m.isSquare()) {
            try {
                final EigenDecomposition eig = new EigenDecompositionImpl(m, tol);
                d = eig.getD();
                v = eig.getV();
                uT = eig.getVT();
            } catch (InvalidMatrixException e) {
                eigenException = true;
            }
        }
        // The SVD gives m = U·S·Vᵀ, so the same V·D⁺·Uᵀ product below yields the pseudo-inverse.
        if (!m.isSquare() || eigenException) {
            // Fall back to an SVD decomposition when m is not square or the eigen decomposition failed.
            SingularValueDecomposition sig = new SingularValueDecompositionImpl(m);
            d = sig.getS();
            v = sig.getV();
            uT = sig.getUT();
        }
        // Column i of v is scaled by the inverse of the i-th diagonal value, which turns
        // v.multiply(uT) into V·D⁺·Uᵀ. With diagonal (4, 1e-12) and tol 1e-9 the scales are (0.25,
        // 0).
        for (int i = 0;i < d.getColumnDimension(); i++) {
            double val = d.getEntry(i, i);
            RealMatrix col = v.getColumnMatrix(i);
            double mult = 0.0;
            // The absolute value is tested because eigenvalues may be negative. Values at or below
            // tol get a factor of 0 instead of a huge inverse.
            if (StrictMath.abs(val) > tol) {
                // only values above the tolerance are inverted
                mult = 1./val;
            }
            v.setColumnMatrix(i, col.scalarMultiply(mult));
        }
        return v.multiply(uT);
    }
    
    public static UserFactorRiskModelPack buildUserFactorRiskModelPack(
    		FactorRiskModel     frm, 
    		FactorAttribute     factorReturns,
    		List<Attribute<Double>> userFactors, 
    		ClassificationScheme userScheme){
    	return UserFactorRiskModelPack.build(frm, factorReturns, userFactors, userScheme);
    }
    public static UserFactorRiskModelPack buildUserFactorRiskModelPack(
    		FactorRiskModel     frm, 
    		FactorAttribute     factorReturns,
    		Classification userFactorClassif){
    	return UserFactorRiskModelPack.build(frm, factorReturns, userFactorClassif);
    }


    /**
     * Return an new risk model identical to the parameter frm, but with the market 
     * factor now being a projection of mu_mkt * R_mkt onto the sectors:
     * 
     *  R'_mkt = R_mkt - Sum[ mu_sec_i * R_sec_i] = epsilon 
     *  
     *  where mu_mkt = 1. The assumption is that the weight of the synthetic "cash" 
     *  sector \gamma_c is zero and is not included in the sum. The exposure is simply
     *  residualized relative to the other sector exposures.
     * 
     * @param frm a FactorRiskModel
     *          
     * @param scheme The ClassificationScheme that contains all factors.
     * 
     * @param focus the factor group to shift the focus to
     *  
     * @return a new FactorRiskModel with Market Factor canceled out of Sector Factors.
     */
    public static FactorRiskModel getShiftedFocusFactorRiskModel(
            FactorRiskModel frm, ClassificationScheme scheme, FactorRiskModelFocus focus) {
        
        // If the focus is the Market then return the same risk model.
        if (focus.equals(FactorRiskModelFocus.MARKET_FOCUS)) {
            // The same instance is returned, not a copy.
            return frm;
        }
        final Set<Integer> targetFactors = new HashSet<Integer>();
        // getIndices fills targetFactors as a side effect and returns the market factor's index,
        // or null if no market group is found.
        final Integer mf = getIndices(frm, scheme, focus, targetFactors);
        if (mf == null) {
            throw new IllegalArgumentException("Could not find risk factor corresponding to Market!");
        }
        if (targetFactors.isEmpty()) {
            throw new IllegalArgumentException("Factor Group (" + focus.toName() +") requested for focus is either empty or absent!");
        }
        final List<Attribute<Double>> exposures = new ArrayList<Attribute<Double>>(frm.getFactorExposures());
        final Attribute<Double> marketFactor = exposures.get(mf);
        final Attribute<Double> newMarketFactor = marketFactor.makeCopy();
        // The new market exposure is the market exposure minus the sum of the asset's target-group
        // exposures. An asset with market 1.0 and one industry at 1.0 ends at 0.0. A target factor
        // with no value for the asset contributes nothing. Assets missing from the market factor
        // get no entry.
        for (Map.Entry<Asset, Double> e : marketFactor.entrySet()) {
            final Asset a = e.getKey();
            double val = e.getValue();
            for (int i : targetFactors) {
                final Double d = exposures.get(i).get(a);
                if (d != null) {
                    val -= d;
                }
            }
            newMarketFactor.put(a, val);
        }
        exposures.set(mf, newMarketFactor);
        final RealMatrix omega = frm.getCovarianceMatrix();
        // update for row/column of market
        RealVector marketRow = omega.getRowVector(mf);
        for (int i : targetFactors) {
            RealVector row = omega.getRowVector(i);
            omega.setRowVector(i, row.add(marketRow));
        }
        // The market column must be read after the row loop, so its target entries already hold
        // cov(f_i + f_m, f_m). The diagonal then becomes var_i + 2·cov_im + var_m, for example 1 +
        // 0.5 + 0.5 + 4 = 6.
        RealVector marketCol = omega.getColumnVector(mf);
        for (int i : targetFactors) {
            RealVector col = omega.getColumnVector(i);
            omega.setColumnVector(i, col.add(marketCol));
        }
        return new FactorRiskModel(frm.getName(), frm.getDescription(), frm.getDate(), frm.getSpecificRisks(), exposures, omega, frm.getBaseCurrency(), frm.getTags());
    }

    private static Integer getIndices(FactorRiskModel frm, ClassificationScheme scheme, FactorRiskModelFocus focus, Set<Integer> targetFactors) {
        Integer mf = null;
        final Map<String, Integer> indices = frm.getFactorIndices(); 
        
        // Group nodes are matched by substring of their name, so a prefixed name such as
        // "<model>.Industry" matches the focus "Industry". The search stops early once both the
        // target group and the market factor are found.
        for (ClassificationNode node : scheme.getRoot().getChildren()) {
            if (node.getName().contains(focus.toName())) {
                // Try to access the risk factor in the FactorRiskModel directly.
                for (ClassificationNode child : node.getChildren()) {
                    // The factor index is looked up by the child's name in the risk model.
                    targetFactors.add(indices.get(child.getName()));
                }
                // If you have found the market factor you can exit
                if (mf != null) {
                    return mf;
                }
            }
            
            if (node.getName().contains(FactorRiskModelFocus.MARKET_FOCUS.toName())) {
                // When target factors are already known, the first market child's index is kept.
                // Otherwise each child overwrites mf, leaving the last one.
                for (ClassificationNode child : node.getChildren()) {
                    mf = indices.get(child.getName());
                    if (!targetFactors.isEmpty()) {
                        break;
                    }
                }
            }
        }
        return mf;
    }
     

    /**
     * Get the entity names whose prefix (the part before the first ".") matches
     * the name of one of the tags of the risk model.
     * 
     * @param factorRiskModel the risk model whose tags are matched
     * @param entityNames the entity names to search
     * @return the matching entity names
     */
    public static Set<String> getParentFactorRiskModelEntities(FactorRiskModel factorRiskModel, Set<String> entityNames) 
    {
        final Set<String> parentFactorRiskModelEntities = Sets.newHashSet();
        
        final Set<Tag> tags = factorRiskModel.getTags();
        // Entities are grouped by the text before their first ".", and each tag name must equal a
        // prefix exactly. For example, tag "ABC" picks up "ABC.Market" but not "ABCD.Market".
        final Multimap<String, String> riskModelNamePrefixes = getRiskModelNamePrefixesMap(entityNames);
        for (final Tag tag : tags) {
           final String tagName = tag.getName();
           if (riskModelNamePrefixes.containsKey(tagName)) {
              parentFactorRiskModelEntities.addAll(riskModelNamePrefixes.get(tagName));
           }
        }
        return parentFactorRiskModelEntities;
    }
    
    private static Multimap<String, String> getRiskModelNamePrefixesMap(Set<String> entityNames) {
       final Multimap<String, String> riskModelPrefixesMap = ArrayListMultimap.create();
       for (final String entityName : entityNames) {
          final int index = entityName.indexOf(".");
          // Names without a "." have no prefix and never match a tag.
          if (index == -1) {
             continue;
          }
          riskModelPrefixesMap.put(entityName.substring(0, index), entityName);
       }
       return riskModelPrefixesMap;
    }
    
    /**
     * 
     * Reorders factors in the factorRiskModel based on the provided classificationScheme and comparator, 
     * which are used in subsequent calculations. The resulting factorRiskModel reflects the reordered state.
     * The following example of TeltavoFactorRiskModelFactorTypesComparator comparator for factor types 
     * is used to provide the stable ordering for Teltavo factor type classifications, i.e. 
     * Market, Style, Local, Industry, Country and Currency.
     * 
     * final Comparator<String> comp = new TeltavoFactorRiskModelFactorTypesComparator(factorRiskModel.getName());
     * 
     * @param factorRiskModel the risk model whose factors are reordered
     * @param classificationScheme the scheme that defines the factor order
     * @param comparator the comparator used to order the first level of the scheme
     * @return FactorRiskModel with reordered factors.
     * 
     */
    public static FactorRiskModel getFactorRiskModelFactorsOrderedByClassificationScheme(
            final FactorRiskModel factorRiskModel, 
            final ClassificationScheme classificationScheme, 
            final Comparator<String> comparator)
    {
        //Create an ordered map of first level parents to their children based on classificationScheme and comparator.
        final Multimap<String, String> parentToChildrenMap = ClassificationUtils.getFirstLevelParentToChildrenMap(classificationScheme, comparator);
        
        // The model's factor names must equal exactly the set of factors under the scheme's
        // first-level groups, otherwise the call fails.
        if (!factorRiskModel.getFactorNames().equals(new HashSet<String>(parentToChildrenMap.values()))) {
            throw new IllegalArgumentException("Factors in the input factor risk model and classification scheme do not match");
        }
                        
        final int numFactors = factorRiskModel.getFactorCount();
        
        final List<Attribute<Double>> factors = Lists.newArrayList();
        //Iterate over Classification and collect factors from the input factor risk model. 
        for (String parent : parentToChildrenMap.keySet()) {
            final Collection<String> children = parentToChildrenMap.get(parent);
            for (String child : children) {            
                factors.add(factorRiskModel.getFactorByName(child));
            }
        }
        final RealMatrix covariances = new Array2DRowRealMatrix(numFactors, numFactors);
        //Iterate over Factors and update Covariance Matrix
        for (int i = 0; i < factors.size(); i++) {
            for (int j = i; j < factors.size(); j++) {
                final double covariance = factorRiskModel.getCovariance(factors.get(i).getName(), factors.get(j).getName());
                covariances.setEntry(i, j, covariance);
                covariances.setEntry(j, i, covariance);
            }
        }
        final FactorRiskModel frm = new FactorRiskModel(
                factorRiskModel.getName(), 
                factorRiskModel.getDescription(), 
                factorRiskModel.getDate(), 
                factorRiskModel.getSpecificRisks(), 
                factors, 
                covariances, 
                factorRiskModel.getBaseCurrency(), 
                factorRiskModel.getTags()); 
        //Carry over the specific covariances
        frm.setSpecificCovariances(factorRiskModel.getSpecificCovariances());
        
        return frm;
    }
    
    /**
     * Provides a stable order comparator to order factors when the user provides a Mixed-Model classification or
     * returns a factor risk model. 
     * The format of the factor type strings in the classification is expected to be <riskmodelname>.<factorType>
     * The only supported factor types are Market, Style, Local, Industry, Country and Currency.
     */
    public static class TeltavoFactorRiskModelFactorTypesComparator implements Comparator<String> {
        private final List<String> factorTypes = Lists.newArrayList();
        public TeltavoFactorRiskModelFactorTypesComparator(String riskModelName) {
            Preconditions.checkNotNull(riskModelName, "riskModelName cannot be null");
            factorTypes.add(riskModelName +"."+"Market");
            factorTypes.add(riskModelName +"."+"Style");
            factorTypes.add(riskModelName +"."+"Local");
            factorTypes.add(riskModelName +"."+"Industry");
            factorTypes.add(riskModelName +"."+"Country");
            factorTypes.add(riskModelName +"."+"Currency");
        }
        /**
         * Only when both strings are known factor types are they ordered by position in the list.
         * For example, "M.Style" sorts before "M.Country" even though alphabetically it comes
         * after. Any other pair uses natural String order.
         */
        @Override
        public int compare(String arg0, String arg1) {
            if (factorTypes.contains(arg0) && factorTypes.contains(arg1)) {
                return Integer.valueOf(factorTypes.indexOf(arg0)).compareTo(Integer.valueOf(factorTypes.indexOf(arg1)));  
            }
            return arg0.compareTo(arg1);
        }       
    }
    /** Special values used to indicate the risk factor to target for the market focus. */ 
    public enum FactorRiskModelFocus {
        MARKET_FOCUS("Market"),
        INDUSTRY_FOCUS("Industry"),
        COUNTRY_FOCUS("Country");
        
        private final String name;
    
        private FactorRiskModelFocus(String name)
        {
            this.name = name;
        }
    
        public String toName() {
            return name;
        }

        /**
         * Names are matched ignoring case, and an unknown name throws.
         */
        public static FactorRiskModelFocus fromName(final String nameKey)
        {
            for (FactorRiskModelFocus focus : FactorRiskModelFocus.values()) {
                if (focus.name.equalsIgnoreCase(nameKey)) {
                    return focus;
                }
            }

            throw new IllegalArgumentException(nameKey + " not allowed for FactorRiskModelFocus");
        }
    }
    
    /**
     * returns a copy of the original frm with a new base currency set; the covariances of the
     * currency factors are re-expressed relative to the factor of the new base currency.
     * @param frm the original risk model
     * @param newBaseCurrency the new base currency
     * @param currencyFactors the classification node holding the currency factors
     * @return the new frm
     */
    public static FactorRiskModel  getNewBaseCurrencyFactorRiskModel(final FactorRiskModel frm, final Currency newBaseCurrency, final ClassificationNode currencyFactors) 
    {
        final Set<String> currFactorNames = new HashSet<String>();
        
        for(ClassificationNode node: currencyFactors.getChildren()){
            currFactorNames.add(node.getName());
        }
        
        // The factor is looked up by the bare currency ID first. If that fails and the ID does not
        // already contain the model name, it is retried as "<model name>.<ID>": model "M" and ID
        // "EUR" give "M.EUR".
        String factorName = newBaseCurrency.getID();
        Attribute<Double> baseCurrencyFactor = null;
        
        boolean bool = false;
        try {
            baseCurrencyFactor = frm.getFactorByName(factorName);
        } catch (final IllegalArgumentException ex) {
            if (! factorName.contains(frm.getName())) {
                factorName = frm.getName()+"."+factorName;
                bool = true;
            } else {
                throw new IllegalStateException("Factor corresponding to new base currency "+newBaseCurrency.getID()+" is not part of Factor Risk Model: "+frm.getName(), ex);
            }
        }
        if (bool) {
            try {
                baseCurrencyFactor = frm.getFactorByName(factorName);
            } catch (final IllegalArgumentException ex) {
                throw new IllegalStateException("Factor corresponding to new base currency "+newBaseCurrency.getID()+" is not part of Factor Risk Model: "+frm.getName());
            }
        }
        // The new base currency must itself be one of the currency factors, because the
        // covariances below are re-expressed against it.
        if (!currFactorNames.contains(baseCurrencyFactor.getName())) {
            throw new IllegalStateException("Base Currency Factor is not contained in Currency Factors group");
        }
       
        //compute covariance matrix
        final  String factorZ = baseCurrencyFactor.getName();
        final RealMatrix newCov = frm.getCovarianceMatrix();
        final  Map<String,Integer> indices = frm.getFactorIndices();
        
        // Every currency factor i is paired with every model factor j. Currency–currency pairs are
        // reached from both sides, but the formula is symmetric in i and j, so both visits write
        // the same value.
        for (final String factorI : currFactorNames) {
            for (final String factorJ : frm.getFactorNames()) {
                setValue(newCov,indices.get(factorI).intValue(), indices.get(factorJ).intValue(), getValue(frm,factorI, factorJ, factorZ, currFactorNames.contains(factorJ)));
            }
        }
        
        final FactorRiskModel riskModel = new FactorRiskModel(frm.getName(), frm.getDescription(),frm.getDate(),frm.getSpecificRisks(),frm.getFactorExposures(),newCov,newBaseCurrency, frm.getTags());
        riskModel.setSpecificCovariances(frm.getSpecificCovariances());
                
        return riskModel;
    }

    /**
     * Both triangles are written so the matrix stays symmetric.
     */
    private static void setValue(final RealMatrix covMat, final int i, final int j, final double value) {
        covMat.setEntry(i,j, value);
        covMat.setEntry(j,i, value);
    }
    
    /**
     * This is the covariance after each currency factor becomes f_i − f_z. With cov(i,i)=0.04,
     * cov(i,z)=0.01 and cov(z,z)=0.03, the new variance of i is 0.04 − 0.01 − 0.01 + 0.03 = 0.05.
     * When i is z itself, every value is 0. A non-currency j is not shifted, so only cov(j,z) is
     * subtracted.
     */
    private static double getValue(final FactorRiskModel frm, final String i, final String j, final String z, final boolean jIsCurrencyFactor) {
        if (jIsCurrencyFactor) {
            return frm.getCovariance(i,j) - frm.getCovariance(i,z) - frm.getCovariance(j,z) + frm.getCovariance(z,z);
        } else {
            return frm.getCovariance(j,i) - frm.getCovariance(j,z);
        }
    }
}
