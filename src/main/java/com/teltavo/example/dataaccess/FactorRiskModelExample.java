/*
 * Seeds the database with a sample factor risk model through the data-access DAOs. The constructor
 * builds one Guice injector from TeltavoDAOModule and TeltavoDBModule and takes one DAO per kind
 * of record from it. main then writes in a fixed order: the model directory entry and its
 * occurrence, then the assets, the model-asset table, its four columns, the asset/date rows and
 * each column's values, then the same chain for the three factors, ending with the
 * factor-to-factor covariance values. Every record shares MODEL_NAME and DATE, and the first
 * SQLException ends the run with a printed stack trace.
 */
package com.teltavo.example.dataaccess;

import com.teltavo.dataaccess.dao.AssetDAO;
import com.teltavo.dataaccess.dao.DataAssetColumnDAO;
import com.teltavo.dataaccess.dao.DataAssetDAO;
import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dao.DataFactorColumnDAO;
import com.teltavo.dataaccess.dao.DataFactorDAO;
import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dao.FactorDAO;
import com.teltavo.dataaccess.dao.ModelDirectoryDAO;
import com.teltavo.dataaccess.dao.ModelOccurrenceDAO;
import com.teltavo.dataaccess.dao.guicy.module.TeltavoDAOModule;
import com.teltavo.dataaccess.dto.AssetDTO;
import com.teltavo.dataaccess.dto.DataAssetColumnDTO;
import com.teltavo.dataaccess.dto.DataAssetDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.DataFactorColumnDTO;
import com.teltavo.dataaccess.dto.DataFactorDTO;
import com.teltavo.dataaccess.dto.DataTableDirectoryDTO;
import com.teltavo.dataaccess.dto.FactorDTO;
import com.teltavo.dataaccess.dto.ModelDirectoryDTO;
import com.teltavo.dataaccess.dto.ModelOccurrenceDTO;
import com.teltavo.db.commons.guicy.module.TeltavoDBModule;
import com.teltavo.db.commons.model.DataSourceProperties;
import com.teltavo.db.commons.type.DataTableType;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class FactorRiskModelExample {
	
	/**
	 * Every occurrence, asset start date, row and value is written with this one date, so the
	 * value batches match the asset/date and factor/date rows inserted before them.
	 */
	private final static LocalDate DATE = LocalDate.parse("2012-01-01");
	/**
	 * Used as the model name, as the suffix of both data table names and as the prefix of every
	 * column and factor name.
	 */
	private static final String MODEL_NAME = "axus_test";
	
	/**
	 * The DAOs are created once in the constructor and used by the static main through the
	 * instance it builds.
	 */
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

	
	/**
	 * The connection settings are fixed here, so running against another database means editing
	 * this constructor.
	 */
	public FactorRiskModelExample() {
		DataSourceProperties dsp = new DataSourceProperties("dbuser","<password>","jdbc:postgresql://localhost:5432/sampledb_junit","org.postgresql.Driver");
		// Both modules go into one injector, so each DAO taken from it shares the connection
		// settings given by dsp.
		Injector injector = Guice.createInjector(new TeltavoDAOModule(), new TeltavoDBModule(dsp));
		
		// for creation of test data
		this.dataTableDirDAO = injector.getInstance(DataTableDirectoryDAO.class);
		this.dataColumnDirDAO = injector.getInstance(DataColumnDirectoryDAO.class);
		
		// create the assets and factors
		this.assetDAO = injector.getInstance(AssetDAO.class);
		this.factorDAO = injector.getInstance(FactorDAO.class);
		
		// for data population
		this.dataAssetDAO = injector.getInstance(DataAssetDAO.class);
		this.dataFactorDAO = injector.getInstance(DataFactorDAO.class);

		// for data population
		this.dataAssetColumnDAO = injector.getInstance(DataAssetColumnDAO.class);
		this.dataFactorColumnDAO = injector.getInstance(DataFactorColumnDAO.class);

		// for creation of test data
		this.modelDirDAO = injector.getInstance(ModelDirectoryDAO.class);
		this.modelOccurDAO = injector.getInstance(ModelOccurrenceDAO.class);
	}

	/**
	 * The steps must keep this order, since later records name earlier ones by model name, table
	 * display name, symbol or factor name.
	 */
	public static void main(String[] args) {
		System.out.println("FactorRiskModelExample");
		System.out.println("----------------------");
		FactorRiskModelExample frm = new FactorRiskModelExample();
		
		// A failure at any step skips every later step; the catch only prints the stack trace.
		try {
			// Each table name is the required prefix of its DataTableType followed by the model
			// name, giving the MODEL_ASSET prefix plus "axus_test" and the MODEL_FACTOR prefix
			// plus "axus_test".
			String modelAssetTableName = DataTableType.MODEL_ASSET.getTableNameRequiredPrefix() + MODEL_NAME;
			String modelFactorTableName = DataTableType.MODEL_FACTOR.getTableNameRequiredPrefix() + MODEL_NAME;

			System.out.println("creating model in model_directory table - " + MODEL_NAME);
			ModelDirectoryDTO modelDirDTO = new ModelDirectoryDTO();
			modelDirDTO.setName(MODEL_NAME);
			modelDirDTO.setDescription("Sample US");
			frm.modelDirDAO.saveOrUpdate(modelDirDTO);
			
			// The occurrence refers to the model only by MODEL_NAME, the same name given to the
			// directory entry saved just above.
			ModelOccurrenceDTO modelOccurDTO = new ModelOccurrenceDTO();
			modelOccurDTO.setDate(DATE);
			modelOccurDTO.setModelName(MODEL_NAME);
			modelOccurDTO.setBaseCurrency("USD");
			frm.modelOccurDAO.saveOrUpdate(modelOccurDTO);
			
			//
			// Assets first
			//
			System.out.println("*** processing ASSET related tables/data for model first");
			// Column names are dotted paths under the model name, for example
			// "axus_test.exposure.Size".
			String specificRisk = MODEL_NAME + ".Specific Risk";
			String sizeExposure = MODEL_NAME + ".exposure.Size";
			String volatilityExposure = MODEL_NAME + ".exposure.Volatility";
			String liquidityExposure = MODEL_NAME + ".exposure.Liquidity";

			System.out.println("creating assets in asset table");
			// The position of each symbol in this array also sets its values below: AX1 is index
			// 0, AX5 is index 4.
			String[] symbols = new String[]{"AX1","AX2","AX3","AX4","AX5"};
			List<AssetDTO> assetDTOs = new ArrayList<>(symbols.length);
			for (String symbol : symbols) {
				AssetDTO dto = new AssetDTO();
				dto.setPrimarySymbol(symbol);
				dto.setStartDate(DATE);
				assetDTOs.add(dto);
			}
			// The assets are inserted in one batch before any data row names their symbols.
			frm.assetDAO.insertBatch(assetDTOs);
			
			System.out.println("creating model asset data table - " + modelAssetTableName);
			DataTableDirectoryDTO dataDirDTO = new DataTableDirectoryDTO();
			dataDirDTO.setDataTableTypeName(DataTableType.MODEL_ASSET.name());
			dataDirDTO.setTableDisplayName(modelAssetTableName);
			// The directory entry records the table's type by the enum constant's name; the
			// columns below attach to it through the same display name.
			frm.dataTableDirDAO.saveOrUpdate(dataDirDTO);

			System.out.println("creating model asset column - " + specificRisk);
			DataColumnDirectoryDTO dataColumnDirDTO = new DataColumnDirectoryDTO();
			dataColumnDirDTO.setDataTableDisplayName(modelAssetTableName);
			dataColumnDirDTO.setColumnDisplayName(specificRisk);
			// The unit type is given by its name, and all four asset columns use "NUMBER".
			dataColumnDirDTO.setUnitTypeName("NUMBER");
			frm.dataColumnDirDAO.saveOrUpdate(dataColumnDirDTO);
			
			System.out.println("creating model asset column - " + sizeExposure);
			dataColumnDirDTO = new DataColumnDirectoryDTO();
			dataColumnDirDTO.setDataTableDisplayName(modelAssetTableName);
			dataColumnDirDTO.setColumnDisplayName(sizeExposure);
			dataColumnDirDTO.setUnitTypeName("NUMBER");
			frm.dataColumnDirDAO.saveOrUpdate(dataColumnDirDTO);
			
			System.out.println("creating model asset column - " + volatilityExposure);
			dataColumnDirDTO = new DataColumnDirectoryDTO();
			dataColumnDirDTO.setDataTableDisplayName(modelAssetTableName);
			dataColumnDirDTO.setColumnDisplayName(volatilityExposure);
			dataColumnDirDTO.setUnitTypeName("NUMBER");
			frm.dataColumnDirDAO.saveOrUpdate(dataColumnDirDTO);

			System.out.println("creating model asset column - " + liquidityExposure);
			dataColumnDirDTO = new DataColumnDirectoryDTO();
			dataColumnDirDTO.setDataTableDisplayName(modelAssetTableName);
			dataColumnDirDTO.setColumnDisplayName(liquidityExposure);
			dataColumnDirDTO.setUnitTypeName("NUMBER");
			frm.dataColumnDirDAO.saveOrUpdate(dataColumnDirDTO);
			
			System.out.println("creating asset/date rows on model asset table");
			// One row per symbol, all on DATE and in the model asset table. These rows are
			// inserted before the column values, which are written with updateBatch and carry only
			// the column, symbol and date.
			List<DataAssetDTO> dataAssetDTOs = new ArrayList<DataAssetDTO>(symbols.length);
			for (String symbol : symbols) {
				DataAssetDTO dto = new DataAssetDTO();
				dto.setTableDisplayName(modelAssetTableName);
				dto.setPrimarySymbol(symbol);
				dto.setDate(DATE);
				dataAssetDTOs.add(dto);
			}
			frm.dataAssetDAO.insertBatch(dataAssetDTOs);
			
			System.out.println("creating asset/date/column values for column - " + specificRisk);
			List<DataAssetColumnDTO<Double>> dataAssetColumnDTOs = new ArrayList<DataAssetColumnDTO<Double>>(symbols.length);
			for (int i=0;i<symbols.length;i++) {
				DataAssetColumnDTO<Double> dto = new DataAssetColumnDTO<Double>();
				dto.setColumnDisplayName(specificRisk);
				dto.setDate(DATE);
				dto.setPrimarySymbol(symbols[i]);
				// Values start at 123.0 and rise by one per symbol, so AX1 gets 123.0 and AX5 gets
				// 127.0.
				dto.setValue(123.0+i);
				dataAssetColumnDTOs.add(dto);
			}
			frm.dataAssetColumnDAO.updateBatch(dataAssetColumnDTOs);
			
			System.out.println("creating asset/date/column values for column - " + sizeExposure);
			dataAssetColumnDTOs = new ArrayList<DataAssetColumnDTO<Double>>(symbols.length);
			for (int i=0;i<symbols.length;i++) {
				DataAssetColumnDTO<Double> dto = new DataAssetColumnDTO<Double>();
				dto.setColumnDisplayName(sizeExposure);
				dto.setDate(DATE);
				dto.setPrimarySymbol(symbols[i]);
				// Each column's base is one higher than the previous column's: here AX1 gets 124.0
				// and AX5 gets 128.0.
				dto.setValue(124.0+i);
				dataAssetColumnDTOs.add(dto);
			}
			frm.dataAssetColumnDAO.updateBatch(dataAssetColumnDTOs);
			
			System.out.println("creating asset/date/column values for column - " + volatilityExposure);
			dataAssetColumnDTOs = new ArrayList<DataAssetColumnDTO<Double>>(symbols.length);
			for (int i=0;i<symbols.length;i++) {
				DataAssetColumnDTO<Double> dto = new DataAssetColumnDTO<Double>();
				dto.setColumnDisplayName(volatilityExposure);
				dto.setDate(DATE);
				dto.setPrimarySymbol(symbols[i]);
				// Base 125.0, so AX1 gets 125.0 and AX5 gets 129.0.
				dto.setValue(125.0+i);
				dataAssetColumnDTOs.add(dto);
			}
			frm.dataAssetColumnDAO.updateBatch(dataAssetColumnDTOs);

			System.out.println("creating asset/date/column values for column - " + liquidityExposure);
			dataAssetColumnDTOs = new ArrayList<DataAssetColumnDTO<Double>>(symbols.length);
			for (int i=0;i<symbols.length;i++) {
				DataAssetColumnDTO<Double> dto = new DataAssetColumnDTO<Double>();
				dto.setColumnDisplayName(liquidityExposure);
				dto.setDate(DATE);
				dto.setPrimarySymbol(symbols[i]);
				// Base 126.0, so AX1 gets 126.0 and AX5 gets 130.0.
				dto.setValue(126.0+i);
				dataAssetColumnDTOs.add(dto);
			}
			frm.dataAssetColumnDAO.updateBatch(dataAssetColumnDTOs);
			

			//
			// Factors second
			//
			System.out.println("*** processing FACTOR related tables/data for model second");
			// The factor names double as the column names of the model factor table, so each
			// factor has both a row and a column there.
			String sizeCovariance = MODEL_NAME + ".covariance.Size";
			String volatilityCovariance = MODEL_NAME + ".covariance.Volatility";
			String liquidityCovariance = MODEL_NAME + ".covariance.Liquidity";

			System.out.println("creating factors in factor table");
			String[] factors = new String[]{sizeCovariance,volatilityCovariance,liquidityCovariance};
			List<FactorDTO> factorDTOs = new ArrayList<>(factors.length);
			for (String factor : factors) {
				FactorDTO dto = new FactorDTO();
				dto.setName(factor);
				// Each factor is tied to the model by MODEL_NAME.
				dto.setModelName(MODEL_NAME);
				factorDTOs.add(dto);
			}
			// The factors are inserted before the factor/date rows and the covariance cells that
			// name them.
			frm.factorDAO.insertBatch(factorDTOs);
			
			System.out.println("creating model factor data table - " + modelFactorTableName);
			dataDirDTO = new DataTableDirectoryDTO();
			dataDirDTO.setDataTableTypeName(DataTableType.MODEL_FACTOR.name());
			dataDirDTO.setTableDisplayName(modelFactorTableName);
			// The table is registered as MODEL_FACTOR under its own display name, separate from
			// the asset table.
			frm.dataTableDirDAO.saveOrUpdate(dataDirDTO);
			
			System.out.println("creating model factor column - " + sizeCovariance);
			dataColumnDirDTO = new DataColumnDirectoryDTO();
			dataColumnDirDTO.setDataTableDisplayName(modelFactorTableName);
			dataColumnDirDTO.setColumnDisplayName(sizeCovariance);
			dataColumnDirDTO.setUnitTypeName("NUMBER");
			frm.dataColumnDirDAO.saveOrUpdate(dataColumnDirDTO);
			
			System.out.println("creating model factor column - " + volatilityCovariance);
			dataColumnDirDTO = new DataColumnDirectoryDTO();
			dataColumnDirDTO.setDataTableDisplayName(modelFactorTableName);
			dataColumnDirDTO.setColumnDisplayName(volatilityCovariance);
			dataColumnDirDTO.setUnitTypeName("NUMBER");
			frm.dataColumnDirDAO.saveOrUpdate(dataColumnDirDTO);
			
			System.out.println("creating model factor column - " + liquidityCovariance);
			dataColumnDirDTO = new DataColumnDirectoryDTO();
			dataColumnDirDTO.setDataTableDisplayName(modelFactorTableName);
			dataColumnDirDTO.setColumnDisplayName(liquidityCovariance);
			dataColumnDirDTO.setUnitTypeName("NUMBER");
			frm.dataColumnDirDAO.saveOrUpdate(dataColumnDirDTO);
			
			System.out.println("creating factor/date rows on model factor table");
			List<DataFactorDTO> dataFactorDTOs = new ArrayList<DataFactorDTO>(factors.length);
			// One row per factor on DATE, so the covariance cells below have a row for each factor
			// name.
			for (String factor : factors) {
				DataFactorDTO dto = new DataFactorDTO();
				dto.setTableDisplayName(modelFactorTableName);
				dto.setFactorName(factor);
				dto.setDate(DATE);
				dataFactorDTOs.add(dto);
			}
			frm.dataFactorDAO.insertBatch(dataFactorDTOs);

			System.out.println("creating factor/date/column data which represents covariances (factor to factor and a value)");
			List<DataFactorColumnDTO> dataFactorColumnDTOs = new ArrayList<>(factors.length);
			// Each entry is one cell of a 3x3 matrix: the factor column display name picks the
			// column and the factor name picks the row. The nine entries cover every pair.
			DataFactorColumnDTO dto = new DataFactorColumnDTO();
			dto.setFactorColumnDisplayName(sizeCovariance);
			dto.setFactorName(volatilityCovariance);
			dto.setDate(DATE);
			dto.setVal(123.0);
			dataFactorColumnDTOs.add(dto);

			dto = new DataFactorColumnDTO();
			dto.setFactorColumnDisplayName(sizeCovariance);
			dto.setFactorName(liquidityCovariance);
			dto.setDate(DATE);
			dto.setVal(124.0);
			dataFactorColumnDTOs.add(dto);
			
			dto = new DataFactorColumnDTO();
			dto.setFactorColumnDisplayName(sizeCovariance);
			dto.setFactorName(sizeCovariance);
			dto.setDate(DATE);
			dto.setVal(125.0);
			dataFactorColumnDTOs.add(dto);
			
			dto = new DataFactorColumnDTO();
			dto.setFactorColumnDisplayName(volatilityCovariance);
			dto.setFactorName(sizeCovariance);
			dto.setDate(DATE);
			// The off-diagonal values are symmetric: size/volatility is 123.0 both ways, as set in
			// the first entry.
			dto.setVal(123.0);
			dataFactorColumnDTOs.add(dto);
			
			dto = new DataFactorColumnDTO();
			dto.setFactorColumnDisplayName(volatilityCovariance);
			dto.setFactorName(volatilityCovariance);
			dto.setDate(DATE);
			// The diagonal cells hold 125.0 for size, 126.0 for volatility and 128.0 for
			// liquidity.
			dto.setVal(126.0);
			dataFactorColumnDTOs.add(dto);
			
			dto = new DataFactorColumnDTO();
			dto.setFactorColumnDisplayName(volatilityCovariance);
			dto.setFactorName(liquidityCovariance);
			dto.setDate(DATE);
			dto.setVal(127.0);
			dataFactorColumnDTOs.add(dto);
			
			dto = new DataFactorColumnDTO();
			dto.setFactorColumnDisplayName(liquidityCovariance);
			dto.setFactorName(sizeCovariance);
			dto.setDate(DATE);
			dto.setVal(124.0);
			// Mirrors the size/liquidity entry, 124.0 both ways; volatility/liquidity is 127.0
			// both ways.
			dataFactorColumnDTOs.add(dto);
			
			dto = new DataFactorColumnDTO();
			dto.setFactorColumnDisplayName(liquidityCovariance);
			dto.setFactorName(volatilityCovariance);
			dto.setDate(DATE);
			dto.setVal(127.0);
			dataFactorColumnDTOs.add(dto);
			
			dto = new DataFactorColumnDTO();
			dto.setFactorColumnDisplayName(liquidityCovariance);
			dto.setFactorName(liquidityCovariance);
			dto.setDate(DATE);
			dto.setVal(128.0);
			dataFactorColumnDTOs.add(dto);
			// All nine cells go in one updateBatch, after the factor/date rows they belong to.
			frm.dataFactorColumnDAO.updateBatch(dataFactorColumnDTOs);
			
		}
		catch (SQLException e) {e.printStackTrace();}
	}
}
