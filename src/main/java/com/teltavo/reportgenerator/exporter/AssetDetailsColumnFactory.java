package com.teltavo.reportgenerator.exporter;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.analytics.AnalyticsUtils;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;
import com.teltavo.reportgenerator.util.RiskModelUtils;

/**
 * Factory that provides {@link AssetDetailsAnalyticsHandler}. The handler find
 * the core or the extended columns that need to be present depending on the
 * report capabilities.
 * 
 */
public class AssetDetailsColumnFactory {
    /**
     * One builder, bound to the data controller given at construction, supplies the analytics for
     * every handler this factory builds.
     */
    private final AssetAnalyticBuilder assetBuilder;

    /**
     * Constructor for {@link AssetDetailsColumnFactory} that creates an instance of
     * {@link AssetAnalyticBuilder} using the provided {@link IDataController}.
     * 
     * @param dc {@link IDataController} that provides connection to Analytics Table
     * @see AssetAnalyticBuilder#AssetAnalyticBuilder(IDataController)
     */
    public AssetDetailsColumnFactory(IDataController dc) {
        assetBuilder = new AssetAnalyticBuilder(dc);
    }

    /**
     * Builds the appropriate {@link AssetDetailsAnalyticsHandler} depending on the
     * portfolio type, and whether a benchmark/composite is present.
     * 
     * <p>
     * If the portfolio has short assets, the long/short asset details handler will
     * be returned. If the portfolio does not have short assets, the long/only asset
     * details handler will be returned.
     * 
     * <p>
     * 4 handler types are available depending on whether a benchmark/composite is
     * selected in the report
     * 
     * <ul>
     * <li>Portfolio
     * <li>Portfolio + Benchmark
     * <li>Portfolio + Composite
     * <li>Portfolio + Benchmark + Composite
     * </ul>
     * 
     * @param eventManager    {@link ExporterEventManager} used by the handler to
     *                        broadcast errors to the GUI and log file
     * @param context         {@link AnalyticsContext} used by the handler to
     *                        access analytics tables
     * @param params          {@link ReportSettingsParameters} object with user
     *                        specified settings
     * @param isSingleCountry {@code true} if the risk model is single country,
     *                        {@code false} otherwise
     * @param isBenchmark     {@code true} if a benchmark is selected,
     *                        {@code false} otherwise
     * @param isComposite     {@code true} if a composite is selected,
     *                        {@code false} otherwise
     * @return {@link AssetDetailsAnalyticsHandler} that will be used to get the
     *         analytic values for the desired output columns
     */
    public AssetDetailsAnalyticsHandler buildHandler(ExporterEventManager eventManager, AnalyticsContext context,
            ReportSettingsParameters params, boolean isSingleCountry, boolean isBenchmark,
            boolean isComposite) {
        // Long/short versus long-only is decided from the portfolio's holdings in the context, not
        // from any report setting. The same settings can therefore yield either column set.
        boolean isLongShort = AnalyticsUtils.hasPortfolioShortAssets(params.getPortfolioName(), context);
        // The handler starts with no columns and is filled by the builder methods below. It is
        // given the benchmark and composite flags separately from the columns chosen here.
        final AssetDetailsAnalyticsHandler handler = new AssetDetailsAnalyticsHandler(eventManager, context, params,
                isBenchmark, isComposite);

        if (!isLongShort) {
            buildLongOnlyHandler(params, handler, isSingleCountry, isBenchmark, isComposite);
        } else {
            buildLongShortHandler(params, handler, isSingleCountry, isBenchmark, isComposite);
        }

        return handler;
    }

    /**
     * Builds the appropriate {@link AssetDetailsAnalyticsHandler} depending on
     * whether a benchmark/composite is present for long only portfolios.
     * 
     * @param params          {@link ReportSettingsParameters} object with user
     *                        specified settings
     * @param handler         {@link AssetDetailsAnalyticsHandler} used to build
     *                        the various output columns
     * @param isSingleCountry {@code true} if the risk model is single country,
     *                        {@code false} otherwise
     * @param isBenchmark     {@code true} if a benchmark is selected,
     *                        {@code false} otherwise
     * @param isComposite     {@code true} if a composite is selected,
     *                        {@code false} otherwise
     */
    public void buildLongOnlyHandler(ReportSettingsParameters params, AssetDetailsAnalyticsHandler handler,
            boolean isSingleCountry, boolean isBenchmark, boolean isComposite) {
        // The four branches cover every combination of the two flags, so exactly one runs. The
        // flags choose the column set, but benchmark columns are added only when params carries a
        // benchmark name.
        if (!isBenchmark && !isComposite) {
            addPortfolioColumns(params, handler, isSingleCountry);
        } else if (isBenchmark && !isComposite) {
            addPortfolioBenchmarkColumns(params, handler, isSingleCountry);
        } else if (!isBenchmark && isComposite) {
            addPortfolioCompositeColumns(params, handler, isSingleCountry);
        } else if (isBenchmark && isComposite) {
            addPortfolioBenchmarkCompositeColumns(params, handler, isSingleCountry);
        }
    }

    /**
     * Builds the appropriate {@link AssetDetailsAnalyticsHandler} depending on
     * whether a benchmark/composite is present for long/short portfolios.
     * 
     * @param params          {@link ReportSettingsParameters} object with user
     *                        specified settings
     * @param handler         {@link AssetDetailsAnalyticsHandler} used to build
     *                        the various output columns
     * @param isSingleCountry {@code true} if the risk model is single country,
     *                        {@code false} otherwise
     * @param isBenchmark     {@code true} if a benchmark is selected,
     *                        {@code false} otherwise
     * @param isComposite     {@code true} if a composite is selected,
     *                        {@code false} otherwise
     */
    public void buildLongShortHandler(ReportSettingsParameters params, AssetDetailsAnalyticsHandler handler,
            boolean isSingleCountry, boolean isBenchmark, boolean isComposite) {
        // Same dispatch as the long-only case. Exactly one branch runs for any pair of flags.
        if (!isBenchmark && !isComposite) {
            addPortfolioLongShortColumns(params, handler, isSingleCountry);
        } else if (isBenchmark && !isComposite) {
            addPortfolioLongShortBenchmarkColumns(params, handler, isSingleCountry);
        } else if (!isBenchmark && isComposite) {
            addPortfolioLongShortCompositeColumns(params, handler, isSingleCountry);
        } else if (isBenchmark && isComposite) {
            addPortfolioLongShortBenchmarkCompositeColumns(params, handler, isSingleCountry);
        }
    }

    /**
     * Adds the analytic columns common to all long/only portfolios to the
     * {@link AssetDetailsAnalyticsHandler}.
     * 
     * @param params               {@link ReportSettingsParameters} object with user
     *                             specified settings
     * @param handler              {@link AssetDetailsAnalyticsHandler} used to add
     *                             the columns
     * @param isSingleCountryModel {@code true} if the risk model is single country,
     *                             {@code false} otherwise
     */
    protected void addPortfolioColumns(final ReportSettingsParameters params, final AssetDetailsAnalyticsHandler handler,
            boolean isSingleCountryModel) {
        final String riskModelID = params.getRiskModelName();
        final String portfolioID = params.getPortfolioName();
        final String pricesID = params.getPriceAttributeName();

        // Core columns go in first in every column set, ahead of the position columns.
        addCommonColumns(params, handler, isSingleCountryModel);

        // Add Long-Only columns
        handler.addColumn("Shares", assetBuilder.getPortfolioShares(portfolioID, pricesID));
        handler.addColumn("Net Value", assetBuilder.getPortfolioHoldings(portfolioID));
        handler.addColumn("Net Weight", assetBuilder.getPortfolioNetWeight(portfolioID));
        // Risk share comes from the adjusted percentage risk analytic, the same one the long/short
        // sets use for this column.
        handler.addColumn("% of Risk", assetBuilder.getAdjustedPortfolioPercentageRisk(riskModelID, portfolioID));
    }

    /**
     * Adds the common analytic columns common to all long/short portfolios to the
     * {@link AssetDetailsAnalyticsHandler}.
     * 
     * @param params               {@link ReportSettingsParameters} object with user
     *                             specified settings
     * @param handler              {@link AssetDetailsAnalyticsHandler} used to add
     *                             the columns
     * @param isSingleCountryModel {@code true} if the risk model is single country,
     *                             {@code false} otherwise
     */
    protected void addPortfolioLongShortColumns(ReportSettingsParameters params, AssetDetailsAnalyticsHandler handler,
            boolean isSingleCountryModel) {
        // Unlike the long-only set, Shares, Net Value, Net Weight and % of Risk come from the
        // long/short helper. They come together with their long and short splits and the name
        // counts.
        addCommonColumns(params, handler, isSingleCountryModel);
        addCommonColumnsPortLSAndBenchmark(params, handler);
    }

    /**
     * Adds the analytic columns for long/only portfolios that have a benchmark to
     * the {@link AssetDetailsAnalyticsHandler}.
     * 
     * @param params               {@link ReportSettingsParameters} object with user
     *                             specified settings
     * @param handler              {@link AssetDetailsAnalyticsHandler} used to add
     *                             the columns
     * @param isSingleCountryModel {@code true} if the risk model is single country,
     *                             {@code false} otherwise
     */
    protected void addPortfolioBenchmarkColumns(ReportSettingsParameters params, AssetDetailsAnalyticsHandler handler,
            boolean isSingleCountryModel) {
        final String riskModelID = params.getRiskModelName();
        final String portfolioID = params.getPortfolioName();
        final String pricesID = params.getPriceAttributeName();

        addCommonColumns(params, handler, isSingleCountryModel);

        // These are the same position columns as the portfolio-only set, followed by the benchmark
        // columns.
        handler.addColumn("Shares", assetBuilder.getPortfolioShares(portfolioID, pricesID));
        handler.addColumn("Net Value", assetBuilder.getPortfolioHoldings(portfolioID));
        handler.addColumn("Net Weight", assetBuilder.getPortfolioNetWeight(portfolioID));
        handler.addColumn("% of Risk", assetBuilder.getAdjustedPortfolioPercentageRisk(riskModelID, portfolioID));

        addBenchmarkColumns(params, handler);
    }

    /**
     * Adds the common analytic columns for long/short portfolios that have a
     * benchmark to the {@link AssetDetailsAnalyticsHandler}.
     * 
     * @param params               {@link ReportSettingsParameters} object with user
     *                             specified settings
     * @param handler              {@link AssetDetailsAnalyticsHandler} used to add
     *                             the columns
     * @param isSingleCountryModel {@code true} if the risk model is single country,
     *                             {@code false} otherwise
     */
    protected void addPortfolioLongShortBenchmarkColumns(ReportSettingsParameters params,
            AssetDetailsAnalyticsHandler handler, boolean isSingleCountryModel) {
        // Order is core columns, then long/short position columns, then benchmark columns.
        addCommonColumns(params, handler, isSingleCountryModel);
        addCommonColumnsPortLSAndBenchmark(params, handler);
        addBenchmarkColumns(params, handler);
    }

    /**
     * Adds analytic columns common to portfolios that have a benchmark selected to
     * the {@link AssetDetailsAnalyticsHandler}.
     * 
     * @param params  {@link ReportSettingsParameters} object with user specified
     *                settings
     * @param handler {@link AssetDetailsAnalyticsHandler} used to add the columns
     */
    protected void addBenchmarkColumns(ReportSettingsParameters params, AssetDetailsAnalyticsHandler handler) {
        final String riskModelID = params.getRiskModelName();
        final String portfolioID = params.getPortfolioName();
        // Benchmark columns depend on the benchmark name in params, not on the isBenchmark flag.
        // With a null name this method adds nothing.
        final boolean hasBenchmark = params.getBenchmarkName() != null;

        if (hasBenchmark) {
            final String benchmarkID = params.getBenchmarkName();

            handler.addColumn("Active Value", assetBuilder.getActiveHoldings(portfolioID, benchmarkID));
            handler.addColumn("Active Weight", assetBuilder.getActivePortfolioWeights(portfolioID, benchmarkID));
            // Benchmark Value takes both portfolio and benchmark, while Benchmark Weight takes
            // only the benchmark.
            handler.addColumn("Benchmark Value", assetBuilder.getBenchmarkValue(portfolioID, benchmarkID));
            handler.addColumn("Benchmark Weight", assetBuilder.getBenchmarkWeights(benchmarkID));
            handler.addColumn("MCAR", assetBuilder.getMcar(riskModelID, portfolioID, benchmarkID));
            handler.addColumn("% of Active Risk",
                    assetBuilder.getActivePortfolioPercentageRisk(riskModelID, portfolioID, benchmarkID));
            handler.addColumn("MCAFR", assetBuilder.getMcafr(riskModelID, portfolioID, benchmarkID));
            handler.addColumn("MCASR", assetBuilder.getMcasr(riskModelID, portfolioID, benchmarkID));
            handler.addColumn("% of Active Factor Risk",
                    assetBuilder.getActivePortfolioPercentageFactorRisk(riskModelID, portfolioID, benchmarkID));
            handler.addColumn("% of Active Specific Risk",
                    assetBuilder.getActivePortfolioPercentageSpecificRisk(riskModelID, portfolioID, benchmarkID));
        }
    }

    /**
     * Adds analytic columns common to long/short portfolios, with or without a
     * benchmark, to the {@link AssetDetailsAnalyticsHandler}.
     * 
     * @param params  {@link ReportSettingsParameters} object with user specified
     *                settings
     * @param handler {@link AssetDetailsAnalyticsHandler} used to add the columns
     */
    protected void addCommonColumnsPortLSAndBenchmark(ReportSettingsParameters params,
            AssetDetailsAnalyticsHandler handler) {
        // This helper is shared by the long/short portfolio-only and long/short benchmark sets.
        // The long/short composite sets use the exposure columns of
        // addCommonColumnsCompositePortLSAndBenchmark instead.
        final String riskModelID = params.getRiskModelName();
        final String portfolioID = params.getPortfolioName();
        final String priceID = params.getPriceAttributeName();

        handler.addColumn("Shares", assetBuilder.getPortfolioShares(portfolioID, priceID));
        handler.addColumn("Long Shares", assetBuilder.getPortfolioLongShares(portfolioID, priceID));
        handler.addColumn("Short Shares", assetBuilder.getPortfolioShortShares(portfolioID, priceID));
        handler.addColumn("Net Value", assetBuilder.getPortfolioHoldings(portfolioID));
        handler.addColumn("Long Value", assetBuilder.getPortfolioLongHoldings(portfolioID));
        handler.addColumn("Short Value", assetBuilder.getPortfolioShortHoldings(portfolioID));
        handler.addColumn("Net Weight", assetBuilder.getPortfolioNetWeight(portfolioID));
        handler.addColumn("Long Weight", assetBuilder.getPortfolioLongWeights(portfolioID));
        handler.addColumn("Short Weight", assetBuilder.getPortfolioShortWeights(portfolioID));
        handler.addColumn("% of Risk", assetBuilder.getAdjustedPortfolioPercentageRisk(riskModelID, portfolioID));
        handler.addColumn("Long Name Count", assetBuilder.getNetLongNameCount(portfolioID));
        handler.addColumn("Short Name Count", assetBuilder.getNetShortNameCount(portfolioID));
    }

    /**
     * Adds analytic columns common to long/short portfolios that have a composite
     * selected to the {@link AssetDetailsAnalyticsHandler}.
     * 
     * @param params  {@link ReportSettingsParameters} object with user specified
     *                settings
     * @param handler {@link AssetDetailsAnalyticsHandler} used to add the columns
     */
    protected void addCommonColumnsCompositePortLSAndBenchmark(ReportSettingsParameters params,
            AssetDetailsAnalyticsHandler handler) {
        // With a composite, shares, values and weights are reported as adjusted shares and
        // exposures, in dollars and in percent.
        final String riskModelID = params.getRiskModelName();
        final String portfolioID = params.getPortfolioName();
        final String priceID = params.getPriceAttributeName();

        handler.addColumn("Adjusted Shares", assetBuilder.getPortfolioAdjustedShares(portfolioID, priceID));
        handler.addColumn("Adjusted Long Shares", assetBuilder.getPortfolioLongSharesExposure(portfolioID, priceID));
        handler.addColumn("Adjusted Short Shares", assetBuilder.getPortfolioShortSharesExposure(portfolioID, priceID));
        handler.addColumn("Net Exposure ($)", assetBuilder.getPortfolioExposure(portfolioID));
        handler.addColumn("Net Exposure (%)", assetBuilder.getPortfolioExposurePercentage(portfolioID));
        handler.addColumn("Long Exposure ($)", assetBuilder.getPortfolioLongHoldingsExposure(portfolioID));
        handler.addColumn("Long Exposure (%)", assetBuilder.getPortfolioLongWeightExposure(portfolioID));
        handler.addColumn("Short Exposure ($)", assetBuilder.getPortfolioShortHoldingsExposure(portfolioID));
        handler.addColumn("Short Exposure (%)", assetBuilder.getPortfolioShortWeightExposure(portfolioID));
        handler.addColumn("Long Name Count", assetBuilder.getNetLongNameCount(portfolioID));
        handler.addColumn("Short Name Count", assetBuilder.getNetShortNameCount(portfolioID));

        // Adjusted % of Risk is added only when params names a benchmark, because its analytic
        // takes a benchmark ID.
        final boolean hasBenchmark = params.getBenchmarkName() != null;

        if (hasBenchmark) {
            final String benchmarkID = params.getBenchmarkName();
            handler.addColumn("Adjusted % of Risk",
                    assetBuilder.getPortfolioAdjustedPercentageRisk(riskModelID, portfolioID, benchmarkID));
        }
    }

    /**
     * Adds the analytic columns for long/only portfolios that include a composite
     * to the {@link AssetDetailsAnalyticsHandler}.
     * 
     * @param params               {@link ReportSettingsParameters} object with user
     *                             specified settings
     * @param handler              {@link AssetDetailsAnalyticsHandler} used to add
     *                             the columns
     * @param isSingleCountryModel {@code true} if the risk model is single country,
     *                             {@code false} otherwise
     */
    protected void addPortfolioCompositeColumns(ReportSettingsParameters params,
            AssetDetailsAnalyticsHandler handler, boolean isSingleCountryModel) {
        final String riskModelID = params.getRiskModelName();
        final String portfolioID = params.getPortfolioName();
        final String priceID = params.getPriceAttributeName();

        addCommonColumns(params, handler, isSingleCountryModel);

        handler.addColumn("Adjusted Shares", assetBuilder.getPortfolioAdjustedShares(portfolioID, priceID));
        handler.addColumn("Net Exposure ($)", assetBuilder.getPortfolioExposure(portfolioID));
        handler.addColumn("Net Exposure (%)", assetBuilder.getPortfolioExposurePercentage(portfolioID));

        // This set is reached only when isBenchmark is false, but the check reads the benchmark
        // name in params. A name set there still adds the column.
        final boolean hasBenchmark = params.getBenchmarkName() != null;

        if (hasBenchmark) {
            final String benchmarkID = params.getBenchmarkName();
            handler.addColumn("Adjusted % of Risk",
                    assetBuilder.getPortfolioAdjustedPercentageRisk(riskModelID, portfolioID, benchmarkID));
        }
    }

    /**
     * Adds the analytic columns for long/short portfolios that include a composite
     * to the {@link AssetDetailsAnalyticsHandler}.
     * 
     * @param params               {@link ReportSettingsParameters} object with user
     *                             specified settings
     * @param handler              {@link AssetDetailsAnalyticsHandler} used to add
     *                             the columns
     * @param isSingleCountryModel {@code true} if the risk model is single country,
     *                             {@code false} otherwise
     */
    protected void addPortfolioLongShortCompositeColumns(ReportSettingsParameters params,
            AssetDetailsAnalyticsHandler handler, boolean isSingleCountryModel) {
        // Order is core columns, then the long/short exposure columns.
        addCommonColumns(params, handler, isSingleCountryModel);
        addCommonColumnsCompositePortLSAndBenchmark(params, handler);
    }

    /**
     * Adds the analytic columns for long/only portfolios with a benchmark and a
     * composite to the {@link AssetDetailsAnalyticsHandler}.
     * 
     * @param params               {@link ReportSettingsParameters} object with user
     *                             specified settings
     * @param handler              {@link AssetDetailsAnalyticsHandler} used to add
     *                             the columns
     * @param isSingleCountryModel {@code true} if the risk model is single country,
     *                             {@code false} otherwise
     */
    protected void addPortfolioBenchmarkCompositeColumns(ReportSettingsParameters params,
            AssetDetailsAnalyticsHandler handler, boolean isSingleCountryModel) {
        // No risk model ID is read here. The risk columns come from addCommonColumns and
        // addBenchmarkCompositeColumns.
        final String portfolioID = params.getPortfolioName();
        final String priceID = params.getPriceAttributeName();

        addCommonColumns(params, handler, isSingleCountryModel);

        // Composite sets report adjusted shares and net exposure in place of Shares, Net Value and
        // Net Weight.
        handler.addColumn("Adjusted Shares", assetBuilder.getPortfolioAdjustedShares(portfolioID, priceID));
        handler.addColumn("Net Exposure ($)", assetBuilder.getPortfolioExposure(portfolioID));
        handler.addColumn("Net Exposure (%)", assetBuilder.getPortfolioExposurePercentage(portfolioID));

        // Adds nothing unless params names a benchmark.
        addBenchmarkCompositeColumns(params, handler);
    }

    /**
     * Adds the analytic columns for long/short portfolios with a benchmark and a
     * composite to the {@link AssetDetailsAnalyticsHandler}.
     * 
     * @param params               {@link ReportSettingsParameters} object with user
     *                             specified settings
     * @param handler              {@link AssetDetailsAnalyticsHandler} used to add
     *                             the columns
     * @param isSingleCountryModel {@code true} if the risk model is single country,
     *                             {@code false} otherwise
     */
    protected void addPortfolioLongShortBenchmarkCompositeColumns(ReportSettingsParameters params,
            AssetDetailsAnalyticsHandler handler, boolean isSingleCountryModel) {
        addCommonColumns(params, handler, isSingleCountryModel);
        addCommonColumnsCompositePortLSAndBenchmark(params, handler);

        // Benchmark-dependent columns come last, and only when params names a benchmark.
        addBenchmarkCompositeColumns(params, handler);
    }

    /**
     * Adds analytic table columns for portfolios with a benchmark and a composite.
     * 
     * @param params  {@link ReportSettingsParameters} object with user specified
     *                settings
     * @param handler {@link AssetDetailsAnalyticsHandler} used to add the columns
     */
    protected void addBenchmarkCompositeColumns(ReportSettingsParameters params,
            AssetDetailsAnalyticsHandler handler) {
        final String riskModelID = params.getRiskModelName();
        final String portfolioID = params.getPortfolioName();
        // Guarded by the benchmark name in params. A null name adds no columns.
        final boolean hasBenchmark = params.getBenchmarkName() != null;

        if (hasBenchmark) {
            final String benchmarkID = params.getBenchmarkName();

            handler.addColumn("MCAR", assetBuilder.getMcar(riskModelID, portfolioID, benchmarkID));
            handler.addColumn("MCAFR", assetBuilder.getMcafr(riskModelID, portfolioID, benchmarkID));
            handler.addColumn("MCASR", assetBuilder.getMcasr(riskModelID, portfolioID, benchmarkID));
            handler.addColumn("% of Active Factor Risk",
                    assetBuilder.getActivePortfolioPercentageFactorRisk(riskModelID, portfolioID, benchmarkID));
            handler.addColumn("% of Active Specific Risk",
                    assetBuilder.getActivePortfolioPercentageSpecificRisk(riskModelID, portfolioID, benchmarkID));

            handler.addColumn("Active Exposure ($)", assetBuilder.getActivePortfolioExposure(portfolioID, benchmarkID));
            handler.addColumn("Active Exposure (%)",
                    assetBuilder.getActivePortfolioExposurePercentage(portfolioID, benchmarkID));
            handler.addColumn("Adjusted % of Risk",
                    assetBuilder.getPortfolioAdjustedPercentageRisk(riskModelID, portfolioID, benchmarkID));
            // The dollar exposure takes only the benchmark, while the percentage also takes the
            // portfolio.
            handler.addColumn("Benchmark Exposure ($)", assetBuilder.getBenchmarkExposure(benchmarkID));
            handler.addColumn("Benchmark Exposure (%)",
                    assetBuilder.getBenchmarkExposurePercentage(portfolioID, benchmarkID));
            handler.addColumn("Adjusted % of Active Risk",
                    assetBuilder.getActivePortfolioAdjustedPercentageRisk(riskModelID, portfolioID, benchmarkID));
        }
    }

    /**
     * Add all common(core) columns to the handler
     * 
     * @param params               {@link ReportSettingsParameters} object with user
     *                             specified settings
     * @param handler              {@link AssetDetailsAnalyticsHandler} used to add
     *                             the columns
     * @param isSingleCountryModel {@code true} if the risk model is single country,
     *                             {@code false} otherwise
     */
    protected void addCommonColumns(final ReportSettingsParameters params, final AssetDetailsAnalyticsHandler handler,
            boolean isSingleCountryModel) {
        // This first block is shared by all eight column sets. Its optional columns depend on
        // which attribute names are set in params.
        final String riskModelID = params.getRiskModelName();
        final String portfolioID = params.getPortfolioName();

        // Symbol is included only when an asset identifier attribute is configured. Its value is
        // read as a string attribute of that name.
        if (params.getAssetIdentifier() != null) {
            handler.addColumn("Symbol", assetBuilder.getAssetStringAttribute(params.getAssetIdentifier()));
        }

        // Description is always present and is read from the fixed market.description attribute.
        handler.addColumn("Description", assetBuilder.getAssetStringAttribute("market.description"));

        if (params.getAlphaAttributeName() != null) {
            handler.addColumn("Alpha", assetBuilder.getAssetAttribute(params.getAlphaAttributeName()));
        }

        // Historical beta uses a risk model name looked up for the report's model. The lookup goes
        // through the handler's data controller, not the builder's.
        final String riskModelNameForHistoricalBeta = RiskModelUtils
                .getDefaultHistoricalBeta(handler.getDataController(), riskModelID);
        handler.addColumn("Historical Beta", assetBuilder.getHistoricalBeta(riskModelNameForHistoricalBeta));

        if (params.getPriceAttributeName() != null) {
            // Price is added only when a price attribute is set, and the builder returns it in the
            // base currency.
            handler.addColumn("Price", assetBuilder.getAssetAttributeAsBaseCurrency(params.getPriceAttributeName()));
        }

        handler.addColumn("MCTR", assetBuilder.getMctr(riskModelID, portfolioID));
        handler.addColumn("Implied Alpha", assetBuilder.getPortfolioImpliedAlphas(riskModelID, portfolioID));
        handler.addColumn("Net Name Count", assetBuilder.getNetNameCount(portfolioID));

        // Risk attributes are keyed by the risk model ID plus a suffix. A model ID of M gives the
        // attributes M.Total Risk and M.Specific Risk.
        handler.addColumn("Total Risk (%)", assetBuilder.getAssetAttribute(riskModelID + ".Total Risk"));
        handler.addColumn("Specific Risk (%)", assetBuilder.getAssetAttribute(riskModelID + ".Specific Risk"));

        handler.addColumn("MCFR", assetBuilder.getMcfr(riskModelID, portfolioID));
        handler.addColumn("% of Factor Risk", assetBuilder.getPercentFactorRisk(riskModelID, portfolioID));
        handler.addColumn("MCSR", assetBuilder.getMcsr(riskModelID, portfolioID));
        handler.addColumn("% of Specific Risk", assetBuilder.getPercentSpecificRisk(riskModelID, portfolioID));

        final boolean hasBenchmark = params.getBenchmarkName() != null;
        // Calling equals on the literal keeps this false for a null name. A benchmark named Cash
        // gets no Predicted Beta.
        final boolean isCashBenchmark = "Cash".equals(params.getBenchmarkName());

        if (hasBenchmark && !isCashBenchmark) {
            final String benchmarkID = params.getBenchmarkName();
            handler.addColumn("Predicted Beta", assetBuilder.getPredictedBeta(riskModelID, benchmarkID));
        }

        // Country and Currency are added only for multi-country models. Single-country reports
        // omit both.
        if (!isSingleCountryModel) {
            handler.addColumn("Country", assetBuilder.getAssetStringAttribute("market.Country"));
            handler.addColumn("Currency", assetBuilder.getAssetStringAttribute("market.Currency"));
        }
    }
}
