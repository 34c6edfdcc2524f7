/*
 * Computes the coefficient of determination of a portfolio against a benchmark under a factor risk
 * model. evaluate turns both the portfolio and the benchmark into per-constituent holding maps by
 * wrapping each in CompositeAssetConstituentsResolver, then joins their asset keys. It evaluates
 * the risk-model analytic limited to that joint set, so the model covers every asset on either
 * side. The model and both maps then go to Analytics.computeCoefficientOfDetermination. The
 * catalog lists the risk model, the portfolio and the benchmark, which matches the constructor's
 * argument order used for reflection.
 */
package com.teltavo.ati.analytics.summary;

import com.teltavo.analytics.Analytics;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.asset.CompositeAssetConstituentsResolver;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CoefficientOfDeterminationAnalytic extends AbstractAnalytic<Double, Void> implements SummaryDoubleAnalytic
{
   public static final CatalogItem CATALOG_ITEM;

   private final AssetDoubleAnalytic benchmarkAnalytic;
   private final AssetDoubleAnalytic portfolioAnalytic;
   private final FactorRiskModelAnalytic frmAnalytic;

   /**
    * The parameter order here mirrors the reflected constructor, and a failed lookup leaves
    * CATALOG_ITEM null after printing the trace.
    */
   static
      {
         List<ParameterDefinition> parameters = Lists.newArrayList();
         String msg = "The risk model to use when computing the coefficient of determination";
         parameters.add(ParameterDefinition.createRiskModelParameter(msg));

         msg = "The holding values to calculate coefficient of determination for";
         parameters.add(ParameterDefinition.createPortfolioParameter(msg));

         msg = "The benchmark values to calculate coefficient of determination for";
         parameters.add(ParameterDefinition.createBenchmarkParameter(msg));

         CatalogItem cItem = null;
         try
            {
               Constructor<CoefficientOfDeterminationAnalytic> ctor = CoefficientOfDeterminationAnalytic.class.getConstructor(FactorRiskModelAnalytic.class, AssetDoubleAnalytic.class,
                                                                                                                              AssetDoubleAnalytic.class);
               cItem = new CatalogItem("coeff-of-determination", "Analytic returning the coefficient of determination for to holdings with respect to a risk model", ctor,
                                       ParameterType.DOUBLE, parameters);
            }
         catch (NoSuchMethodException ex)
            {
               ex.printStackTrace();
            }
         CATALOG_ITEM = cItem;
      }

   public CoefficientOfDeterminationAnalytic(FactorRiskModelAnalytic factorRiskModel, AssetDoubleAnalytic portfolio, AssetDoubleAnalytic benchmark)
      {
         // The explicit type argument makes the list hold Analytic elements, since the three
         // arguments have different types.
         super(Lists.<Analytic<?, ?>> newArrayList(factorRiskModel, portfolio, benchmark));
         portfolioAnalytic = portfolio;
         benchmarkAnalytic = benchmark;
         frmAnalytic = factorRiskModel;
      }

   @Override
   public CatalogItem getCatalogItem()
      {
         return CATALOG_ITEM;
      }

   @Override
   public Double evaluate(EvaluationContext context, Void helper)
      {
         // The resolver breaks composite assets into their constituents, so the keys are the
         // underlying assets and not the composite itself.
         Map<Asset, Double> holdings = context.evaluate(new CompositeAssetConstituentsResolver(portfolioAnalytic), null);

         Map<Asset, Double> bm = context.evaluate(new CompositeAssetConstituentsResolver(benchmarkAnalytic), null);

         // A new set is built from the holdings keys, so adding the benchmark keys leaves the
         // holdings map unchanged: holdings {A, B} and benchmark {B, C} give {A, B, C}.
         Set<Asset> union = Sets.newHashSet(holdings.keySet());
         union.addAll(bm.keySet());

         // The joint set is passed as the helper, which a lookup analytic forwards as the
         // restriction when it fetches the model.
         FactorRiskModel frm = context.evaluate(frmAnalytic, union);

         return Analytics.computeCoefficientOfDetermination(frm, holdings, bm);
      }

}
