/*
 * Builds a reduced factor risk model whose factors are a list of user-supplied exposures plus,
 * where needed, the residual parts of the original factors that those exposures cannot explain.
 * The public build splits the user factors into ones shared with the original model and new ones.
 * It regresses the unshared original exposures on the new ones to get a loading matrix, and keeps
 * only the residuals whose norm is not negligible. The loading matrix and the kept residual
 * indices then drive the covariance blocks, the transformed factor returns and a classification
 * scheme with a branch for residual factors. All three results are held in the pack's final
 * fields.
 */
package com.teltavo.model.riskmodel;

import com.teltavo.model.Tag;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.attribute.AttributeUtils;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.ClassificationUtils;
import com.teltavo.utils.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.apache.commons.math.linear.ArrayRealVector;
import org.apache.commons.math.linear.RealMatrix;
import org.apache.commons.math.linear.RealVector;
import org.joda.time.LocalDate;

/**
 * This class represents a special risk model that is defined with primitive factors.  Factors of this risk model can be incomplete. 
 * The risk model is used to decompose returns and risk of the portfolio that is exposed to those factors.
 */

public class UserFactorRiskModelPack {
	
	/**
	 * Classification of the new model's factors, produced by buildClassificationScheme.
	 */
	private final ClassificationScheme factorScheme;
	/**
	 * Factor returns ordered like the new model's exposures; null whenever build received no
	 * factor returns.
	 */
	private final RealVector factorReturns;
	/**
	 * The derived model: its exposures are the user factors followed by the surviving residuals,
	 * or the original exposures when no user factor is new.
	 */
	private final FactorRiskModel frm;
	
	public UserFactorRiskModelPack(FactorRiskModel frm, RealVector factorReturns, ClassificationScheme factorScheme){
		this.frm = frm;
		this.factorScheme = factorScheme;
		this.factorReturns = factorReturns;
	}
	
	/**
	 * Returns the factor classification scheme.
	 */
	public ClassificationScheme getFactorScheme(){
		return factorScheme;
	}
	
	/**
	 * Returns the factor returns.
	 */
	public RealVector getFactorReturns(){
		return factorReturns;
	}
	
	/**
	 * Returns the resulting partial factor risk model with primitive factors.
	 */
	public FactorRiskModel getFactorRiskModel(){
		return frm;		
	}
	

	/**
	 * Entry (i, j) is the inner product of the i-th new user factor with the j-th unshared
	 * original factor, giving the numE by numB E-transpose-B term of the regression in build.
	 */
	private static RealMatrix computeETB(List<Attribute<Double>> e, List<Attribute<Double>> b){
		int numB = b.size();
		int numE = e.size();
		RealMatrix etb = new Array2DRowRealMatrix(numE, numB);
		for (int i = 0; i < numE; ++i){
			for (int j = 0; j < numB; ++j){
				double val = AttributeUtils.computeInnerProduct(e.get(i), b.get(j), null);
				etb.setEntry(i, j, val);
			}
		}
		return etb;
	}
	
	/**
	 * Column i of c holds the loadings of b[i] on each element of e, so residual i is b[i] minus
	 * the sum over j of e[j] times c(j, i). The scaled additions go into the makeCopy result
	 * rather than b's own element, and the output keeps b's order.
	 */
	private static List<Attribute<Double>> getN(List<Attribute<Double>> b, List<Attribute<Double>> e, RealMatrix c){
		//by definition EC + N = B, so N = B - EC
		List<Attribute<Double>> bMinusEC = new ArrayList<Attribute<Double>>();
		for (int i = 0; i < c.getColumnDimension(); ++i){
			RealVector col = c.getColumnVector(i);
			Attribute<Double> bi = b.get(i).makeCopy();
			for (int j = 0; j < col.getDimension(); ++j){
				AttributeUtils.computeScaledAdditionInPlace(bi, e.get(j), -col.getEntry(j));
			}
			bMinusEC.add(bi);
		}
		
		return bMinusEC;
	}
	/**
	 * Turns each leaf node into one exposure, calling addTag and setName on the attribute
	 * getConstituents returns, then delegates to the public build with the classification's
	 * scheme. Factor order follows the iteration order of the leaf set.
	 */
	protected static UserFactorRiskModelPack build(FactorRiskModel frm, FactorAttribute factorReturns, Classification userFactorClassif){
		Set<ClassificationNode> nodeSet = ClassificationUtils.getAllLeafNodes(userFactorClassif.getClassificationScheme());
		List<Attribute<Double>> uExp = new ArrayList<Attribute<Double>>(nodeSet.size());
		for(ClassificationNode node:nodeSet){
			Attribute<Double> factor = userFactorClassif.getConstituents(node);
			factor.addTag(Tag.EXPOSURE);
			factor.setName(node.getName());
			uExp.add(factor);
		}
		return build(frm, factorReturns, uExp, userFactorClassif.getClassificationScheme());
	}
	
	/**
	 * Covariance of the vector [C f; f at kept original indices], matching the returns built in
	 * build. The top-left block is C Omega C-transpose, the off-diagonal blocks are C times the
	 * kept columns of Omega and its transpose, and the bottom-right block is Omega restricted to
	 * the kept indices. A null c returns Omega unchanged; no kept residuals returns only the
	 * top-left block.
	 */
	private static RealMatrix buildCovarianceMatrix(RealMatrix c, RealMatrix omega, List<Pair<Integer, Integer>> subN){
		if (c == null)
			return omega;
		
		RealMatrix cOmegaCt = omega.preMultiply(c).multiply(c.transpose());
		int size = subN.size();
		if (size == 0)
			return cOmegaCt;
		
		int numUserFactors = cOmegaCt.getColumnDimension();
		int numNullSpaceFactors = omega.getColumnDimension();
		
		RealMatrix omegaTall = null;
		RealMatrix omegaSym = null;
		// When the sizes match, smallB held every original factor in order and all survived, so
		// the kept indices are 0 to n-1 and omega serves as both blocks without gathering.
		if (size == numNullSpaceFactors){
			omegaTall = omega;
			omegaSym = omega;
		}else{
			// Otherwise the kept columns are gathered by original index (the second of each pair)
			// into a tall block, and the matching rows of those columns into a square block.
			omegaTall = new Array2DRowRealMatrix(numNullSpaceFactors, size);
			omegaSym = new Array2DRowRealMatrix(size, size);
			for (int i = 0; i < size; ++i){
				int index = subN.get(i).getSecond();
				RealVector col = omega.getColumnVector(index);
				omegaTall.setColumnVector(i, col);
				for (int j = 0; j < size; ++j){
					omegaSym.setEntry(i, j, col.getEntry(subN.get(j).getSecond()));
				}
			}
		}
		RealMatrix cOmega = c.multiply(omegaTall);
		
		
		// With two user factors and two kept residuals, sigma is 4 by 4: indices 0-1 belong to
		// user factors and 2-3 to residuals.
		int dim = numUserFactors + size;
		RealMatrix sigma = new Array2DRowRealMatrix(dim, dim);
		
		sigma.setSubMatrix(cOmegaCt.getData(), 0, 0);
		sigma.setSubMatrix(cOmega.getData(), 0, numUserFactors);
		sigma.setSubMatrix(cOmega.transpose().getData(), numUserFactors, 0);
		sigma.setSubMatrix(omegaSym.getData(), numUserFactors, numUserFactors);
		
		return sigma;
		
	}
	
	/**
	 * Create a partial risk model for factors defined only in userFactors. Factor scheme is used to define factor classification.
	 * 
	 * @param frm - original risk model
	 * @param factorReturns - factor returns of the original risk model, can be null
	 * @param userFactors - user defined factor exposures
	 * @param userScheme - optional classification scheme which must be the factor classification scheme
	 */
	
	public static UserFactorRiskModelPack build(FactorRiskModel frm, Map<String, Double> factorReturns, List<Attribute<Double>> userFactors, ClassificationScheme userScheme){
		int numUserFactors = userFactors.size();
		
		if (numUserFactors == 0)
			throw new IllegalArgumentException("Number of user factors cannot be 0!");
		
		
		List<Attribute<Double>> origFactors = frm.getFactorExposures();
		
		List<Attribute<Double>> smallB = new ArrayList<Attribute<Double>>();
		List<Attribute<Double>> smallE = new ArrayList<Attribute<Double>>();
		List<Attribute<Double>> commonFactors = new ArrayList<Attribute<Double>>();
		
		
		Map<Integer, Integer> eindicesMap = new HashMap<Integer, Integer>();
		Map<Integer, Integer> bindicesMap = new HashMap<Integer, Integer>();
		Map<Integer, Integer> cindicesMap = new HashMap<Integer, Integer>();
		
		// A user factor is shared when indexOf finds an equal original exposure. Shared factors
		// map original index to user index; new ones go to smallE, and eindicesMap maps each one's
		// smallE position to its user index.
		int count = 0;
		for (int k = 0; k < userFactors.size(); ++k){
			Attribute<Double> factor = userFactors.get(k);
			int index = origFactors.indexOf(factor);
			if (index != -1){
				commonFactors.add(factor);	
				//k-th user factor is shared by the original factor risk model 
				cindicesMap.put(index, k);
			}else{
				smallE.add(factor);
				eindicesMap.put(count++, k);
			}
		}
		count = 0;
		// Unshared original factors form smallB in original order, and bindicesMap records each
		// one's original index.
		for (int k = 0; k < origFactors.size(); ++k){
			Attribute<Double> factor = origFactors.get(k);
			if (!commonFactors.contains(factor)){
				smallB.add(factor);
				bindicesMap.put(count++, k);//count-th factor in smallB is the original model's k-th factor
			}
		}
		// Rows are user factors and columns are original factors, so fullC times the original
		// returns gives user factor returns.
		RealMatrix fullC = new Array2DRowRealMatrix(userFactors.size(), origFactors.size());
		
		List<Attribute<Double>> nullSpaceFactors = new ArrayList<Attribute<Double>>();
		List<Pair<Integer, Integer>> subN = null;
		List<Attribute<Double>> survivedNullSpace = null;
		List<Attribute<Double>> newExposures = null;
		
		RealVector f = null;
		RealVector fr = null;
		if (factorReturns != null){
			f = FactorRiskModelUtils.getFactorReturnsVector(frm, factorReturns);
		}
		
		// Exactly one case holds. Example: original [A, B, C] and user [A, X] gives shared A,
		// smallE [X] and smallB [B, C], which is case 1.
		boolean case1 = (!smallB.isEmpty() && !smallE.isEmpty());
		boolean case2 = (smallB.isEmpty() && !smallE.isEmpty());
		boolean case3 = (!smallB.isEmpty() && smallE.isEmpty());
		boolean case4 = (smallB.isEmpty() && smallE.isEmpty());
		
		// C = (E'E)^+ E'B regresses the unshared original exposures on the new ones, and N = B -
		// EC gives the candidate residual factors. In the example, c is 1 by 2 and lands in row 1,
		// columns 1 and 2.
		if (case1 ){//case 1
			RealMatrix etePlus = FactorRiskModelUtils.computePseudoInverse(FactorRiskModelUtils.computeBTB(smallE, null), 
					1e-9);
			RealMatrix etb = computeETB(smallE, smallB);
			RealMatrix c = etePlus.multiply(etb);
			nullSpaceFactors = getN(smallB, smallE, c);
			for (int i = 0; i < c.getRowDimension(); ++i){
				for (int j = 0; j < c.getColumnDimension(); ++j){
					fullC.setEntry(eindicesMap.get(i), bindicesMap.get(j), c.getEntry(i, j));
				}
			}
		}
	
		if (case1 || case2){
			// Case 1 fills only unshared columns, so shared columns are still zero here; each gets
			// a 1 in its user factor's row, passing that return straight through. In the example
			// fullC(0, 0) becomes 1. In case 2 every column is shared and all are set this way.
			for (int j = 0; j < fullC.getColumnDimension(); ++j){
				RealVector col = fullC.getColumnVector(j);
				if (col.getNorm() == 0.0 && cindicesMap.containsKey(j))
					fullC.setEntry(cindicesMap.get(j), j, 1);
			}
			
			// Kept residuals follow the user factors. In the example, keeping both gives exposures
			// [A, X, N_B, N_C] and returns [f_A, c times (f_B, f_C), f_B, f_C].
			subN = getSurvivedNSpaceFactorIndices(nullSpaceFactors, bindicesMap);
			newExposures = new ArrayList<Attribute<Double>>(userFactors);
			int size = subN.size();
			survivedNullSpace = new ArrayList<Attribute<Double>>(size);
			
			if (f != null){
				fr = new ArrayRealVector(numUserFactors + size);
				fr.setSubVector(0, fullC.transpose().preMultiply(f));
			}
			for (int i = 0; i < size; ++i){
				Attribute<Double> nullFactor = nullSpaceFactors.get(subN.get(i).getFirst());
				if (f != null)
					fr.setEntry(i + numUserFactors, f.getEntry(subN.get(i).getSecond()));
				newExposures.add(nullFactor);
				survivedNullSpace.add(nullFactor);
			}
			
		}
		
		// With no new user factor, the original model is reused: there is no loading matrix, and
		// the original exposures and returns are kept, with the unshared originals forming the
		// residual branch of the scheme. subN stays null, which buildCovarianceMatrix never reads
		// when fullC is null.
		if (case3 || case4){
			fullC = null;
			survivedNullSpace = smallB; 
			fr = f;
			newExposures = origFactors;
		}
		
		// Specific risks, specific covariances, date, currency and tags come from the original
		// model; only the exposures and the factor covariance change.
		FactorRiskModel ufrm = new FactorRiskModel(frm.getName(), frm.getDescription(), frm.getDate(),
				frm.getSpecificRisks(), 
				newExposures, 
				buildCovarianceMatrix(fullC, frm.getCovarianceMatrix(), subN), 
				frm.
				getBaseCurrency(), frm.getTags());
		ufrm.setSpecificCovariances(frm.getSpecificCovariances());
		
		ClassificationScheme factorsScheme = buildClassificationScheme(userFactors, survivedNullSpace, userScheme);
		return new UserFactorRiskModelPack(ufrm, fr, factorsScheme);
	}
		

	/**
	 * Returns (residual position, original index) pairs for residuals whose norm is at least 1e-9
	 * times the largest norm; if even the largest norm is below 1e-9, none survive. Example: norms
	 * 2 and 1e-10 keep only the first, since the threshold is 2e-9.
	 */
	private static List<Pair<Integer, Integer>> getSurvivedNSpaceFactorIndices(List<Attribute<Double>> nullSpaceFactors, Map<Integer, Integer> bindicesMap){
		List<Double> norms = new ArrayList<Double>();
		double max = 0;
		for (int i = 0; i < nullSpaceFactors.size(); ++i){
			Attribute<Double> r = nullSpaceFactors.get(i);
			double norm = AttributeUtils.getNorm(r); 
			norms.add(norm);
			if (max < norm)
				max = norm;
		}
		
		List<Pair<Integer, Integer>> indicesToKeep = new ArrayList<Pair<Integer, Integer>>();
		if (max < 1e-9)
			return indicesToKeep;
		
		for (int i = 0; i < norms.size(); ++i){
			if (norms.get(i) >= max * 1e-9)
				indicesToKeep.add(new Pair<Integer, Integer>(i, bindicesMap.get(i)));
		}
		return indicesToKeep;
	}
	
	/**
	 * One childless node per factor, named and described like the factor, each with weight 1.
	 */
	private static Map<ClassificationNode, Double> getChildren(List<Attribute<Double>> factors){
		Map<ClassificationNode, Double> children = new HashMap<ClassificationNode, Double>();
		for(Attribute<Double> factor:factors){
			ClassificationNode node = new ClassificationNode(factor.getName(), factor.getDescription(), null);
			children.put(node, 1d);
		}
		return children;
	}
	/**
	 * Without residuals, the user scheme is returned as given, or else a one-level root over the
	 * user factors is built. With residuals, a new root gets a residual branch beside either a
	 * user-factors branch or the user scheme's top-level children.
	 */
	private static ClassificationScheme buildClassificationScheme(List<Attribute<Double>> userfactors, List<Attribute<Double>> nullSpacefactors, ClassificationScheme userScheme){
		Map<ClassificationNode, Double>  userSpaceChildren = getChildren(userfactors);
		ClassificationScheme scheme = null;
		String name = "User Factor Scheme";
			if (nullSpacefactors.isEmpty()){
				if (userScheme != null)
					scheme = userScheme;
				else {
					ClassificationNode root = new ClassificationNode("Total", "root level", null, userSpaceChildren);
					List<String> levels = new ArrayList<String>();
					levels.add("Factor Level");
					scheme =  new ClassificationScheme(name,name, new LocalDate(), root, levels, null);
				}
			}else{
				ClassificationNode nullSpace = new ClassificationNode("Null Space Factors", "Survived Null Space Factors", null, getChildren(nullSpacefactors));
				if (userScheme == null){//no user scheme provided
					ClassificationNode userSpace = new ClassificationNode("User Factors", "User Provided Factors", null, userSpaceChildren);
					
					Map<ClassificationNode, Double> children = new HashMap<ClassificationNode, Double>();
					children.put(userSpace, 1d);
					children.put(nullSpace, 1d);
					
					ClassificationNode root = new ClassificationNode("Total", "Factor Scheme", null, children);
									
					List<String> levels = new ArrayList<String>();
					levels.add("Factors Classification");
					levels.add("Factor Level");
					scheme =  new ClassificationScheme("Factor Scheme",name, new LocalDate(), root, levels, null);
				}else{
					Map<ClassificationNode, Double> children = new HashMap<ClassificationNode, Double>();
					ClassificationNode root = userScheme.getRoot();
					for(ClassificationNode node:root.getChildren()){
						children.put(node, root.getWeight(node));
					}
					
					// A one-level user scheme is wrapped under a copy of its root so that its
					// leaves sit two levels deep, like the residual leaves beside them.
					if (userScheme.getNonRootLevels().size() == 1){
						ClassificationNode oldRoot = new ClassificationNode(root.getName(), root.getDescription(), root.getCode(), children);
						children = new HashMap<ClassificationNode, Double>();
						children.put(oldRoot, 1d);
					}
					children.put(nullSpace, 1d);
					
					ClassificationNode newRoot = new ClassificationNode("Factor", root.getDescription(), root.getCode(), children);
					List<String> levels = new ArrayList<String>();
					// Level names run level 0, level 1 and so on, one for each level of depth that
					// getMaxDepth reports for the new root.
					for (int i = 0; i < ClassificationUtils.getMaxDepth(newRoot); ++i)
						levels.add("level " + i);
					scheme = new ClassificationScheme(userScheme.getName(), userScheme.getDescription(),  userScheme.getDate(), newRoot, levels, userScheme.getTags());
				}
			}
			return scheme;
		}
}
