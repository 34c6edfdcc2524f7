/*
 * Seeds a database with one small factor risk model through a fixed sequence of DAO writes run
 * from main. The constructor builds a Guice injector over a PostgreSQL data source and stores one
 * DAO per table in final fields. main then uses those DAOs in order: the model directory entry,
 * the base currency and model occurrence, then assets with the model asset table, its four
 * columns, the asset/date rows and per-column values, then the same pattern for three factors
 * ending in a symmetric 3×3 covariance grid. Later steps refer to earlier ones only through ids
 * returned by saveOrUpdate or through shared strings and the single DATE, so the order of steps
 * matters. An SQLException stops the run at the failing step and is only printed.
 */
package com.teltavo.example.dataaccess;

import com.teltavo.dataaccess.dao.AssetDAO;
import com.teltavo.dataaccess.dao.CurrencyDAO;
import com.teltavo.dataaccess.dao.DataAssetColumnDAO;
import com.teltavo.dataaccess.dao.DataAssetDAO;
import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dao.DataFactorColumnDAO;
import com.teltavo.dataaccess.dao.DataFactorDAO;
import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dao.FactorDAO;
import com.teltavo.dataaccess.dao.ModelDirectoryDAO;
import com.teltavo.dataaccess.dao.ModelOccurrenceDAO;
import com.teltavo.dataaccess.dao.UserDAO;
import com.teltavo.dataaccess.dao.guicy.module.TeltavoDAOModule;
import com.teltavo.dataaccess.dto.AssetDTO;
import com.teltavo.dataaccess.dto.CurrencyDTO;
import com.teltavo.dataaccess.dto.DataAssetColumnDTO;
import com.teltavo.dataaccess.dto.DataAssetDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.DataFactorColumnDTO;
import com.teltavo.dataaccess.dto.DataFactorDTO;
import com.teltavo.dataaccess.dto.DataTableDirectoryDTO;
import com.teltavo.dataaccess.dto.FactorDTO;
import com.teltavo.dataaccess.dto.ModelDirectoryDTO;
import com.teltavo.dataaccess.dto.ModelOccurrenceDTO;
import com.teltavo.dataaccess.dto.UserDTO;
import com.teltavo.dataaccess.guicy.module.TeltavoDBModule;
import com.teltavo.db.commons.guicy.module.CommonDBModule;
import com.teltavo.db.commons.type.DataTableType;
import com.teltavo.utils.DataSourceProperties;
import com.google.common.collect.ImmutableList;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * In order to build a factor risk model this example sets up the following data in the order shown.<br>
 * 
 * model: 						TABLE->model_directory<br>
 * model asset table<br>
 * model asset table columns<br>
 * model asset data<br>
 * model factor table<br>
 * model factor table columns<br>
 * model factor data<br>
 */
public class FactorRiskModelExample {
    /**
     * Single date shared by the model occurrence, each asset's start date and every asset and
     * factor row and value, so all written data lines up on one date key.
     */
    private static final LocalDate DATE = LocalDate.parse("2012-01-01");
    /**
     * Used as the model directory name, as the suffix of both data table names, as the prefix of
     * most column and factor names, and as each factor's model name.
     */
    private static final String MODEL_NAME = "axus_test";

    /* the daos we will need */
    private final DataTableDirectoryDAO dataTableDirDAO;
    private final DataColumnDirectoryDAO dataColumnDirDAO;
    private final AssetDAO assetDAO;
    private final FactorDAO factorDAO;
    private final DataAssetDAO dataAssetDAO;
    private final DataFactorDAO dataFactorDAO;
    private final DataAssetColumnDAO dataAssetColumnDAO;
    private final DataFactorColumnDAO dataFactorColumnDAO;
    private final ModelDirectoryDAO modelDirDAO;
    private final ModelOccurrenceDAO modelOccurDAO;
    private final UserDAO userDAO;
    private final CurrencyDAO currencyDAO;

    /**
     * Resolves every DAO once, up front, so each write in main goes through the same modules and
     * the same data source settings.
     */
    public FactorRiskModelExample() {
        /* create the injector used to retrieve a dao reference */
        final DataSourceProperties dsp = new DataSourceProperties("teltavo", "teltavo", "jdbc:postgresql://localhost:5432/axiomadb_junit",
                "org.postgresql.Driver");
        // CommonDBModule is the only module given the data source properties; the other two
        // modules are added with no arguments, and all three together must be able to supply every
        // DAO requested below.
        final Injector injector = Guice.createInjector(new TeltavoDAOModule(), new CommonDBModule(dsp), new TeltavoDBModule());

        /* get a reference to the dao we will need */
        dataTableDirDAO = injector.getInstance(DataTableDirectoryDAO.class);
        dataColumnDirDAO = injector.getInstance(DataColumnDirectoryDAO.class);
        assetDAO = injector.getInstance(AssetDAO.class);
        factorDAO = injector.getInstance(FactorDAO.class);
        dataAssetDAO = injector.getInstance(DataAssetDAO.class);
        dataFactorDAO = injector.getInstance(DataFactorDAO.class);
        dataAssetColumnDAO = injector.getInstance(DataAssetColumnDAO.class);
        dataFactorColumnDAO = injector.getInstance(DataFactorColumnDAO.class);
        modelDirDAO = injector.getInstance(ModelDirectoryDAO.class);
        modelOccurDAO = injector.getInstance(ModelOccurrenceDAO.class);
        userDAO = injector.getInstance(UserDAO.class);
        currencyDAO = injector.getInstance(CurrencyDAO.class);
    }

    /**
     * Runs the steps in the order the class comment lists, with no rollback or cleanup of its own:
     * a failure part way leaves the later steps unrun.
     */
    public static void main(final String[] args) {
        System.out.println("FactorRiskModelExample");
        System.out.println("----------------------");
        final FactorRiskModelExample frm = new FactorRiskModelExample();

        try {
            // Each table display name is the type's required prefix followed by MODEL_NAME; these
            // strings are the only link between a table's directory entry, its column entries and
            // its data rows.
            final String modelAssetTableName = DataTableType.MODEL_ASSET.getTableNameRequiredPrefix() + MODEL_NAME;
            final String modelFactorTableName = DataTableType.MODEL_FACTOR.getTableNameRequiredPrefix() + MODEL_NAME;

            System.out.println("creating model in model_directory table - " + MODEL_NAME);
            final ModelDirectoryDTO modelDirDTO = new ModelDirectoryDTO();
            modelDirDTO.setName(MODEL_NAME);
            modelDirDTO.setDescription("Teltavo US");
            // The DTO returned by saveOrUpdate, not modelDirDTO, supplies the model id used by the
            // occurrence below.
            final ModelDirectoryDTO model = frm.modelDirDAO.saveOrUpdate(modelDirDTO);

            /* the model occurrence refers to a base currency */
            final CurrencyDTO currencyDTO = new CurrencyDTO();
            currencyDTO.setIsoCode("USD");
            currencyDTO.setDescription("US Dollar");
            // As with the model, the returned DTO is what provides the currency id for the
            // occurrence.
            final CurrencyDTO usd = frm.currencyDAO.saveOrUpdate(currencyDTO);
            final ModelOccurrenceDTO modelOccurDTO = new ModelOccurrenceDTO();
            modelOccurDTO.setDate(DATE);
            modelOccurDTO.setModelId(model.getModelId());
            modelOccurDTO.setBaseCurrencyId(usd.getCurrencyId());
            // The occurrence needs both the model id and the currency id, so it has to come after
            // the two saves above.
            frm.modelOccurDAO.saveOrUpdate(modelOccurDTO);

            System.out.println("*** processing ASSET related tables/data for model first");

            System.out.println("creating assets in asset table");
            // Five fixed symbols; the later loops index this list, so position i picks both the
            // symbol and the offset added to each column's base value.
            final List<String> symbols = ImmutableList.of("AX1", "AX2", "AX3", "AX4", "AX5");
            final List<AssetDTO> assetDTOs = new ArrayList<AssetDTO>(symbols.size());
            for (final String symbol : symbols) {
                final AssetDTO dto = new AssetDTO();
                dto.setPrimarySymbol(symbol);
                dto.setStartDate(DATE);
                assetDTOs.add(dto);
            }
            // All five assets go in one batch call; later rows identify these assets only by
            // primary symbol.
            frm.assetDAO.insertBatch(assetDTOs);

            /* an model asset data table represents model information at the asset level */
            System.out.println("creating model asset data table - " + modelAssetTableName);
            DataTableDirectoryDTO dataDirDTO = new DataTableDirectoryDTO();
            // The stored type name is the enum constant's name, the same constant whose prefix
            // built modelAssetTableName.
            dataDirDTO.setDataTableTypeName(DataTableType.MODEL_ASSET.name());
            dataDirDTO.setTableDisplayName(modelAssetTableName);
            frm.dataTableDirDAO.saveOrUpdate(dataDirDTO);

            // Looked up once and passed as the default-settings user to all seven column entries
            // created below.
            UserDTO user = frm.userDAO.findByUsername("teltavo");

            /* add columns to the model asset data table */
            System.out.println("creating model asset column - MODEL_NAME.Specific Risk");
            // A column entry refers to its table by display name only, so this must match the name
            // saved in the table directory just above.
            DataColumnDirectoryDTO dataColumnDirDTO = new DataColumnDirectoryDTO();
            dataColumnDirDTO.setDataTableDisplayName(modelAssetTableName);
            dataColumnDirDTO.setColumnDisplayName("MODEL_NAME.Specific Risk");
            dataColumnDirDTO.setUnitTypeName("NUMBER");
            dataColumnDirDTO.setUserDefaultSettings(user);
            frm.dataColumnDirDAO.saveOrUpdate(dataColumnDirDTO);

            System.out.println("creating model asset column - " + MODEL_NAME + ".exposure.Size");
            // A fresh DTO is built for each column; only the display name differs from the
            // previous entry.
            dataColumnDirDTO = new DataColumnDirectoryDTO();
            dataColumnDirDTO.setDataTableDisplayName(modelAssetTableName);
            dataColumnDirDTO.setColumnDisplayName(MODEL_NAME + ".exposure.Size");
            dataColumnDirDTO.setUnitTypeName("NUMBER");
            dataColumnDirDTO.setUserDefaultSettings(user);
            frm.dataColumnDirDAO.saveOrUpdate(dataColumnDirDTO);

            System.out.println("creating model asset column - " + MODEL_NAME + ".exposure.Volatility");
            dataColumnDirDTO = new DataColumnDirectoryDTO();
            dataColumnDirDTO.setDataTableDisplayName(modelAssetTableName);
            dataColumnDirDTO.setColumnDisplayName(MODEL_NAME + ".exposure.Volatility");
            dataColumnDirDTO.setUnitTypeName("NUMBER");
            dataColumnDirDTO.setUserDefaultSettings(user);
            frm.dataColumnDirDAO.saveOrUpdate(dataColumnDirDTO);

            System.out.println("creating model asset column - " + MODEL_NAME + ".exposure.Liquidity");
            dataColumnDirDTO = new DataColumnDirectoryDTO();
            dataColumnDirDTO.setDataTableDisplayName(modelAssetTableName);
            dataColumnDirDTO.setColumnDisplayName(MODEL_NAME + ".exposure.Liquidity");
            dataColumnDirDTO.setUnitTypeName("NUMBER");
            dataColumnDirDTO.setUserDefaultSettings(user);
            frm.dataColumnDirDAO.saveOrUpdate(dataColumnDirDTO);

            /* add rows to model asset data table */
            System.out.println("creating asset/date rows on model asset table");
            // One row per symbol at DATE in the model asset table; the column values written next
            // are keyed by the same symbol and date.
            List<DataAssetDTO> dataAssetDTOs = new ArrayList<DataAssetDTO>(symbols.size());
            for (final String symbol : symbols) {
                final DataAssetDTO dto = new DataAssetDTO();
                dto.setTableDisplayName(modelAssetTableName);
                dto.setPrimarySymbol(symbol);
                dto.setDate(DATE);
                dataAssetDTOs.add(dto);
            }
            frm.dataAssetDAO.insertBatch(dataAssetDTOs);

            /* add column data */
            System.out.println("creating asset/date/column values for column - MODEL_NAME.Specific Risk");
            List<DataAssetColumnDTO<Double>> dataAssetColumnDTOs = new ArrayList<DataAssetColumnDTO<Double>>(symbols.size());
            // Values are 123 plus the symbol's index, so AX1 through AX5 get 123, 124, 125, 126
            // and 127.
            for (int i = 0; i < symbols.size(); i++) {
                DataAssetColumnDTO<Double> dto = new DataAssetColumnDTO<Double>();
                // This display name has to match, text for text, the column registered earlier,
                // since it is the only thing naming the target column.
                dto.setColumnDisplayName("MODEL_NAME.Specific Risk");
                dto.setDate(DATE);
                dto.setPrimarySymbol(symbols.get(i));
                dto.setValue(123D + i);
                dataAssetColumnDTOs.add(dto);
            }
            // Written with updateBatch, one call per column, keyed by column display name, date
            // and symbol to the asset/date rows inserted above.
            frm.dataAssetColumnDAO.updateBatch(dataAssetColumnDTOs);

            System.out.println("creating asset/date/column values for column - " + MODEL_NAME + ".exposure.Size");
            dataAssetColumnDTOs = new ArrayList<DataAssetColumnDTO<Double>>(symbols.size());
            for (int i = 0; i < symbols.size(); i++) {
                DataAssetColumnDTO<Double> dto = new DataAssetColumnDTO<Double>();
                dto.setColumnDisplayName(MODEL_NAME + ".exposure.Size");
                dto.setDate(DATE);
                dto.setPrimarySymbol(symbols.get(i));
                // Base 124, so AX1 through AX5 get 124 to 128.
                dto.setValue(124D + i);
                dataAssetColumnDTOs.add(dto);
            }
            frm.dataAssetColumnDAO.updateBatch(dataAssetColumnDTOs);

            System.out.println("creating asset/date/column values for column - " + MODEL_NAME + ".exposure.Volatility");
            dataAssetColumnDTOs = new ArrayList<DataAssetColumnDTO<Double>>(symbols.size());
            for (int i = 0; i < symbols.size(); i++) {
                DataAssetColumnDTO<Double> dto = new DataAssetColumnDTO<Double>();
                dto.setColumnDisplayName(MODEL_NAME + ".exposure.Volatility");
                dto.setDate(DATE);
                dto.setPrimarySymbol(symbols.get(i));
                // Base 125, so AX1 through AX5 get 125 to 129.
                dto.setValue(125D + i);
                dataAssetColumnDTOs.add(dto);
            }
            frm.dataAssetColumnDAO.updateBatch(dataAssetColumnDTOs);

            System.out.println("creating asset/date/column values for column - " + MODEL_NAME + ".exposure.Liquidity");
            dataAssetColumnDTOs = new ArrayList<DataAssetColumnDTO<Double>>(symbols.size());
            for (int i = 0; i < symbols.size(); i++) {
                DataAssetColumnDTO<Double> dto = new DataAssetColumnDTO<Double>();
                dto.setColumnDisplayName(MODEL_NAME + ".exposure.Liquidity");
                dto.setDate(DATE);
                dto.setPrimarySymbol(symbols.get(i));
                // Base 126, so AX1 through AX5 get 126 to 130.
                dto.setValue(126D + i);
                dataAssetColumnDTOs.add(dto);
            }
            frm.dataAssetColumnDAO.updateBatch(dataAssetColumnDTOs);

            System.out.println("*** processing FACTOR related tables/data for model second");

            System.out.println("creating factors in factor table");
            // The same three names serve as factor names here and as column display names of the
            // factor table below, so every factor has a column of the same name, which the
            // covariance grid relies on.
            final String[] factors = { MODEL_NAME + ".covariance.Size", MODEL_NAME + ".covariance.Volatility",
                    MODEL_NAME + ".covariance.Liquidity" };
            List<FactorDTO> factorDTOs = new ArrayList<FactorDTO>(factors.length);
            for (final String factor : factors) {
                final FactorDTO dto = new FactorDTO();
                dto.setName(factor);
                // Each factor records MODEL_NAME as its model name.
                dto.setModelName(MODEL_NAME);
                factorDTOs.add(dto);
            }
            frm.factorDAO.insertBatch(factorDTOs);

            /* an model factor data table represents model information at the factor level */
            System.out.println("creating model factor data table - " + modelFactorTableName);
            dataDirDTO = new DataTableDirectoryDTO();
            // Stored under the MODEL_FACTOR type name, matching the prefix used to build
            // modelFactorTableName.
            dataDirDTO.setDataTableTypeName(DataTableType.MODEL_FACTOR.name());
            dataDirDTO.setTableDisplayName(modelFactorTableName);
            frm.dataTableDirDAO.saveOrUpdate(dataDirDTO);

            /* add columns to the model factor data table */
            System.out.println("creating model factor column - " + MODEL_NAME + ".covariance.Size");
            dataColumnDirDTO = new DataColumnDirectoryDTO();
            dataColumnDirDTO.setDataTableDisplayName(modelFactorTableName);
            dataColumnDirDTO.setColumnDisplayName(MODEL_NAME + ".covariance.Size");
            dataColumnDirDTO.setUnitTypeName("NUMBER");
            // Same user as for the asset columns, found once earlier.
            dataColumnDirDTO.setUserDefaultSettings(user);
            frm.dataColumnDirDAO.saveOrUpdate(dataColumnDirDTO);

            System.out.println("creating model factor column - " + MODEL_NAME + ".covariance.Volatility");
            dataColumnDirDTO = new DataColumnDirectoryDTO();
            dataColumnDirDTO.setDataTableDisplayName(modelFactorTableName);
            dataColumnDirDTO.setColumnDisplayName(MODEL_NAME + ".covariance.Volatility");
            dataColumnDirDTO.setUnitTypeName("NUMBER");
            dataColumnDirDTO.setUserDefaultSettings(user);
            frm.dataColumnDirDAO.saveOrUpdate(dataColumnDirDTO);

            System.out.println("creating model factor column - " + MODEL_NAME + ".covariance.Liquidity");
            dataColumnDirDTO = new DataColumnDirectoryDTO();
            dataColumnDirDTO.setDataTableDisplayName(modelFactorTableName);
            dataColumnDirDTO.setColumnDisplayName(MODEL_NAME + ".covariance.Liquidity");
            dataColumnDirDTO.setUnitTypeName("NUMBER");
            dataColumnDirDTO.setUserDefaultSettings(user);
            frm.dataColumnDirDAO.saveOrUpdate(dataColumnDirDTO);

            /* add rows to model factor data table */
            System.out.println("creating factor/date rows on model factor table");
            List<DataFactorDTO> dataFactorDTOs = new ArrayList<DataFactorDTO>(factors.length);
            // One row per factor at DATE in the model factor table; each covariance value below is
            // attached to one of these rows.
            for (final String factor : factors) {
                final DataFactorDTO dto = new DataFactorDTO();
                dto.setTableDisplayName(modelFactorTableName);
                dto.setFactorName(factor);
                dto.setDate(DATE);
                dataFactorDTOs.add(dto);
            }
            frm.dataFactorDAO.insertBatch(dataFactorDTOs);

            System.out
                    .println("creating factor/date/column data which represents covariances (factor to factor and a value)");
            // Filled by hand with nine entries, one for each pair of factor column and factor row
            // across the three factors.
            List<DataFactorColumnDTO> dataFactorColumnDTOs = new ArrayList<DataFactorColumnDTO>(factors.length);

            // Each entry is one cell of the covariance grid: the column display name picks the
            // first factor and setFactorName picks the row's factor.
            DataFactorColumnDTO dto = new DataFactorColumnDTO();
            dto.setFactorColumnDisplayName(MODEL_NAME + ".covariance.Size");
            dto.setFactorName(MODEL_NAME + ".covariance.Volatility");
            dto.setDate(DATE);
            dto.setVal(123D);
            dataFactorColumnDTOs.add(dto);

            dto = new DataFactorColumnDTO();
            dto.setFactorColumnDisplayName(MODEL_NAME + ".covariance.Size");
            dto.setFactorName(MODEL_NAME + ".covariance.Liquidity");
            dto.setDate(DATE);
            dto.setVal(124D);
            dataFactorColumnDTOs.add(dto);

            // Diagonal cell: Size with itself is 125.
            dto = new DataFactorColumnDTO();
            dto.setFactorColumnDisplayName(MODEL_NAME + ".covariance.Size");
            dto.setFactorName(MODEL_NAME + ".covariance.Size");
            dto.setDate(DATE);
            dto.setVal(125D);
            dataFactorColumnDTOs.add(dto);

            // Mirror of the first entry: Volatility against Size is also 123, keeping the grid
            // symmetric.
            dto = new DataFactorColumnDTO();
            dto.setFactorColumnDisplayName(MODEL_NAME + ".covariance.Volatility");
            dto.setFactorName(MODEL_NAME + ".covariance.Size");
            dto.setDate(DATE);
            dto.setVal(123D);
            dataFactorColumnDTOs.add(dto);

            // Diagonal cell: Volatility with itself is 126.
            dto = new DataFactorColumnDTO();
            dto.setFactorColumnDisplayName(MODEL_NAME + ".covariance.Volatility");
            dto.setFactorName(MODEL_NAME + ".covariance.Volatility");
            dto.setDate(DATE);
            dto.setVal(126D);
            dataFactorColumnDTOs.add(dto);

            dto = new DataFactorColumnDTO();
            dto.setFactorColumnDisplayName(MODEL_NAME + ".covariance.Volatility");
            dto.setFactorName(MODEL_NAME + ".covariance.Liquidity");
            dto.setDate(DATE);
            dto.setVal(127D);
            dataFactorColumnDTOs.add(dto);

            // Mirror of Size against Liquidity, again 124.
            dto = new DataFactorColumnDTO();
            dto.setFactorColumnDisplayName(MODEL_NAME + ".covariance.Liquidity");
            dto.setFactorName(MODEL_NAME + ".covariance.Size");
            dto.setDate(DATE);
            dto.setVal(124D);
            dataFactorColumnDTOs.add(dto);

            // Mirror of Volatility against Liquidity, again 127.
            dto = new DataFactorColumnDTO();
            dto.setFactorColumnDisplayName(MODEL_NAME + ".covariance.Liquidity");
            dto.setFactorName(MODEL_NAME + ".covariance.Volatility");
            dto.setDate(DATE);
            dto.setVal(127D);
            dataFactorColumnDTOs.add(dto);

            // Last diagonal cell: Liquidity with itself is 128, so the diagonal reads 125, 126,
            // 128 and the off-diagonal pairs read 123, 124 and 127.
            dto = new DataFactorColumnDTO();
            dto.setFactorColumnDisplayName(MODEL_NAME + ".covariance.Liquidity");
            dto.setFactorName(MODEL_NAME + ".covariance.Liquidity");
            dto.setDate(DATE);
            dto.setVal(128D);
            dataFactorColumnDTOs.add(dto);

            // All nine cells go in a single updateBatch call, keyed by factor column, factor name
            // and date to the factor rows inserted above.
            frm.dataFactorColumnDAO.updateBatch(dataFactorColumnDTOs);
        } catch (SQLException e) {
            // Only SQLException is caught here; the trace is printed and main returns normally,
            // while any other exception propagates out of main.
            e.printStackTrace();
        }
    }
}
