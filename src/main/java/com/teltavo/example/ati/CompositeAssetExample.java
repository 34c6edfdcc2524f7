package com.teltavo.example.ati;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.asset.CompositeAssetConstituentsResolver;
import com.teltavo.ati.analytics.asset.DoubleAttributeLookup;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.CompositeAsset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.CurrencyValue;

import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Demonstrates how CompositeAssets are represented in ATI. These are defined as Assets which in turn represent the aggregate
 * entity in the FRM.
 */
public class CompositeAssetExample {

    private static final LocalDate DATE = SampleDataController.DATE;

    public static void main(String[] args) {

        IDataController data = SampleDataController.getInstance();
        Set<Asset> assets = data.getAssetSet();

        /*
         * Definitions of context, base currency, prices, fx rates, etc.
         */
        AnalyticsContext context = new AnalyticsContext(data, SampleDataController.DATE, "USD",
                "price", "exchangeRates", "desc");

        EvaluationContext evalContext = new EvaluationContext(context);
        /*
         * Render the benchmark as a lookup for reference.
         */
        String bmID = "DowAndSPDR_ETFsBenchmark";
        AssetDoubleAnalytic compositeBM = new DoubleAttributeLookup(bmID);
        // The value type of a plain attribute lookup is not fixed here, so the result is kept as
        // Map<Asset, ?> and printed through toString.
        Map<Asset, ?> benchmark = evalContext.evaluate(compositeBM, assets);
        printComponents(benchmark, "\n " + bmID + " components ");
        System.out.println();

        Asset dowETF = data.getAsset("DIA");
        printComposition(data, dowETF);
        Asset spdrETF = data.getAsset("S&P5");
        printComposition(data, spdrETF);

        System.out.println();
        System.out.println(" " + bmID + " resolved composites ");
        /*
         * Represent the Benchmark with all it's component Assets.
         */
        AssetDoubleAnalytic compResolver = new CompositeAssetConstituentsResolver(compositeBM);
        // This is evaluated over the same asset set as the plain lookup above, so the two
        // printouts describe the same benchmark, before and after composites are resolved.
        Map<Asset, Double> constituents = evalContext.evaluate(compResolver, assets);
        printComponents(constituents);

    }

    /**
     * Print all component Assets (expands composite Assets if present).
     *
     * @param vector analytic output
     * @param label label before components
     */
    private static void printComponents(Map<Asset, ?> vector, String label) {
        int i = 0;
        System.out.print(label + " : [ ");
        for (Map.Entry<Asset, ?> entry : vector.entrySet()) {
            System.out.print((entry.getValue() + " x " + entry.getKey().getSymbol()));
            // The pre-increment counts the entry just printed, so only the last entry (i == size)
            // closes the list with "]". Every earlier entry is followed by ", ".
            System.out.print(++i < vector.size() ? ", " : "]");
        }
    }

    /**
     * Print all component Assets (expands composite Assets if present).
     *
     * @param values analytic output
     */
    private static void printComponents(Map<Asset, Double> values) {
        for (Map.Entry<Asset, Double> entry : values.entrySet()) {
            System.out.println(" " + entry.getKey().getSymbol() + " = " + entry.getValue());
        }
    }

    /**
     * Prints the constituents and weights of the given composite Asset.
     *
     * @param data IDataController holding the composition attribute
     * @param composite Asset to show composition details.
     */
    private static void printComposition(IDataController data, Asset composite) {
        // This only reports the type; it does not guard the cast below.
        System.out.println("\n Asset " + composite.getSymbol() + " is composite? " + (composite instanceof CompositeAsset));

        // Precondition: the asset must be a CompositeAsset, because this cast runs whatever the
        // check on the line above printed. Its composition attribute is read at DATE.
        Attribute<?> attribute = data.getAttribute(((CompositeAsset)composite).getCompositionAttributeName(), DATE);
        for (Asset asset : attribute.getAssets()) {
            Object valueObj = attribute.get(asset);
            // Note:  attribute value could be a CurrencyValue depending on the scenario
            Object value = valueObj instanceof CurrencyValue ? ((CurrencyValue)valueObj).getValue() : valueObj;
            System.out.println(" Constituent[" + asset.getSymbol() + "] weight = " + value);
        }
    }

}
