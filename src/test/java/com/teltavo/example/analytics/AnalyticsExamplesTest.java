package com.teltavo.example.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltavo.testutil.StdOut;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Runs each analytics example's main and checks the figures it prints for the shared fixture of
 * AbstractExample: holdings w = (DELL 1100, MSFT 1300, IBM 700, ORCL 0, SAP 600), exposures B
 * (factor1..factor4), specific risks s and factor covariance V. Factor holdings x = Bᵀw = (2666,
 * 1478, 2878, 2526); total variance wᵀ(BVBᵀ + diag(s²))w = 640561.75368 (factor) + 329501
 * (specific, Σw²s²) = 970062.75368.
 */
public class AnalyticsExamplesTest {

    private static final String[] NO_ARGS = new String[0];
    private static final double TOTAL_VAR = 970062.75368;

    @Test
    public void analyticsExamplePrintsSumsTotalRiskAndAlphaFactor() {
        String out = StdOut.capture(() -> AnalyticsExample.main(NO_ARGS));

        // sum of (1, 2) and inner product 1·1 + 1·2
        assertTrue(out.contains("running AnalyticsExample\n3.0\n3.0\n"));
        // sqrt(970062.75368)
        assertEquals(984.917638018530, figure(out, "Total Risk"), 1e-9);
        // 0.4·|r|², r = w − B(BᵀB)⁻¹Bᵀw the part of w no factor explains: |r|² = 172811.8306
        assertEquals(69124.732221946, figure(out, "Alpha Factor Variance"), 1e-6);
        // sqrt(970062.75368 + 69124.732221946)
        assertEquals(1019.405457068946, figure(out, "Total Risk with Alpha Factor"), 1e-9);
    }

    @Test
    public void mctrExamplePrintsAssetAndFactorMarginalsAndActiveWeights() {
        String out = StdOut.capture(() -> MCTRExample.main(NO_ARGS));
        String activeWeights = out.substring(out.indexOf("Asset Percent Active Weights"));

        // (Qw)_DELL / σ, σ = 984.91763801853
        assertEquals(0.306072847478, figure(out, "DELL"), 1e-11);
        // (Vx)_2 / σ = 156.13126 / 984.91763801853
        assertEquals(0.158522148425, figure(out, "factor2"), 1e-11);
        // weight 1100/3700 (prices 1 USD) less benchmark weight 0.1
        assertEquals(1100.0 / 3700 - 0.1, figure(activeWeights, "DELL"), 1e-12);
        // ORCL is not held (0 shares), its benchmark weight is 0.1
        assertEquals(-0.1, figure(activeWeights, "ORCL"), 1e-12);
    }

    @Test
    public void riskDecompositionExampleSplitsVarianceByFactorGroupWithCovarianceNodes() {
        String out = StdOut.capture(() -> RiskDecompositionExample.main(NO_ARGS));

        assertEquals(3700.0, figure(out, "Value"), 0.0);
        assertEquals(Math.sqrt(TOTAL_VAR) / 3700, figure(out, "Total Risk"), 1e-12);
        assertTrue(out.contains("New Scheme:\nScheme (All, ROOT level, factors groups, factors)\nTotal\n"));
        // x1²·V11 = 2666²·0.024
        assertEquals(170581.344, figure(out, "factor1"), 1e-6);
        // Industry (factor2, factor3): 1478²·0.099 + 2878²·0.011 + 2·1478·2878·0.0012
        assertEquals(317584.4816, figure(out, "Industry"), 1e-6);
        assertEquals(2 * 1478 * 2878 * 0.0012, figure(out, "Industry-Covariance"), 1e-6);
        // factor variance less the groups: 640561.75368 − (170581.344 + 317584.4816 + 70187.436)
        assertEquals(82208.49208, figure(out, "Factor-Covariance"), 1e-6);
        assertEquals(329501.0, figure(out, "Specific"), 1e-6);
        assertEquals(TOTAL_VAR, figure(out, "Total"), 1e-6);
    }

    @Test
    public void covDistExampleDistributesCovarianceOverTheFactors() {
        String out = StdOut.capture(() -> CovDistVarianceDecompositionExample.main(NO_ARGS));

        // x1·(V x)_1 = 2666·69.49654
        assertEquals(185277.77564, figure(out, "factor1"), 1e-6);
        // x2·(Vx)_2 + x3·(Vx)_3 = 230762.00228 + 121259.75252
        assertEquals(352021.7548, figure(out, "Industry"), 1e-6);
        assertEquals(640561.75368, figure(out, "Factor"), 1e-6);
        assertEquals(TOTAL_VAR, figure(out, "Total"), 1e-6);
    }

    @Test
    public void covDistUserRiskModelExampleSplitsTheReplacedFactorIntoUserAndNullSpace() {
        String out = StdOut.capture(() -> CovDistVarianceDecomUserRiskModelExample.main(NO_ARGS));

        // factor4 is replaced by e = 1 for every asset: C = mean of factor4 = 0.616, N = factor4 −
        // 0.616·e; Σ = [[CVCᵀ, CV₄],[V₄ᵀCᵀ, V₄₄]], contributions x_k(Σx)_k with x = [B₁₋₃ e N]ᵀw
        assertEquals(93173.103408, figure(out, "e factor4"), 1e-6);
        assertEquals(10089.119832, figure(out, "Null Space Factors"), 1e-6);
        // the factors kept from the model contribute as in the plain model
        assertEquals(185277.77564, figure(out, "factor1"), 1e-6);
        assertEquals(TOTAL_VAR, figure(out, "Total"), 1e-6);
    }

    @Test
    public void threeWayExampleTakesTheMarketTimingPartOut() {
        String out = StdOut.capture(() -> ThreeWayRiskDecompositionWithMarketTimingExample.main(NO_ARGS));

        // β = wᵀQm / mᵀQm = 0.913667748384 with m = (700, 700, 700, 800, 800); β²·mᵀQm
        assertEquals(825623.97086668, figure(out, "Market Timing"), 1e-6);
        // Σ (w − βm)²s²
        assertEquals(69981.107548756, figure(out, "Specific"), 1e-6);
        // Style (factor1, factor2) group variance of Bᵀ(w − βm)
        assertEquals(63915.330999874, figure(out, "Style"), 1e-6);
        assertEquals(TOTAL_VAR, figure(out, "Total"), 1e-6);
    }

    @Test
    public void shiftedFocusExampleMovesTheCountryFactorIntoTheMarket() {
        String out = StdOut.capture(() -> RiskDecompositionWithShiftedFocusExample.main(NO_ARGS));

        // market exposure becomes factor1 − factor4: (2666 − 2526)²·0.024
        assertEquals(470.4, figure(out, "factor1"), 1e-9);
        // country variance gains the market's: 2526²·(0.011 + 2·0.00099 + 0.024)
        assertEquals(235957.39848, figure(out, "factor4"), 1e-6);
        assertEquals(TOTAL_VAR, figure(out, "Total"), 1e-6);
    }

    @Test
    public void userFactorExampleDecomposesOverTheMarketCapBuckets() {
        String out = StdOut.capture(() -> UserFactorRiskDecompositionExample.main(NO_ARGS));

        assertTrue(out.contains("MarketCapBuckets (All, ROOT level, level 0, level 1)\nTotal\n"));
        // E = bucket indicators (small: DELL; mid: MSFT, IBM; large: ORCL, SAP), C = (EᵀE)⁻¹EᵀB,
        // N = B − EC, Σ = [[CVCᵀ, CV],[VCᵀ, V]], contributions x_k(Σx)_k with x = [E N]ᵀw
        assertEquals(118158.2006, figure(out, "smallCap"), 1e-6);
        assertEquals(612517.39392, figure(out, "MarketCapBuckets"), 1e-6);
        assertEquals(28044.35976, figure(out, "Null Space Factors"), 1e-6);
        assertEquals(TOTAL_VAR, figure(out, "Total"), 1e-6);
    }

    @Test
    public void elaboratedNullSpaceExampleKeepsTheBucketCovariances() {
        String out = StdOut.capture(() -> UFRMDecompositionWithElaboratedNullSpaceExample.main(NO_ARGS));

        // same user model; midCap x² Σ_mid,mid = 2000²·0.05537024
        assertEquals(221480.96, figure(out, "midCap"), 1e-6);
        // xᵀΣx over the buckets, less the three bucket variances (41977.32 + 221480.96 + 41099.6304)
        assertEquals(598028.6592, figure(out, "MarketCapBuckets"), 1e-6);
        assertEquals(293470.7488, figure(out, "MarketCapBuckets-Covariance"), 1e-6);
        assertEquals(13555.62504, figure(out, "Null Space Factors"), 1e-6);
    }

    /**
     * The first number printed right after "name=", "name:" or "name = ".
     */
    private static double figure(String out, String name) {
        Matcher m = Pattern.compile("(?:^|[\\s{,])" + Pattern.quote(name) + " ?[:=] ?(-?[0-9.]+(?:E-?[0-9]+)?)",
                Pattern.MULTILINE).matcher(out);
        assertTrue(name + " not printed", m.find());
        return Double.parseDouble(m.group(1));
    }
}
