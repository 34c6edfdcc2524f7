/*
 * Each test starts from a freshly reset schema and DAOs built by the injector. storeModel then
 * writes one model over two dates: three assets, two factors, exposures, specific risk, factor
 * covariances and one specific covariance per date. The tests read this fixture back, change rows
 * under existing keys, attach a tag to the model, or take the model apart. Every value on D2 is
 * its D1 value shifted by 10, so each read shows which date it came from. setUp, storeModel and
 * the tests share the DAO fields.
 */
package com.teltavo.dataaccess.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.ImmutableList;
import com.google.inject.Injector;
import com.teltavo.dataaccess.dto.AssetDTO;
import com.teltavo.dataaccess.dto.CurrencyDTO;
import com.teltavo.dataaccess.dto.DataAssetColumnDTO;
import com.teltavo.dataaccess.dto.DataAssetDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.DataFactorColumnDTO;
import com.teltavo.dataaccess.dto.DataFactorDTO;
import com.teltavo.dataaccess.dto.DataTableDirectoryDTO;
import com.teltavo.dataaccess.dto.FactorDTO;
import com.teltavo.dataaccess.dto.FactorOccurrenceDTO;
import com.teltavo.dataaccess.dto.ModelDirectoryDTO;
import com.teltavo.dataaccess.dto.ModelOccurrenceDTO;
import com.teltavo.dataaccess.dto.ModelSpecificCovarianceDTO;
import com.teltavo.dataaccess.dto.ModelTagDTO;
import com.teltavo.dataaccess.dto.TagDTO;
import com.teltavo.dataaccess.key.FactorOccurrenceKey;
import com.teltavo.dataaccess.key.ModelOccurrenceKey;
import com.teltavo.dataaccess.key.ModelTagKey;
import com.teltavo.dataaccess.table.ModelSpecificCovarianceDataTableConfiguration;
import com.teltavo.db.commons.type.DataTableType;
import com.teltavo.testutil.TestDatabase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;

/**
 * A factor risk model stored through the DAOs as FactorRiskModelExample and FactorRiskModelManager
 * store it (model, dates, assets, exposures, factor covariances, specific covariances) and read back.
 */
public class FactorRiskModelDAOTest {

    /**
     * The model name prefixes every column display name below and is part of every data table
     * display name built in createTable.
     */
    private static final String MODEL = "axus_test";
    private static final LocalDate D1 = new LocalDate(2012, 1, 2);
    private static final LocalDate D2 = new LocalDate(2012, 1, 3);
    private static final String[] SYMBOLS = {"AX1", "AX2", "AX3"};
    private static final String SPECIFIC_RISK = MODEL + ".Specific Risk";
    private static final String SIZE = MODEL + ".exposure.Size";
    private static final String VALUE = MODEL + ".exposure.Value";
    /**
     * The covariance columns are named after the exposure columns plus ".cov", so SIZE_COV is
     * "axus_test.exposure.Size.cov".
     */
    private static final String SIZE_COV = SIZE + ".cov";
    private static final String VALUE_COV = VALUE + ".cov";

    /**
     * Kept so storeModel, the helpers and single tests can take DAOs that have no field of their
     * own.
     */
    private Injector injector;
    private ModelDirectoryDAO modelDirDAO;
    private ModelOccurrenceDAO modelOccurDAO;
    private FactorDAO factorDAO;
    private FactorOccurrenceDAO factorOccurDAO;
    private DataAssetColumnDAO dataAssetColumnDAO;
    private DataFactorDAO dataFactorDAO;
    private DataFactorColumnDAO dataFactorColumnDAO;
    private ModelSpecificCovarianceDAO specificCovDAO;

    @Before
    public void setUp() throws Exception {
        // Resetting before every test keeps the counts asserted below limited to this fixture's
        // rows, such as 2 occurrences or 6 specific risk values.
        TestDatabase.resetSchema();
        injector = TestDatabase.daoInjector();
        modelDirDAO = injector.getInstance(ModelDirectoryDAO.class);
        modelOccurDAO = injector.getInstance(ModelOccurrenceDAO.class);
        factorDAO = injector.getInstance(FactorDAO.class);
        factorOccurDAO = injector.getInstance(FactorOccurrenceDAO.class);
        dataAssetColumnDAO = injector.getInstance(DataAssetColumnDAO.class);
        dataFactorDAO = injector.getInstance(DataFactorDAO.class);
        dataFactorColumnDAO = injector.getInstance(DataFactorColumnDAO.class);
        specificCovDAO = injector.getInstance(ModelSpecificCovarianceDAO.class);
        // Runs after every field is set, since storeModel writes through these DAOs.
        storeModel();
    }

    /** The model on two dates, stored in the order the example and the manager use. */
    private void storeModel() throws SQLException {
        CurrencyDTO usd = new CurrencyDTO();
        usd.setIsoCode("USD");
        // USD is stored first because each occurrence below names it as its base currency.
        injector.getInstance(CurrencyDAO.class).saveOrUpdate(usd);

        ModelDirectoryDTO model = new ModelDirectoryDTO();
        model.setName(MODEL);
        model.setDescription("Sample US");
        modelDirDAO.saveOrUpdate(model);
        assertNotNull(model.getModelId());

        List<AssetDTO> assets = new ArrayList<>();
        for (String symbol : SYMBOLS) {
            AssetDTO asset = new AssetDTO();
            asset.setPrimarySymbol(symbol);
            asset.setAssetType("SIMPLE");
            asset.setStartDate(D1);
            assets.add(asset);
        }
        injector.getInstance(AssetDAO.class).insertBatch(assets);

        // Each call returns the display name it built, prefix + MODEL + "_1", and the columns
        // below attach to that name.
        String assetTable = createTable(DataTableType.MODEL_ASSET);
        createColumn(assetTable, SPECIFIC_RISK);
        createColumn(assetTable, SIZE);
        createColumn(assetTable, VALUE);
        String factorTable = createTable(DataTableType.MODEL_FACTOR);
        createColumn(factorTable, SIZE_COV);
        createColumn(factorTable, VALUE_COV);
        // No columns are created for this table; its rows are built from the two symbols, the date
        // and the covariance of a ModelSpecificCovarianceDTO.
        String specificCovTable = createTable(DataTableType.MODEL_SPECIFIC_COVARIANCE);

        // the model directory row names the specific risk column once that exists
        model.setColumnDisplayName(SPECIFIC_RISK);
        modelDirDAO.saveOrUpdate(model);

        List<FactorDTO> factors = new ArrayList<>();
        factors.add(factor(SIZE_COV, SIZE));
        factors.add(factor(VALUE_COV, VALUE));
        // The factors are stored after their exposure columns exist, since each one names its
        // exposure column.
        factorDAO.insertBatch(factors);

        for (LocalDate date : new LocalDate[] {D1, D2}) {
            // Shift 0 on D1 and 10 on D2, so AX2 has size 2.0 on D1 and 12.0 on D2.
            double shift = date.equals(D1) ? 0.0 : 10.0;
            ModelOccurrenceDTO occurrence = new ModelOccurrenceDTO();
            occurrence.setModelName(MODEL);
            occurrence.setDate(date);
            occurrence.setBaseCurrency("USD");
            occurrence.setHasExposures(true);
            occurrence.setHasReturns(true);
            occurrence.setHasRisk(true);
            modelOccurDAO.saveOrUpdate(occurrence);

            // Creates the three symbols' rows for the date in the asset table; each updateBatch
            // then fills one column for those symbols.
            injector.getInstance(DataAssetDAO.class).insertBatch(assetTable, SYMBOLS, date);
            dataAssetColumnDAO.updateBatch(SPECIFIC_RISK, date, SYMBOLS, new Double[] {0.1 + shift, 0.2 + shift, 0.3 + shift});
            dataAssetColumnDAO.updateBatch(SIZE, date, SYMBOLS, new Double[] {1.0 + shift, 2.0 + shift, 3.0 + shift});
            dataAssetColumnDAO.updateBatch(VALUE, date, SYMBOLS, new Double[] {-1.0 - shift, -2.0 - shift, -3.0 - shift});

            // upper triangle per factor row, as FactorRiskModelManager.saveCovariances writes it
            List<List<DataFactorColumnDTO>> rows = new ArrayList<>();
            // On D1 the Size row holds its variance 4.0 and its covariance 0.5 with Value; the
            // Value row holds only 9.0, so its Size cell stays empty.
            rows.add(ImmutableList.of(covariance(SIZE_COV, SIZE_COV, date, 4.0 + shift),
                    covariance(SIZE_COV, VALUE_COV, date, 0.5 + shift)));
            rows.add(ImmutableList.of(covariance(VALUE_COV, VALUE_COV, date, 9.0 + shift)));
            if (date.equals(D1)) {
                // the example's way: factor/date rows first, then the values
                dataFactorDAO.insertBatch(factorTable, new String[] {SIZE_COV, VALUE_COV}, date);
                for (List<DataFactorColumnDTO> row : rows) {
                    dataFactorColumnDAO.updateBatch(row);
                }
            } else {
                // A single call writes both rows here, with no insertBatch of factor rows before
                // it.
                dataFactorColumnDAO.saveOrReplaceMultipleColumnsBatch(rows);
            }

            List<FactorOccurrenceDTO> factorOccurrences = new ArrayList<>();
            factorOccurrences.add(factorOccurrence(SIZE_COV, date));
            factorOccurrences.add(factorOccurrence(VALUE_COV, date));
            factorOccurDAO.saveOrUpdateBatch(factorOccurrences);

            ModelSpecificCovarianceDTO specificCov = new ModelSpecificCovarianceDTO();
            specificCov.setTableDisplayName(specificCovTable);
            specificCov.setDate(date);
            specificCov.setPrimarySymbol1("AX1");
            specificCov.setPrimarySymbol2("AX2");
            specificCov.setCovariance(0.01 + shift);
            // One AX1/AX2 pair per date, covariance 0.01 on D1 and 10.01 on D2.
            specificCovDAO.saveOrUpdate(specificCov);
        }
    }

    /**
     * The display name starts with the prefix the type requires and ends in MODEL + "_1";
     * MODEL_FACTOR_TABLE builds the same name for the factor table.
     */
    private String createTable(DataTableType type) throws SQLException {
        DataTableDirectoryDTO table = new DataTableDirectoryDTO();
        table.setDataTableTypeName(type.name());
        table.setTableDisplayName(type.getTableNameRequiredPrefix() + MODEL + "_1");
        table.setDataTableIndexesSuffix(MODEL);
        injector.getInstance(DataTableDirectoryDAO.class).saveOrUpdate(table);
        return table.getTableDisplayName();
    }

    private void createColumn(String tableDisplayName, String columnDisplayName) throws SQLException {
        DataColumnDirectoryDTO column = new DataColumnDirectoryDTO();
        column.setDataTableDisplayName(tableDisplayName);
        column.setColumnDisplayName(columnDisplayName);
        // NUMBER is the unit type that ReferenceDataDAOTest shows mapping to DOUBLE PRECISION,
        // which suits the double values written here.
        column.setUnitTypeName("NUMBER");
        injector.getInstance(DataColumnDirectoryDAO.class).saveOrUpdate(column);
    }

    private static FactorDTO factor(String name, String exposureColumn) {
        FactorDTO factor = new FactorDTO();
        factor.setModelName(MODEL);
        factor.setName(name);
        factor.setColumnDisplayName(exposureColumn);
        return factor;
    }

    /**
     * One covariance cell: the factor names the row, the column display name names the column.
     */
    private static DataFactorColumnDTO covariance(String factor, String column, LocalDate date, double value) {
        DataFactorColumnDTO dto = new DataFactorColumnDTO();
        dto.setFactorName(factor);
        dto.setFactorColumnDisplayName(column);
        dto.setDate(date);
        dto.setVal(value);
        return dto;
    }

    private static FactorOccurrenceDTO factorOccurrence(String factor, LocalDate date) {
        FactorOccurrenceDTO dto = new FactorOccurrenceDTO();
        dto.setModelName(MODEL);
        dto.setFactorName(factor);
        dto.setDate(date);
        dto.setDataColumnIdDate(date);
        return dto;
    }

    /**
     * Keyed by primary symbol, so the reads below can pick a symbol without depending on row
     * order.
     */
    private static Map<String, Object> valuesBySymbol(List<DataAssetColumnDTO<?>> dtos) {
        Map<String, Object> values = new HashMap<>();
        for (DataAssetColumnDTO<?> dto : dtos) {
            values.put(dto.getPrimarySymbol(), dto.getValue());
        }
        return values;
    }

    @Test
    public void modelWithTwoDatesIsReadBack() throws Exception {
        ModelDirectoryDTO model = modelDirDAO.findByName(MODEL);
        assertEquals("Sample US", model.getDescription());
        // No encryption type is set in storeModel, and the stored model reads back as "None".
        assertEquals("None", model.getEncryptionTypeName());
        assertEquals(SPECIFIC_RISK, model.getColumnDisplayName());
        assertEquals(MODEL, modelDirDAO.findAllByColumnDisplayName(SPECIFIC_RISK).get(0).getName());
        // With D2 the model is found; the day after its last stored date finds none.
        assertEquals(1, modelDirDAO.findAllDynamic(null, D2, null).size());
        assertTrue(modelDirDAO.findAllDynamic(null, D2.plusDays(1), null).isEmpty());

        // Null bounds return every stored date, here D1 then D2.
        assertEquals(ImmutableList.of(D1, D2), modelOccurDAO.findDatesPresent(MODEL, null, null));
        ModelOccurrenceDTO occurrence = modelOccurDAO.findByDateDynamic(MODEL, D2, D2).get(0);
        assertEquals(D2, occurrence.getDate());
        assertEquals("USD", occurrence.getBaseCurrency());
        assertTrue(occurrence.getHasExposures() && occurrence.getHasReturns() && occurrence.getHasRisk());

        // exposures and specific risk per date
        Map<String, Object> sizes = valuesBySymbol(dataAssetColumnDAO.findAllByDate(SIZE, D2));
        assertEquals(3, sizes.size());
        // AX2 on D2 is 2.0 + 10 = 12.0; AX1 on D1 below is -1.0 - 0 = -1.0.
        assertEquals(12.0, (Double) sizes.get("AX2"), 0.0);
        assertEquals(-1.0, (Double) valuesBySymbol(dataAssetColumnDAO.findAllByDate(VALUE, D1)).get("AX1"), 0.0);
        // Three symbols over two dates give 6 specific risk values.
        assertEquals(6, dataAssetColumnDAO.findAllByDateRange(SPECIFIC_RISK, D1, D2).size());

        // factors, their exposure columns and their dates
        FactorDTO size = factorDAO.findByModelNameAndName(MODEL, SIZE_COV);
        assertEquals(SIZE, size.getColumnDisplayName());
        assertEquals(2, factorDAO.findAllByModelName(MODEL).size());
        List<FactorOccurrenceDTO> factorOccurrences = factorOccurDAO.findByModelAndDateDynamic(MODEL, D2, D2);
        assertEquals(2, factorOccurrences.size());
        // The first occurrence is expected to be the Size factor, whose exposure column is SIZE.
        assertEquals(SIZE, factorOccurrences.get(0).getFactorColumnDisplayName());
        assertEquals(D2, factorOccurrences.get(0).getDataColumnIdDate());
        assertEquals(ImmutableList.of(D1, D2), factorOccurDAO.findDatesPresent(MODEL, VALUE_COV, null, null));

        // covariances: factor rows of a covariance column, and the variances of one factor
        List<DataFactorColumnDTO> sizeColumn = dataFactorColumnDAO.findAllByDate(SIZE_COV, D1);
        // Only the Size row has a value in the Size covariance column on D1, 4.0; the Value row's
        // lower cell was never written.
        assertEquals(1, sizeColumn.size());
        assertEquals(4.0, sizeColumn.get(0).getVal(), 0.0);
        // On D2 the Value column holds one cell, in the Size row: 0.5 + 10 = 10.5.
        DataFactorColumnDTO sizeValue = dataFactorColumnDAO.findAllByDate(VALUE_COV, D2).get(0);
        assertEquals(SIZE_COV, sizeValue.getFactorName());
        assertEquals(10.5, sizeValue.getVal(), 0.0);
        // Null bounds cover both dates, one Value variance each (9.0 and 19.0).
        assertEquals(2, dataFactorColumnDAO.findFactorVariancesByDateRange(VALUE_COV, null, null).size());
        // One factor row per factor on D1, so 2.
        List<DataFactorDTO> factorRows = dataFactorDAO.findAllByDate(MODEL_FACTOR_TABLE, D1);
        assertEquals(2, factorRows.size());

        List<ModelSpecificCovarianceDTO> specificCovs =
                specificCovDAO.findAllByDate(new ModelSpecificCovarianceDataTableConfiguration(MODEL), D2);
        assertEquals(1, specificCovs.size());
        assertEquals("AX2", specificCovs.get(0).getPrimarySymbol2());
        assertEquals("SIMPLE", specificCovs.get(0).getAssetType1());
        // 0.01 + 10 = 10.01; the tolerance allows for rounding in the sum.
        assertEquals(10.01, specificCovs.get(0).getCovariance(), 1e-12);
    }

    /**
     * Same name that createTable built for the factor table, so tests can use it without keeping
     * storeModel's local value.
     */
    private static final String MODEL_FACTOR_TABLE = DataTableType.MODEL_FACTOR.getTableNameRequiredPrefix() + MODEL + "_1";

    @Test
    public void savingAnExistingKeyUpdatesAndUnknownKeysFindNothing() throws Exception {
        // Changing a flag and saving under the same key updates the row; the count of 2 shows no
        // third occurrence was added.
        ModelOccurrenceDTO occurrence = modelOccurDAO.findById(new ModelOccurrenceKey(MODEL, D1));
        occurrence.setHasRisk(false);
        modelOccurDAO.saveOrUpdate(occurrence);
        assertEquals(Boolean.FALSE, modelOccurDAO.findById(new ModelOccurrenceKey(MODEL, D1)).getHasRisk());
        assertEquals(2, modelOccurDAO.findAll().size());

        FactorOccurrenceDTO factorOccurrence = factorOccurrence(SIZE_COV, D2);
        factorOccurrence.setDataColumnIdDate(D1);
        // (SIZE_COV, D2) already exists, so this save replaces its data column date with D1.
        factorOccurDAO.saveOrUpdate(factorOccurrence);
        assertEquals(D1, factorOccurDAO.findById(new FactorOccurrenceKey(MODEL, SIZE_COV, D2)).getDataColumnIdDate());
        // The Size column on D1 is now referred to by both Size occurrences, and the first belongs
        // to MODEL.
        assertEquals(MODEL, factorOccurDAO.findByColumnDisplayNameAndDate(SIZE, D1).get(0).getModelName());

        // a covariance row saved again is replaced: columns not given are cleared
        dataFactorColumnDAO.saveOrReplaceMultipleColumns(ImmutableList.of(covariance(SIZE_COV, VALUE_COV, D1, 7.0)));
        // The Size row's Value cell on D1 now reads 7.0 instead of 0.5.
        assertEquals(7.0, dataFactorColumnDAO.findAllByFactorName(VALUE_COV, SIZE_COV).get(0).getVal(), 0.0);
        // The 4.0 variance the Size row held on D1 was not in the replacing list, so no Size cell
        // remains on that date.
        assertTrue(dataFactorColumnDAO.findAllByDate(SIZE_COV, D1).isEmpty());

        // Unknown keys give null from single-row finders and an empty list from list finders, with
        // no exception.
        assertNull(modelOccurDAO.findById(new ModelOccurrenceKey(MODEL, D2.plusDays(1))));
        assertNull(modelDirDAO.findByName("no_such_model"));
        assertNull(factorDAO.findByModelNameAndName(MODEL, "no.such.factor"));
        assertTrue(dataAssetColumnDAO.findAllByDate(SIZE, D2.plusDays(1)).isEmpty());
    }

    @Test
    public void modelTagsAreFoundByTagAndByActiveDates() throws Exception {
        TagDTO tag = new TagDTO();
        tag.setName("Custom");
        tag.setDescription("custom model");
        injector.getInstance(TagDAO.class).saveOrUpdate(tag);
        ModelTagDAO modelTagDAO = injector.getInstance(ModelTagDAO.class);
        ModelTagDTO modelTag = new ModelTagDTO();
        modelTag.setModelName(MODEL);
        modelTag.setTagName("Custom");
        modelTagDAO.saveOrUpdate(modelTag);
        // Saving the same model and tag twice leaves one link, which the delete count of 1 below
        // confirms.
        modelTagDAO.saveOrUpdate(modelTag);

        assertEquals("custom model", modelTagDAO.findAllTagsPresent(MODEL).get(0).getTagDescription());
        assertEquals("Sample US", modelTagDAO.findAllByTag("Custom").get(0).getModelDescription());
        // With D1 as both bounds the tagged model counts as active; from the day after its last
        // date, with an open end, nothing is found.
        assertEquals(1, modelTagDAO.findAllActiveByTag("Custom", D1, D1).size());
        assertTrue(modelTagDAO.findAllActiveByTag("Custom", D2.plusDays(1), null).isEmpty());

        // a key without tag name removes every tag of the model
        ModelTagKey allTags = new ModelTagKey();
        allTags.setModelName(MODEL);
        assertEquals(1, modelTagDAO.delete(allTags));
        assertTrue(modelTagDAO.findAll().isEmpty());
    }

    @Test
    public void modelAndColumnsInUseAreNotDeleted() throws Exception {
        Integer modelId = modelDirDAO.findByName(MODEL).getModelId();
        try {
            // Expected to throw because occurrences of the model still exist.
            modelDirDAO.delete(modelId);
            fail("a model with dates must not be deleted");
        } catch (SQLException expected) {
            // model_occurrence refers to it
        }
        DataColumnDirectoryDAO columnDAO = injector.getInstance(DataColumnDirectoryDAO.class);
        try {
            // The Size column is the exposure column of a stored factor, so the delete is expected
            // to throw.
            columnDAO.superDelete(columnDAO.findByColumnDisplayName(SIZE).getDataColumnId());
            fail("the exposure column of a factor must not be deleted");
        } catch (SQLException expected) {
            // factor refers to it
        }

        // the order FactorRiskModelManager.executeDelete uses for the last date
        assertEquals(2, modelOccurDAO.delete(new ModelOccurrenceKey(MODEL, null)));
        // Two factors on two dates give 4 factor occurrences.
        assertEquals(4, factorOccurDAO.deleteByModelNameAndDate(MODEL, null));
        specificCovDAO.delete(new ModelSpecificCovarianceDataTableConfiguration(MODEL));
        // Two factor rows per date over two dates give 4.
        assertEquals(4, dataFactorDAO.deleteByTableDisplayNameAndDate(MODEL_FACTOR_TABLE, D1)
                + dataFactorDAO.deleteByTableDisplayNameAndDate(MODEL_FACTOR_TABLE, D2));
        // With their occurrences gone, both factors have none left and are removed.
        assertEquals(2, factorDAO.deleteFactorsWithNoOccurrence(MODEL));
        // Only after its dependent rows are gone can the model row itself be removed.
        assertEquals(1, modelDirDAO.deleteByModelName(MODEL));
        assertTrue(modelDirDAO.findAll().isEmpty());
    }
}
