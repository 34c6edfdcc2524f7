/*
 * Turns one comma-separated market data file into the content of a new InMemoryDataController, in
 * two passes. The constructor passes each data row to readRow, which sorts the value by record
 * type into the loader's maps and tables, keyed by name and date. Then save writes everything
 * collected to the controller. getAsset and getCurrency create each asset and currency once per
 * id, so all rows naming the same id share one object. The risk model parts are joined only in
 * save, which builds one factor risk model and one common factors classification scheme for each
 * date that has exposures.
 */
package com.teltavo.datacontroller;

import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.model.UnitType;
import com.teltavo.model.account.ShareBasedPortfolio;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.currency.CurrencyFactory;
import com.teltavo.model.currency.CurrencyValue;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.teltavo.utils.AbstractParsedFile;
import com.teltavo.utils.ParsedFile;
import com.teltavo.utils.ParsedFileParameters;
import com.teltavo.utils.ParserException;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.apache.commons.math.linear.RealMatrix;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Loads one flat file of market data into an {@link InMemoryDataController}.
 * <p>
 * The file is comma separated; lines starting with '#' are comments and the first other line is
 * the column header <code>Type,Date,Name,Id,Value,Currency</code>. Each further line holds one
 * value, of the kind its type names:
 * <ul>
 * <li>PRICE: the price of asset Id in attribute Name, Value in Currency</li>
 * <li>TEXT: the text Value of asset Id in attribute Name (e.g. asset descriptions)</li>
 * <li>RATE: the exchange rate Value of currency Id in the currency attribute Name</li>
 * <li>HOLDING: Value shares of asset Id in the share portfolio Name</li>
 * <li>EXPOSURE: the exposure Value of asset Id to the factor Name</li>
 * <li>SPECIFIC_RISK: the specific risk Value of asset Id</li>
 * <li>COVARIANCE: the covariance Value of the factors Name and Id</li>
 * </ul>
 * The exposures, specific risks and covariances of a date make the factor risk model of that date,
 * named by the risk model id and in the base currency of the parameters, with its
 * "&lt;id&gt;.Common Factors" classification scheme. The dates of the models are the trading days of
 * the model.
 */
public class SingleFileDataLoader {
    private static final Logger LOG = Logger.getLogger(SingleFileDataLoader.class);

    /**
     * Record types are compared exactly with the trimmed first column; any other value makes
     * readRow fail the whole load.
     */
    private static final String PRICE = "PRICE";
    private static final String TEXT = "TEXT";
    private static final String RATE = "RATE";
    private static final String HOLDING = "HOLDING";
    private static final String EXPOSURE = "EXPOSURE";
    private static final String SPECIFIC_RISK = "SPECIFIC_RISK";
    private static final String COVARIANCE = "COVARIANCE";

    /**
     * Column positions; when a row is shorter than a position, field reads that column as null.
     */
    private static final int TYPE_COL = 0;
    private static final int DATE_COL = 1;
    private static final int NAME_COL = 2;
    private static final int ID_COL = 3;
    private static final int VALUE_COL = 4;
    private static final int CURRENCY_COL = 5;

    /**
     * Suffixes added to the risk model id to name each date's classification scheme and specific
     * risk attribute.
     */
    private static final String COMMON_FACTORS = ".Common Factors";
    private static final String SPECIFIC_RISK_NAME = ".Specific Risk";

    private final SingleFlatFileImportParameters params;
    private final InMemoryDataController dataController = new InMemoryDataController();

    /**
     * Caches by id, so each asset or currency is built once; save writes their values as the asset
     * and currency sets.
     */
    private final Map<String, Asset> assets = Maps.newHashMap();
    private final Map<String, Currency> currencies = Maps.newHashMap();
    /**
     * Attributes from TEXT and PRICE rows, one for each attribute name and date.
     */
    private final Table<String, LocalDate, Attribute<?>> attributes = HashBasedTable.create();
    /**
     * Exchange rates from RATE rows, keyed by currency attribute name and date; if a currency
     * repeats within one cell, its last rate is kept.
     */
    private final Table<String, LocalDate, Map<Currency, Double>> rates = HashBasedTable.create();
    private final Table<String, LocalDate, ShareBasedPortfolio> portfolios = HashBasedTable.create();
    /**
     * Sorted by date, so save builds the risk models in date order. Each inner map is a linked
     * map, so factors keep the order of their first EXPOSURE row, and that order fixes their rows
     * and columns in the covariance matrix.
     */
    private final SortedMap<LocalDate, Map<String, Attribute<Double>>> exposures = Maps.newTreeMap();
    private final Map<LocalDate, Attribute<Double>> specificRisks = Maps.newHashMap();
    /**
     * Covariances for each date, stored under both factor orders so either lookup order finds the
     * value.
     */
    private final Map<LocalDate, Table<String, String, Double>> covariances = Maps.newHashMap();

    /**
     * Reads the file named by the parameters; the data controller holds its content afterwards.
     *
     * @throws IOException if the file cannot be read or a line cannot be understood
     */
    public SingleFileDataLoader(SingleFlatFileImportParameters params) throws IOException {
        this.params = params;
        // The file name is resolved against the base path from the parameters.
        File file = new File(params.getBasepath(), params.getSingleFileName());
        ParsedFileParameters pfp = new ParsedFileParameters();
        // One header row is skipped, so data row 0 is the first line after the header.
        pfp.setHeaderRowsQty(1);
        ParsedFile pf = ParsedFile.getInstance(file, pfp);

        try {
            for (int i = 0; i < pf.getNumDataRows(); i++) {
                // The original line number is passed along so that parse errors name the line in
                // the file, not the data row index.
                readRow(pf.getDataRow(i), pf.getDataRowOriginalLineNumber(i), file.getName());
            }
        } catch (ParserException e) {
            // Parse errors are wrapped so callers handle only IOException; the message already
            // names the line and the file.
            throw new IOException(e.getMessage(), e);
        }
        // save runs only after every row is read, because a date's risk model needs its exposures,
        // specific risks and covariances from anywhere in the file.
        save();
        LOG.info("Loaded " + file + ": " + assets.size() + " assets, " + exposures.size() + " dates of risk model "
                + params.getRiskModelId() + ".");
    }

    /**
     * Returns the controller that was filled during construction.
     */
    public IDataController getDataController() {
        return dataController;
    }

    /**
     * Adds one row's value to the store for its record type, creating that store the first time
     * its name and date appear. Later rows with the same keys add to it or overwrite an existing
     * entry.
     */
    private void readRow(String[] row, int line, String filename) throws ParserException {
        String type = field(row, TYPE_COL);
        // The date is parsed before the type is checked, so a row with a bad date fails on the
        // date whatever its type.
        LocalDate date = AbstractParsedFile.getValueAsLocalDate(field(row, DATE_COL), false, DATE_COL, line, filename);
        String name = field(row, NAME_COL);
        String id = field(row, ID_COL);
        String value = field(row, VALUE_COL);

        // TEXT is handled first and returns early, because its value stays a string and must not
        // go through the number parsing below.
        if (TEXT.equals(type)) {
            Attribute<String> attribute = Attribute.cast(attributes.get(name, date), String.class);
            if (attribute == null) {
                attribute = Attribute.getStringInstance(name, name, date, UnitType.TEXT);
                attributes.put(name, date, attribute);
            }
            attribute.put(getAsset(id), value);
            return;
        }

        // Every other type needs a number; defaultString turns a missing value into the empty
        // string rather than passing null to the parser.
        double number = AbstractParsedFile.getValueAsDouble(StringUtils.defaultString(value), false, VALUE_COL, line, filename);
        if (PRICE.equals(type)) {
            Attribute<CurrencyValue> attribute = Attribute.cast(attributes.get(name, date), CurrencyValue.class);
            if (attribute == null) {
                attribute = Attribute.getCurrencyValueInstance(name, name, date, UnitType.PRICE);
                attributes.put(name, date, attribute);
            }
            // The currency column is read only for prices; the other types ignore it.
            attribute.put(getAsset(id), new CurrencyValue(getCurrency(field(row, CURRENCY_COL)), number));
        } else if (RATE.equals(type)) {
            Map<Currency, Double> rateMap = rates.get(name, date);
            if (rateMap == null) {
                rateMap = Maps.newHashMap();
                rates.put(name, date, rateMap);
            }
            rateMap.put(getCurrency(id), number);
        } else if (HOLDING.equals(type)) {
            ShareBasedPortfolio portfolio = portfolios.get(name, date);
            if (portfolio == null) {
                portfolio = new ShareBasedPortfolio(name, name, date, null);
                portfolios.put(name, date, portfolio);
            }
            portfolio.addAsset(getAsset(id), number);
        } else if (EXPOSURE.equals(type)) {
            // Exposures are grouped by date, then by factor name, with one attribute per factor
            // holding each asset's exposure.
            Map<String, Attribute<Double>> factors = exposures.get(date);
            if (factors == null) {
                factors = Maps.newLinkedHashMap();
                exposures.put(date, factors);
            }
            Attribute<Double> factor = factors.get(name);
            if (factor == null) {
                factor = Attribute.getDoubleInstance(name, name, date, UnitType.NUMBER);
                factors.put(name, factor);
            }
            factor.put(getAsset(id), number);
        } else if (SPECIFIC_RISK.equals(type)) {
            Attribute<Double> specificRisk = specificRisks.get(date);
            if (specificRisk == null) {
                // All specific risks of a date go into one attribute named after the model id; for
                // example, model id XYZ gives "XYZ.Specific Risk".
                String specificRiskName = params.getRiskModelId() + SPECIFIC_RISK_NAME;
                specificRisk = Attribute.getDoubleInstance(specificRiskName, specificRiskName, date, UnitType.NUMBER);
                specificRisks.put(date, specificRisk);
            }
            specificRisk.put(getAsset(id), number);
        } else if (COVARIANCE.equals(type)) {
            Table<String, String, Double> covariance = covariances.get(date);
            if (covariance == null) {
                covariance = HashBasedTable.create();
                covariances.put(date, covariance);
            }
            // The value is written under both orders, so a row for A,B also answers a lookup of
            // B,A. A later row for either order replaces both entries.
            covariance.put(name, id, number);
            covariance.put(id, name, number);
        } else {
            // Any other type, including a missing type (null), stops the load.
            throw new ParserException("Unknown record type '" + type + "' in line " + line + " of " + filename + ".");
        }
    }

    private void save() {
        // The base currency enters the currency cache here, before the currency set is saved
        // below, so it is saved even when no row names it.
        Currency baseCurrency = getCurrency(params.getBaseCurrency());
        dataController.saveAssetSet(Sets.newHashSet(assets.values()));
        dataController.saveCurrencySet(Sets.newHashSet(currencies.values()));
        for (Attribute<?> attribute : attributes.values()) {
            dataController.saveAttribute(attribute);
        }
        // Each cell becomes one currency attribute: the row key is its name, the column key its
        // date, and the value its rates.
        for (Table.Cell<String, LocalDate, Map<Currency, Double>> cell : rates.cellSet()) {
            dataController.saveCurrencyAttribute(new CurrencyAttribute(cell.getRowKey(), cell.getValue(), cell.getColumnKey()));
        }
        for (ShareBasedPortfolio portfolio : portfolios.values()) {
            dataController.savePortfolio(portfolio);
        }

        String modelId = params.getRiskModelId();
        // Risk models exist only for dates with at least one EXPOSURE row. Specific risks or
        // covariances on other dates are not saved.
        for (Map.Entry<LocalDate, Map<String, Attribute<Double>>> entry : exposures.entrySet()) {
            LocalDate date = entry.getKey();
            // Both lists come from the same linked map, so index i names the same factor in each
            // list and in the matrix.
            List<Attribute<Double>> factors = Lists.newArrayList(entry.getValue().values());
            List<String> factorNames = Lists.newArrayList(entry.getValue().keySet());

            // Square matrix with one row and column per factor. For example, factors A and B with
            // only a COVARIANCE row A,B = 0.02 give [[0, 0.02], [0.02, 0]]. Missing pairs,
            // including the variances, are 0.0.
            RealMatrix covMatrix = new Array2DRowRealMatrix(factors.size(), factors.size());
            Table<String, String, Double> covariance = covariances.get(date);
            for (int i = 0; i < factorNames.size(); i++) {
                for (int j = 0; j < factorNames.size(); j++) {
                    Double value = covariance == null ? null : covariance.get(factorNames.get(i), factorNames.get(j));
                    covMatrix.setEntry(i, j, value == null ? 0.0 : value.doubleValue());
                }
            }
            // specificRisks.get(date) is null when the date had no SPECIFIC_RISK row.
            dataController.saveFactorRiskModel(new FactorRiskModel(modelId, modelId, date, specificRisks.get(date), factors,
                    covMatrix, baseCurrency, null), EncryptionType.NONE);

            // Each factor becomes a child node of the root with weight 1.0, in factor order.
            Map<ClassificationNode, Double> factorNodes = Maps.newLinkedHashMap();
            for (String factorName : factorNames) {
                factorNodes.put(new ClassificationNode(factorName, factorName, null), 1.0);
            }
            ClassificationNode root = new ClassificationNode("Common Factors Root", "Root node for common factors scheme",
                    null, factorNodes);
            // For example, model id XYZ gives the scheme name "XYZ.Common Factors".
            String schemeName = modelId + COMMON_FACTORS;
            dataController.saveClassificationScheme(new ClassificationScheme(schemeName, schemeName, date, root,
                    Lists.newArrayList("Factors"), null));
        }
    }

    /**
     * Returns the single asset for this id, creating a simple asset the first time the id is seen.
     */
    private Asset getAsset(String id) {
        Asset asset = assets.get(id);
        if (asset == null) {
            asset = AssetFactory.getSimpleAsset(id);
            assets.put(id, asset);
        }
        return asset;
    }

    /**
     * Returns the single currency for this code, keyed by the code exactly as written in the file
     * or parameters.
     */
    private Currency getCurrency(String isoCode) {
        Currency currency = currencies.get(isoCode);
        if (currency == null) {
            currency = CurrencyFactory.getCurrency(isoCode, null);
            currencies.put(isoCode, currency);
        }
        return currency;
    }

    /**
     * The trimmed field, or null when the row has no such field or it is empty.
     */
    private static String field(String[] row, int col) {
        // The length check guards short rows, such as a row that ends before the currency column.
        return col < row.length ? StringUtils.trimToNull(row[col]) : null;
    }
}
