package com.teltavo.model.riskmodel;

import com.teltavo.model.Tag;
import com.teltavo.model.TaggableElement;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.CashAsset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Currency;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math.linear.RealMatrix;
import org.joda.time.LocalDate;

/**
 * A factor risk model for a single date: specific risks, factor exposures,
 * a symmetric factor covariance matrix and specific covariances between assets.
 */
public class FactorRiskModel extends TaggableElement
{
    /** Delimiter to separate factor element names */
    public static final String FACTOR_NAME_DELIMITER = ".";
    
    public static final double TOLERANCE = 1e-9;
    
    private static final long serialVersionUID = 1L;

    private Attribute<Double> specificRisks;

    private List<Attribute<Double>> factorExposures;

    /** Factors global index table */
    private final Map<String, Integer> factorIndices;

    private final Currency baseCurrency;
    
    /** Symmetric factor covariance matrix. */
    private RealMatrix covMatrix = null;

    private Set<Asset> allAssets = null;

    /**
     * Each off-diagonal pair is stored in both directions (a to b and b to a). Diagonal entries
     * are never stored here; an asset's variance lives in specificRisks as its square root.
     */
    private Map<Asset, Map<Asset, Double>> specificCovariances = Maps.newHashMap();

    /**
     * Constructs a FactorRiskModel.
     * <p>
     * Applies {@link #setSpecificRisks(Attribute)} and
     * {@link #setFactorExposures(List)} to ensure they meet the model
     * requirements.
     * 
     * @param name model name (see {@link TaggableElement})
     * @param description model description (see {@link TaggableElement})
     * @param date model date (see {@link TaggableElement})
     * @param specificRisks specific risks; if {@code null}, an empty attribute is used
     * @param factorExposures factor exposures. Must not be {@code null}.
     * @param covMatrix factor covariance matrix; must be symmetric with one row per factor
     * @param baseCurrency base currency such as USD. Must not be {@code null}.
     * @param tags tags (see {@link TaggableElement}).
     */

    public FactorRiskModel(
			String name,
			String description,
			LocalDate date,				
			Attribute<Double> specificRisks, 
			List<Attribute<Double>> factorExposures,
			RealMatrix covMatrix,
			Currency baseCurrency,
			Set<Tag> tags)
    {
		super(name, description, date, tags);

		if (baseCurrency == null) {
			throw new IllegalArgumentException("baseCurrency cannot be null");
		}
		
		this.baseCurrency = baseCurrency;

        // Order matters. The date check in setSpecificRisks needs the date set by super. The
        // covariance check reads factorExposures.size(). initFactorIndices reads the exposures and
        // throws on a duplicate factor name.
        setSpecificRisks(specificRisks);
        setFactorExposures(factorExposures);

		// Setup covariance matrix;
		setCovarianceMatrix(covMatrix);
		
		factorIndices = initFactorIndices();
    }
    
	/**
	 * Generate Factor Indices
	 */
	private Map<String, Integer> initFactorIndices() {
		
		// Insertion order keeps getFactorNames in the same order as the exposure list and the
		// covariance rows.
		Map<String, Integer> fi = new LinkedHashMap<String, Integer>();

		// compute factor index
		String name;
		Attribute<Double> f;
		for (int index = 0; index < factorExposures.size(); index++) {
			f = factorExposures.get(index);
			name = f.getName();
			if (fi.containsKey(name)) {
				throw new IllegalArgumentException(
						"non unique factor name encountered: " + name);
			}
			// The index is both the position in factorExposures and the row and column in
			// covMatrix.
			fi.put(name, index);
		}
		return fi;

	}

    public Currency getBaseCurrency()
    {
        return new Currency(baseCurrency.getID(), baseCurrency.getDescription()); // Defensive copy
    }

    public final Attribute<Double> getSpecificRisks()
    {
        return specificRisks.makeCopy(); // Defensive copy
    }

    /**
     * Sets the specific risks.
     * <ol>
     * <li>Date must be equal to the date of this factor risk model.</li>
     * </ol>
     * 
     * @param srInput specific risks object.
     */
    public final void setSpecificRisks(Attribute<Double> srInput)
    {
        Attribute<Double> sRisks = srInput;
        if (sRisks == null)
        {
            // A null input becomes an empty attribute with the model date, so lookups return 0
            // instead of failing.
            sRisks = Attribute.getDoubleInstance("SPRisk", "Specific risk for " + name,
                						 getDate(), 									// same date
    									 UnitType.NUMBER,
                                         null, null);
        }
        // Verify data
        LocalDate sdate = sRisks.getDate();
        if (sdate == null || !date.equals(sdate)) 
			throw new IllegalArgumentException("Specific risk Attribute " + sRisks.getName() 
					+ " should have the same date " + "as factor risk model");
        this.specificRisks = sRisks;
    }
    
    public final List<Attribute<Double>> getFactorExposures()
    {
        return Collections.unmodifiableList(factorExposures);
    }

    /**
     * Sets the factor exposures. Each Attribute in the list must
     * have the same date as this factor risk model.
     * 
     * @param factorExposures factor exposures.
     */
    private final void setFactorExposures(List<Attribute<Double>> factorExposures)
    {
		if (factorExposures == null)
            throw new IllegalArgumentException("Factor exposures cannot be null");

        LocalDate edate;
        for (Attribute<Double> exposure : factorExposures) 
        {
            edate = exposure.getDate();
            if (edate == null || !date.equals(edate))
				throw new IllegalArgumentException("Factor exposure Attribute " + exposure.getName()
						+ " should have the same " + "date as factor risk model");
        }

        // Only the list is copied. The Attribute objects are shared with the caller, and
        // setFactorExposure writes into them.
        this.factorExposures = new ArrayList<Attribute<Double>>(factorExposures);
    }

    public final RealMatrix getCovarianceMatrix()
    {
        return covMatrix.copy();
    }

    /**
     * @return A unique set of assets from this factor risk model.
     */
    public Set<Asset> getAllAssets() {
        // Computed once and cached. Assets added later through setSpecificRisk or
        // setFactorExposure are not picked up. Only cash assets are taken from exposures; other
        // assets come only from the specific risks.
        if (allAssets == null) {
 
        	allAssets = new HashSet<Asset>(specificRisks.keySet());
 
            // now add cash assets
            for (Attribute<Double> attr : getFactorExposures()) {
            	for (Asset asset : attr.keySet()) {
            		if (asset instanceof CashAsset) {
            			allAssets.add(asset);
            		}
            	}
            } 
        }

        return Collections.unmodifiableSet(allAssets);
    }

	/**
	 * Gets the factor indices map.
	 * 
	 * @return the factor indices map.
	 */
	public final Map<String, Integer> getFactorIndices() {
		return Collections.unmodifiableMap(factorIndices);
	}
 
    /**
     * validate the covariance matrix and set it;
     * 
     * @param covariances covariance matrix for the factors
     */
	private final void setCovarianceMatrix(RealMatrix covariances) 
	{
		Preconditions.checkNotNull(covariances, "covariances cannot be null");

		if (!isSymmetric(covariances))
			throw new IllegalArgumentException("covariances matrix should be a symmetric matrix");

		// Only rows are checked here, because isSymmetric has already required the matrix to be
		// square.
		if (covariances.getRowDimension() != factorExposures.size())
			throw new IllegalArgumentException("covariances matrix does not have correct dimensions");

		// Stored without copying, so the caller's matrix is the model's matrix.
		// getCovarianceMatrix hands out copies.
		this.covMatrix = covariances;
	}

	/**
	 * Check if a matrix is symmetric or not.
	 */
	private boolean isSymmetric(RealMatrix matrix) {
		
		int rows = matrix.getRowDimension();
		int columns = matrix.getColumnDimension();

		if (rows != columns)
			return false;
		
		// relative tolerance scaled by matrix size and machine epsilon
		double eps = 10 * rows * columns * 1.1102230246251565e-16;
		double val, img;
		
		for (int i = 0; i < rows; i++) {
			// Starting at i + 1 skips the diagonal and checks each pair once.
			for (int j = i + 1; j < columns; j++) {
				val = matrix.getEntry(i, j);
				img = matrix.getEntry(j, i);
				// The tolerance is relative. Two zeros pass, but a zero facing any nonzero value
				// fails.
				if (StrictMath.abs(val - img) > StrictMath.max(StrictMath.abs(val), StrictMath.abs(img)) * eps)
					return false;
			}
		}
		
		return true;
	}

    /**
     * Gets the factor names.
     * 
     */
    public Set<String> getFactorNames()
    {
        return Collections.unmodifiableSet(factorIndices.keySet());
    }

	/**
	 * Gets the specific risk for the asset.
	 * 
	 * @param asset whose specific risk you want.
	 * @return the specific risk of the asset.
	 */
	public double getSpecificRisk(Asset asset) {
		
		Double val = specificRisks.get(asset);

		// An asset without a specific risk reads as 0.
		return val == null ? 0: val;
	}

	public void setSpecificRisk(Asset asset, double value) {
		
		specificRisks.put(asset, value);
	}
	
	/**
	 * Determines whether the passed in asset exists in the specified factor.
	 * 
	 * @param factorName of the factor name.
	 * @param asset whose factor exposure you want.
	 */
	public boolean assetExists(String factorName, Asset asset) {
		// An unknown factor name throws IllegalArgumentException from getFactorIndex.
		Attribute<Double> factor = getFactorByName(factorName);
		return factor.containsAsset(asset);
	}
	
	/**
	 * Gets the factor exposure of the asset.
	 * 
	 * @param factorName of the factor name.
	 * @param asset whose factor exposure you want.
	 */
	public double getFactorExposure(String factorName, Asset asset) {
		Attribute<Double> factor = getFactorByName(factorName);

		if (factor != null) {
			Double value = factor.get(asset);
			// An asset missing from the factor reads as 0 exposure.
			return value == null ? 0: value;
		}
		else {
			throw new IllegalArgumentException("Invalid factor name " + factorName);
		}
	}

	/**
	 * Sets the factor exposure of the asset.
	 * 
	 * @param factorName of the factor name.
	 * @param asset whose factor exposure you want.
	 * @param value
	 */
	public void setFactorExposure(String factorName, Asset asset, double value) {
		
		Attribute<Double> factor = getFactorByName(factorName);
		if (factor == null)
			throw new IllegalArgumentException("Invalid factor name " + factorName);
		
		factor.put(asset, value);
	}

	/**
	 * Get factor covariance between two factors
	 * 
	 * @param factor1 name of factor 1
	 * @param factor2 name of factor 2
	 * @return factor covariance
	 */
	public double getCovariance(String factor1, String factor2) {
		if (factor1 == null || factor2 == null)
			throw new IllegalArgumentException("factor's name cannot be null to get covariance value");	
		
		return getCovariance(getFactorIndex(factor1), getFactorIndex(factor2));
	}

	/**
	 * Get factor covariance between two factors
	 * 
	 * @param factor1 index of factor 1
	 * @param factor2 index of factor 2
	 * @return factor covariance
	 */
	public double getCovariance(int factor1, int factor2) {
		return covMatrix.getEntry(factor1, factor2);
	}
	
	/**
	 * Get index of factor
	 * 
	 * @param factorName name of factor.
	 * @return factor index if exists in factor model.
	 */
	public int getFactorIndex(String factorName) {
		Integer index = factorIndices.get(factorName);

		// Fall back to the name prefixed with the model name
		if (index == null) {
			// Example: for model "M" and factor "Size", the second lookup is "M.Size".
			index = getFactorIndices().get(name + FACTOR_NAME_DELIMITER + factorName);
		}

		if (index != null)
			return index;
		else
			throw new IllegalArgumentException("Invalid factor name " + factorName);
	}

    /**
     * Given a name of a factor, retrieve the factor exposures attached to that name.
     * Throws IllegalArgumentException if there is no such factor.
     * 
     * @param factorName A String.
     * @return the factor exposures.
     */
    public Attribute<Double> getFactorByName( String factorName )
    {
    	return factorExposures.get(getFactorIndex(factorName));
    }

	/**
	 * Get factor count
	 * 
	 * @return factor count
	 */
	public int getFactorCount() {
		return factorExposures.size();
	}

	public double getSpecificCovariance(Asset a, Asset b) {

    	if (a.equals(b)) {
    		// The diagonal is the squared specific risk: a risk of 0.2 gives 0.04.
    		return getSpecificRisk(a) * getSpecificRisk(a);
    	}
    	
		Double d = null;
		Map<Asset, Double> aMap = specificCovariances.get(a);
		
		if (aMap != null) {
			d = aMap.get(b);
		}
		// A pair that was never set reads as 0.
		return d == null ? 0 : d;
	}
	
	public void setSpecificCovariance(Asset a, Asset b, double d) {

		if (a.equals(b)) {
			// A variance is stored as its square root in specificRisks, so 0.04 becomes 0.2.
			// Negative values are rejected before the square root.
			if (d < 0) {
				throw new IllegalArgumentException("Specific variance should not be negative for asset: " + a.getSymbol());
			}
			setSpecificRisk(a, StrictMath.sqrt(d));
			return;
		}
		
		Map<Asset, Double> aMap = specificCovariances.get(a);
		if (aMap == null) {
			aMap = new HashMap<Asset, Double>();
			specificCovariances.put(a, aMap);
		}
		// Writing both directions keeps get(a, b) equal to get(b, a), and lets a removal clear
		// both.
		aMap.put(b, d);
	
		Map<Asset, Double> bMap = specificCovariances.get(b);
		if (bMap == null) {
			bMap = new HashMap<Asset, Double>();
			specificCovariances.put(b, bMap);
		}
		bMap.put(a, d);
	}
	
	public void removeSpecificCovariance(Asset a, Asset b) {
		
		if (a.equals(b)) {
			// Removing the diagonal drops the specific risk, so getSpecificRisk(a) then returns 0.
			specificRisks.remove(a);
			return;
		}
			
		// Inner maps are kept even when they become empty.
		Map<Asset, Double> aMap = specificCovariances.get(a);
		if (aMap != null) {
			aMap.remove(b);
		}
		
		Map<Asset, Double> bMap = specificCovariances.get(b);
		if (bMap != null) {
			bMap.remove(a);
		}
	}
	
	/*
	 * For each held asset with a specific risk, computes its specific variance
	 * times its holding plus its specific covariances times the other holdings.
	 */
	public Map<Asset, Double> computeSpecQw(Map<Asset, Double> currencyHoldings) {
		
		Map<Asset, Double> attr = new HashMap<Asset, Double>();
		double d = 0;
		
		for (Map.Entry<Asset, Double> e1 : currencyHoldings.entrySet()) {

			Asset a = e1.getKey();
			double aw = e1.getValue();

			Double spec = specificRisks.get(a);
			
			if (spec != null) {
				// d restarts for each asset.
				d = spec * spec * aw;

				Map<Asset, Double> specCovs = specificCovariances.get(a);
				
				if (specCovs != null) {
					for (Map.Entry<Asset, Double> e2 : specCovs.entrySet()) {
						Asset b = e2.getKey();
						Double bw = currencyHoldings.get(b);
						// Covariances with assets that are not held add nothing.
						if (bw == null) {
							continue;
						}
						d += e2.getValue() * bw; 
					}
				}
				
				attr.put(a, d);
			}
		}
		return attr;
	}
	
	public FactorRiskModel makeCopy() {
		
		Attribute<Double> sr = specificRisks.makeCopy();
		// Specific risks are copied, but the exposure Attributes are shared with this model.
		List<Attribute<Double>> fe = new ArrayList<Attribute<Double>>(factorExposures);
		
		FactorRiskModel copyFRM = new FactorRiskModel(getName(), 
        							getDescription(), 
        							getDate(), 
        							sr, 
        							fe, 
        							getCovarianceMatrix(), 
        							baseCurrency, 
        							getTags());
		
		// The pairs are rebuilt from the one-per-pair set into fresh maps that are stored in both
		// directions.
		copyFRM.setSpecificCovariances(getSpecificCovariances());
		
		return copyFRM;
	}
	
	public FactorRiskModel makeShallowCopy() {
		
		FactorRiskModel copyFRM = new FactorRiskModel(getName(), 
        									getDescription(), 
        									getDate(), 
        									specificRisks, 
        									factorExposures, 
        									getCovarianceMatrix(),
                                            baseCurrency,
                                            getTags());
		// The specific risks, the exposure Attributes and the covariance maps are shared, so
		// writes through either model show in both. Only the covariance matrix is copied.
		copyFRM.specificCovariances = specificCovariances;
		
		return copyFRM;
	}

	public void setSpecificCovariances(Set<SpecificCovariance> specCov) {
		
		for (SpecificCovariance s : specCov) {
			// A pair of equal assets becomes a specific risk, and a negative value for it throws.
			setSpecificCovariance(s.getAsset1(), s.getAsset2(), s.getCovariance());
		}
	}

	public Set<SpecificCovariance> getSpecificCovariances() {
		
		Set<SpecificCovariance> spec = new HashSet<SpecificCovariance>();
		
		for (Map.Entry<Asset, Map<Asset, Double>> e1 : specificCovariances.entrySet()) {
			Asset a = e1.getKey();
			for (Map.Entry<Asset, Double> e2 : e1.getValue().entrySet()) {
				Asset b = e2.getKey();
				// Keeps each unordered pair once, from the lower asset. Distinct assets whose
				// compareTo returns 0 are left out.
				if (a.compareTo(b) < 0) {
					spec.add(new SpecificCovariance(a, b, e2.getValue()));
				}
			}
		}
		return spec;
	}
}
