/*
 * Builds the value calculator for one composite attribute from the unit, scale value and
 * adjustment kind read from an input chunk. The unit selects one of three helper methods, and the
 * adjustment selects the algorithm within that helper. The price attribute, target currency and
 * exchange rates held by the factory are passed only to the share-based algorithms. When a unit
 * and adjustment pair yields no algorithm, the factory throws an import exception that names the
 * attribute and its line.
 */
package com.teltavo.datapump.importer.flatfile.command.transformer.calculator;

import com.teltavo.datapump.importer.flatfile.command.transformer.calculator.algorithm.CurrencyScaleByAlgorithm;
import com.teltavo.datapump.importer.flatfile.command.transformer.calculator.algorithm.DefaultSumToAlgorithm;
import com.teltavo.datapump.importer.flatfile.command.transformer.calculator.algorithm.ICompositeAssetValueCalculationAlgorithm;
import com.teltavo.datapump.importer.flatfile.command.transformer.calculator.algorithm.PercentScaleByAlgorithm;
import com.teltavo.datapump.importer.flatfile.command.transformer.calculator.algorithm.SharesScaleByAlgorithm;
import com.teltavo.datapump.importer.flatfile.command.transformer.calculator.algorithm.SharesSumToAlgorithm;
import com.teltavo.datapump.importer.flatfile.exception.ImportFlatFileException;
import com.teltavo.datapump.importer.flatfile.file.IMultiCompositeAssetChunk;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.currency.CurrencyValue;

/**
 * Creates instances of {@link CompositeAssetValueCalculator} for given type of unit and adjustment for composite asset.
 * It makes possible to calculate values for all given calculated attributes.
 */
public class CompositeAssetValueCalculatorFactory {

    /**
     * Per-asset prices that the share algorithms use to turn share counts into money; every
     * calculator this factory creates shares them.
     */
    private final Attribute<CurrencyValue> price;
    private final Currency currency;
    private final CurrencyAttribute exchangeRates;

    public CompositeAssetValueCalculatorFactory(final Attribute<CurrencyValue> price, Currency currency, CurrencyAttribute exchangeRates) {
        this.price = price;
        this.currency = currency;
        this.exchangeRates = exchangeRates;
    }

    /**
     * Creates Calculator based on values from MultiCompositeAssetChunk.
     *
     * @param csv information about types of units, adjustments and composite name from input file
     * @return Calculator for given parameters
     */
    public CompositeAssetValueCalculator createAssetValueCalculator(IMultiCompositeAssetChunk csv) {
        // assetUnit and adjustmentType are dereferenced with equals, so a null from the chunk
        // fails with a NullPointerException before the invalid-values check below.
        CompositeAssetUnitType assetUnit = csv.getCompositionAttributeUnit();
        Double scaleValue = csv.getCompositeAssetScaleValue();
        CompositeAssetAdjustmentType adjustmentType = csv.getCompositeAssetAdjustmentType();
        // Stays null when no branch matches, and the null check below turns that into the reported
        // error.
        ICompositeAssetValueCalculationAlgorithm algorithm = null;
        if (assetUnit.equals(CompositeAssetUnitType.PERCENT)) {
            algorithm = getAlgorithmForPercent(scaleValue, adjustmentType);
        } else if (assetUnit.equals(CompositeAssetUnitType.CURRENCY)) {
            algorithm = getAlgorithmForCurrency(scaleValue, adjustmentType);
        } else if (assetUnit.equals(CompositeAssetUnitType.SHARES)) {
            algorithm = getAlgorithmForShares(scaleValue, adjustmentType);
        }

        if (algorithm == null) {
            throw new ImportFlatFileException("Attribute named " + csv.getCompositionAttributeName() + " in line " + csv.getChunkLineNumber() +
                    " contains invalid values: assetUnit:" + assetUnit + " adjustmentType:" + adjustmentType);
        }
        return new CompositeAssetValueCalculator(algorithm);
    }

    /**
     * For SHARES, both adjustments convert each asset's price into the target currency, e.g. 10
     * shares at a converted price of 5 with SCALE_BY 2 gives 100.
     */
    private ICompositeAssetValueCalculationAlgorithm getAlgorithmForShares(Double scaleValue, CompositeAssetAdjustmentType adjustmentType) {
        if (adjustmentType.equals(CompositeAssetAdjustmentType.SCALE_BY)) {
            return new SharesScaleByAlgorithm(scaleValue, price, currency, exchangeRates);
        } else if (adjustmentType.equals(CompositeAssetAdjustmentType.SUM_TO)) {
            return new SharesSumToAlgorithm(scaleValue, price, currency, exchangeRates);
        }
        return null;
    }

    private ICompositeAssetValueCalculationAlgorithm getAlgorithmForCurrency(Double scaleValue, CompositeAssetAdjustmentType adjustmentType) {
        if (adjustmentType.equals(CompositeAssetAdjustmentType.SCALE_BY)) {
            return new CurrencyScaleByAlgorithm(scaleValue);
        } else if (adjustmentType.equals(CompositeAssetAdjustmentType.SUM_TO)) {
            // CURRENCY and PERCENT both use the plain SUM_TO algorithm, which scales each value by
            // scaleValue divided by the total. For example, values 30 and 70 with scale 200 become
            // 60 and 140. The percent SCALE_BY division by 100 is not needed here because the
            // ratio cancels it.
            return new DefaultSumToAlgorithm(scaleValue);
        }
        return null;
    }

    private ICompositeAssetValueCalculationAlgorithm getAlgorithmForPercent(Double scaleValue, CompositeAssetAdjustmentType adjustmentType) {
        if (adjustmentType.equals(CompositeAssetAdjustmentType.SCALE_BY)) {
            // PERCENT SCALE_BY divides by 100, so a value of 25 with scale 400 gives 100.
            return new PercentScaleByAlgorithm(scaleValue);
        } else if (adjustmentType.equals(CompositeAssetAdjustmentType.SUM_TO)) {
            return new DefaultSumToAlgorithm(scaleValue);
        }
        return null;
    }
}
