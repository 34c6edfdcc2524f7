package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dao.DataAssetDAO;
import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dao.DataColumnOccurrenceDAO;
import com.teltavo.dataaccess.dao.DataColumnTagDAO;
import com.teltavo.dataaccess.dao.DataFactorColumnDAO;
import com.teltavo.dataaccess.dao.DataFactorDAO;
import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dao.FactorDAO;
import com.teltavo.dataaccess.dao.FactorOccurrenceDAO;
import com.teltavo.dataaccess.dao.ModelDirectoryDAO;
import com.teltavo.dataaccess.dao.ModelOccurrenceDAO;
import com.teltavo.dataaccess.dao.ModelSpecificCovarianceDAO;
import com.teltavo.dataaccess.dao.ModelTagDAO;
import com.teltavo.dataaccess.dto.DataAssetDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.DataFactorColumnDTO;
import com.teltavo.dataaccess.dto.DataTableDirectoryDTO;
import com.teltavo.dataaccess.dto.FactorDTO;
import com.teltavo.dataaccess.dto.FactorOccurrenceDTO;
import com.teltavo.dataaccess.dto.ModelDirectoryDTO;
import com.teltavo.dataaccess.dto.ModelOccurrenceDTO;
import com.teltavo.dataaccess.dto.ModelSpecificCovarianceDTO;
import com.teltavo.dataaccess.key.ModelOccurrenceKey;
import com.teltavo.dataaccess.key.ModelTagKey;
import com.teltavo.dataaccess.table.DataTableConfiguration;
import com.teltavo.dataaccess.table.ModelAssetDataTableConfiguration;
import com.teltavo.dataaccess.table.ModelFactorDataTableConfiguration;
import com.teltavo.dataaccess.table.ModelSpecificCovarianceDataTableConfiguration;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datacontroller.internal.util.ConnectionUtil;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.db.commons.type.DataBaseType;
import com.teltavo.db.commons.type.DataTableType;
import com.teltavo.model.Tag;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.attribute.AttributeUtils;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.teltavo.model.riskmodel.SpecificCovariance;
import com.teltavo.utils.JodaDateUtils;
import com.teltavo.utils.Pair;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.annotation.Nullable;

import org.apache.commons.dbcp.DelegatingConnection;
import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.apache.commons.math.linear.RealMatrix;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;
import org.postgresql.copy.CopyManager;
import org.postgresql.core.BaseConnection;

/**
 * Performs FactorRiskModel database operations
 */
public final class FactorRiskModelManager extends AbstractDataManagerEncryptedTxTemplate<FactorRiskModel>
		implements IDataManagerAssetGet<FactorRiskModel>, IDataManagerCacheAware {

	private static final Logger LOG = Logger.getLogger(FactorRiskModelManager.class);
	public static final String COVARIANCE = "cov";
	public static final String CSV_FILE_DELIMETER="|";
	static final String SP_RISK = "Specific Risk";

	/** Max number to include in a 'batch' of SQL statements sent to the database at once */
	private static final int MAX_NUMBER_SQL_STATEMENTS_PER_BATCH = 500;

	private final AttributeManager attributeMgr;
	private final AssetManager assetMgr;
	private final TagManager tagMgr;
	private final CurrencyManager currencyMgr;
	private final DataTableDirectoryManager dataTableDirMgr;
	private final DataColumnDirectoryManager dataColDirMgr;
	private final ModelDirectoryDAO modelDirDAO;
	private final ModelOccurrenceDAO modelOccurDAO;
	private final FactorDAO factorDAO;
	private final FactorOccurrenceDAO factorOccurrenceDAO;
	private final DataFactorColumnDAO dataFactorColDAO;
	private final DataAssetDAO dataAssetDAO;
	private final ModelSpecificCovarianceDAO modelSpecificCovarianceDAO;
	private final ModelTagDAO modelTagDAO;
	private final DataTableDirectoryDAO dataTableDirectoryDAO;
	private final DataColumnOccurrenceDAO dataColumnOccurrenceDAO;
	private final DataColumnTagDAO dataColumnTagDAO;
	private final DataColumnDirectoryDAO dataColumnDirectoryDAO;
	private final DataFactorDAO dataFactorDAO;

	@Inject
	private FactorRiskModelManager(
			SqlMapClientProvider provider, AttributeManager attributeMgr,
			TagManager tagMgr, DataTableDirectoryManager dataTableDirMgr,
			DataColumnDirectoryManager dataColDirMgr, DataColumnOccurrenceManager dataColOccurMgr,
			CurrencyManager currencyMgr, AssetManager assetMgr,
			ModelDirectoryDAO modelDirDAO,
			ModelOccurrenceDAO modelOccurDAO, FactorDAO factorDAO,
			DataFactorColumnDAO dataFactorColDAO, DataAssetDAO dataAssetDAO,
			ModelSpecificCovarianceDAO modelSpecificCovarianceDAO, FactorOccurrenceDAO factorOccurrenceDAO,
			ModelTagDAO modelTagDAO, DataTableDirectoryDAO dataTableDirectoryDAO,
			DataColumnOccurrenceDAO dataColumnOccurrenceDAO, DataColumnTagDAO dataColumnTagDAO,
			DataColumnDirectoryDAO dataColumnDirectoryDAO, DataFactorDAO dataFactorDAO) {
		super(provider);
		this.attributeMgr = attributeMgr;
		this.tagMgr = tagMgr;
		this.currencyMgr = currencyMgr;
		this.dataTableDirMgr = dataTableDirMgr;
		this.dataColDirMgr = dataColDirMgr;
		this.assetMgr = assetMgr;
		this.modelDirDAO = modelDirDAO;
		this.modelOccurDAO = modelOccurDAO;
		this.factorDAO = factorDAO;
		this.dataFactorColDAO = dataFactorColDAO;
		this.dataAssetDAO = dataAssetDAO;
		this.modelSpecificCovarianceDAO = modelSpecificCovarianceDAO;
		this.factorOccurrenceDAO = factorOccurrenceDAO;
		this.modelTagDAO = modelTagDAO;
		this.dataTableDirectoryDAO = dataTableDirectoryDAO;
		this.dataColumnOccurrenceDAO = dataColumnOccurrenceDAO;
		this.dataColumnTagDAO = dataColumnTagDAO;
		this.dataColumnDirectoryDAO = dataColumnDirectoryDAO;
		this.dataFactorDAO = dataFactorDAO;
	}

	@Override
	public void clearCaches() {
		// Only the attribute and data column caches are cleared. The other managers keep their
		// caches.
		attributeMgr.clearCaches();
		dataColDirMgr.clearCaches();
	}

	/**
	 * Saves the given FactorRiskModel and frmAttributes, optionally within an enclosing transaction and optionally
	 * encrypted with the given encryption type.
	 * @param frm FactorRiskModel to save
	 * @param frmAttributes Factor Attributes to save
	 * @param username User saving FactorRiskModel
	 * @param activeTransaction indicates if this method should open and close a transaction (true means transaction
	 * will not be opened and closed).
	 * @param encryption type of encryption to use when saving
	 */
	public void save(FactorRiskModel frm, Set<Attribute<?>> frmAttributes, String username, boolean activeTransaction, EncryptionType encryption)	{
		// pass along empty set for sparseAttributesNames
		save(frm, frmAttributes, username, activeTransaction, encryption, new HashSet<String>());
	}

	/**
	 * Saves the given FactorRiskModel and frmAttributes, optionally within an enclosing transaction and optionally
	 * encrypted with the given encryption type.
	 * @param frm FactorRiskModel to save
	 * @param frmAttributes Factor Attributes to save
	 * @param username User saving FactorRiskModel
	 * @param activeTransaction indicates if this method should open and close a transaction (true means transaction
	 * will not be opened and closed).
	 * @param encryption type of encryption to use when saving
	 * @param sparseAttributesNames set of factor attribute names that are to be treated as sparse, where all other
	 * attributes are not sparse
	 */
	public void save(FactorRiskModel frm, Set<Attribute<?>> frmAttributes, String username, boolean activeTransaction, EncryptionType encryption, Set<String> sparseAttributesNames)	{
		try	{
			// When no transaction is active, this method opens one and passes true to executeSave,
			// so the nested managers do not open their own.
			if (!activeTransaction) {
				LOG.debug("Transaction started for save method with frmAttributes "
						+ "option (implicit transaction begun, no explicit transaction present)");

				try	{
					client.startTransaction();

					executeSave(frm, frmAttributes, username, true, encryption, sparseAttributesNames);

					client.commitTransaction();
					LOG.debug("Transaction committed");
				} catch (BatchUpdateException e) {
					logBatchUpdateException(e);
					// The BatchUpdateException is rethrown after logging and reaches the
					// SQLException handler below, which wraps it in DataException.
					throw e;
				} finally {
					// endTransaction runs in the finally block whether or not the commit was
					// reached.
					client.endTransaction();
					LOG.debug("Transaction ended");
				}
			} else {
				LOG.debug("Transaction present for save method with saveExposures, saveSpecificRisks "
						+ "options (performing no implicit transaction operations)");
				executeSave(frm, frmAttributes, username, activeTransaction, encryption, sparseAttributesNames);
			}
		} catch (SQLException e) {
			LOG.error("Unable to complete save method " + e.getMessage(), e);
			throw new DataException(e);
		}
	}

	@Override
	public void executeSave(FactorRiskModel frm, boolean updateOnly, String userId, boolean activeTransaction, EncryptionType encryption) {
		executeSave(frm, Collections.<Attribute<?>>emptySet(), userId, activeTransaction, encryption);
	}

	@Override
	public void executeSaveSet(Set<? extends FactorRiskModel> frms, String userId, boolean activeTransaction, EncryptionType encryption) {
		for (FactorRiskModel frm : frms) {
			// Each model goes through save separately, so with no active transaction every model
			// is committed on its own.
			save(frm, userId, activeTransaction, encryption);
		}
	}

	private void executeSave(FactorRiskModel frm, Set<Attribute<?>> frmAttributes, String userId, boolean activeTransaction, EncryptionType encryption) {
		// pass along empty set for sparseAttributesNames
		executeSave(frm, frmAttributes, userId, activeTransaction, encryption, new HashSet<String>());
	}

	private void executeSave(FactorRiskModel frm, Set<Attribute<?>> frmAttributes, String userId, boolean activeTransaction, EncryptionType encryption, Set<String> sparseAttributesNames) {
		Preconditions.checkNotNull(frm, "frm cannot be null");

		Set<Attribute<?>> attributes = frmAttributes;
		if (attributes == null) {
			attributes = Sets.newHashSet();
		}

		// Also validates the attributes: getAttributeNames throws if any attribute name's prefix
		// is not the model name, before anything is written.
		String attributeNames = getAttributeNames(frm.getName(), attributes);
		LOG.debug("starting to save risk model " + frm.getName() + ", frm attributes " + attributeNames + " for date " + frm.getDate());

		String frmName = frm.getName();

		//can't change the encryption to something else
		canSaveWithSameEncryptionTypeIfAlreadyExists(frm, userId, encryption);

		try {
			//remove the factor occurrence in case model exists so that we don't save duplicate rows in model factor table
			factorOccurrenceDAO.deleteByModelNameAndDate(frmName, frm.getDate());

			//save currency
			if (frm.getBaseCurrency() != null) {
				currencyMgr.executeSave(frm.getBaseCurrency(), userId, activeTransaction);
			} 
			LOG.debug("saving exposures, specific risk and other frm attributes together");

			List<Attribute<Double>> factorExposures = frm.getFactorExposures();
			Set<Attribute<?>> attributeSet = new HashSet<>();
			attributeSet.addAll(factorExposures);

			// Duplicates are detected through Set equality. For example, 3 exposures of which 2
			// are equal give a set of size 2 < 3, and the save fails. The check runs before
			// specific risk and extra attributes are added, so overlaps with those are not
			// rejected.
			if (attributeSet.size() < factorExposures.size()) {
				throw new IllegalStateException("Exposure attributes are not unique, risk model cannot be saved");
			}

			attributeSet.add(frm.getSpecificRisks());
			attributeSet.addAll(attributes);

			if (!attributeSet.isEmpty()) {
				DataTableConfiguration tableConfig = new ModelAssetDataTableConfiguration(frmName);
				attributeMgr.executeSaveSet(tableConfig, attributeSet, userId, activeTransaction, encryption, sparseAttributesNames);
			}

			LOG.info("saving to model directory");
			// Requires a non-null specific risk on the model, since its name is stored as the
			// model's specific risk column.
			saveToModelDirectory(frmName, frm.getDescription(), encryption, frm.getSpecificRisks().getName());

			LOG.info("saving to model occurrence");
			saveModelOccurrence(frmName, frm.getDate(), frm.getBaseCurrency());

			LOG.info("saving covariances");
			Long startTime = System.currentTimeMillis();
			saveCovariances(frm);
			Long endTime = System.currentTimeMillis();
			LOG.info("time to save covariances for" + frm.getName()+" : "+ (endTime-startTime));

			startTime = System.currentTimeMillis();
			LOG.info("saving specific covariances");
			saveSpecificCovariances(frm, userId, activeTransaction);
			endTime = System.currentTimeMillis();
			LOG.info("time to save specific covariances for" + frm.getName()+" : "+ (endTime-startTime));  

			LOG.info("saving tags");
			tagMgr.saveFactorRiskModelTags(frm, userId, activeTransaction);

			LOG.info("FactorRiskModel " + frm.getName() + " for date " + frm.getDate() + " saved to database");
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw new DataException("Error saving factor risk model " + e.getMessage(), e);
		} catch (IOException e) {
			LOG.error(e.getMessage(), e);
			throw new DataException("Error saving factor risk model " + e.getMessage(), e);
		}
	}

	@Override
	public SortedSet<FactorRiskModel> getHeaders(String frmName, LocalDate startDate, LocalDate endDate, String userId) {
		LOG.debug("getHeaders name: " + frmName + " startDate:" + startDate + " endDate:" + endDate);
		try {
			SortedSet<FactorRiskModel> frms = new TreeSet<>();

			// if frmName is null, retrieve headers for all model names
			if (frmName == null) {
				Set<String> names = getNames();
				for (String name : names) {
					frms.addAll(getHeaders(name, startDate, endDate, userId));
				}
				return frms;
			}

			//get model from model_directory
			ModelDirectoryDTO dto = modelDirDAO.findByName(frmName);
			if (dto == null) {
				return frms;
			}

			//get tags
			Set<Tag> tags = tagMgr.getFactorRiskModelTags(frmName);

			return getRiskModelHeaders(dto.getName(), dto.getDescription(), tags, startDate, endDate, userId);
		} catch (SQLException ex) {
			LOG.error(ex.getMessage(), ex);
			throw new DataException("Error gettting factor risk model " + frmName, ex);
		}
	}

	public FactorRiskModel get(String name, LocalDate date, @Nullable Set<Asset> restrictSet, String userId) {
		try {
			//get model from model_directory
			ModelDirectoryDTO dto = modelDirDAO.findByName(name);
			if (dto == null) {
				return null;
			}

			//get tags
			Set<Tag> tags = tagMgr.getFactorRiskModelTags(name);

			return getRiskModel(dto.getName(), dto.getDescription(), tags, date, restrictSet, userId);
		} catch (SQLException ex) {
			LOG.error(ex.getMessage(), ex);
			throw new DataException("Error gettting factor risk model " + name, ex);
		}
	}

	@Override
	public Set<FactorRiskModel> getSet(Set<String> frmNames, LocalDate date, @Nullable Set<Asset> restrictSet, String userId) {
		LOG.debug("getSet name: " + frmNames + " date:" + date);
		SortedSet<FactorRiskModel> frms = new TreeSet<>();
		for (String frmName : frmNames) {
			FactorRiskModel frm = get(frmName, date, restrictSet, userId);
			if (frm != null) {
				frms.add(frm);
			}
		}
		return frms;
	}

	@Override
	public FactorRiskModel getFromHeader(FactorRiskModel frmHeader, @Nullable Set<Asset> restrictSet, String userId) {
		Preconditions.checkNotNull(frmHeader, "frmHeader cannot be null");
		return get(frmHeader.getName(), frmHeader.getDate(), restrictSet, userId);
	}

	@Override
	public SortedSet<LocalDate> getDatesPresent(String name, LocalDate startDate, LocalDate endDate, String userId) {
		try {
			List<LocalDate> dates = modelOccurDAO.findDatesPresent(name, startDate, endDate);
			return new TreeSet<>(dates);
		} catch (SQLException ex) {
			LOG.error(ex.getMessage(), ex);
			throw new DataException("Error getting dates for portfolio " + name, ex);
		}
	}

	@Override
	public SortedSet<String> getNames() {
		try {
			SortedSet<String> names = new TreeSet<>();
			List<ModelDirectoryDTO> dtos = modelDirDAO.findAll();
			for (ModelDirectoryDTO dto : dtos) {
				names.add(dto.getName());
			}
			return names;
		} catch (SQLException ex) {
			LOG.error(ex.getMessage(), ex);
			throw new DataException("Error getting factor risk model names", ex);
		}
	}

	@Override
	public SortedSet<String> getActiveNames(LocalDate startDate, LocalDate endDate) {
		try {
			List<ModelDirectoryDTO> dtos = modelDirDAO.findAllDynamic(null, startDate, endDate);
			SortedSet<String> names = Sets.newTreeSet();
			for (ModelDirectoryDTO dto : dtos) {
				names.add(dto.getName());
			}
			return names;
		} catch (SQLException ex) {
			LOG.error("Error retrieving active factor risk model names " + ex.getMessage());
			throw new DataException("Error getting active factor risk model names", ex);
		}
	}

	@Override
	public SortedSet<FactorRiskModel> getHeadersForTag(Tag tag, LocalDate startDate, LocalDate endDate, String userId) {
		try {
			SortedSet<FactorRiskModel> frms = new TreeSet<>();
			Set<String> frmNames = tagMgr.getFactorRiskModelNamesByTag(tag.getName());
			for (String name : frmNames) {
				frms.addAll(getHeaders(name, startDate, endDate, userId));
			}
			return frms;
		} catch (SQLException ex) {
			LOG.error(ex.getMessage(), ex);
			throw new DataException("Error getting factor risk model headers for tag " + tag.getName(), ex);
		}
	}

	@Override
	public SortedSet<String> getNamesForTag(Tag tag) {
		try {
			return tagMgr.getFactorRiskModelNamesByTag(tag.getName());
		} catch (SQLException ex) {
			LOG.error(ex.getMessage(), ex);
			throw new DataException("Error getting factor risk model names for tag " + tag.getName(), ex);
		}
	}

	@Override
	public Set<String> getActiveNamesForTag(Tag tag, LocalDate startDate, LocalDate endDate) {
		try {
			return tagMgr.getFactorRiskModelNamesByTag(tag.getName(), startDate, endDate);
		} catch (SQLException ex) {
			LOG.error(ex.getMessage(), ex);
			throw new DataException("Error getting active factor risk model names for tag " + tag.getName(), ex);
		}
	}

	@Override
	public Set<Tag> getTagsForName(String name) {
		try {
			return tagMgr.getFactorRiskModelTags(name);
		} catch (SQLException ex) {
			LOG.error(ex.getMessage(), ex);
			throw new DataException("Error getting tags for factor risk model name " + name, ex);
		}
	}

	/**
	 * Get encryption status for each name. Returns null if name is not found
	 * in model_directory.
	 */
	public Map<String, EncryptionType> areEncrypted(Set<String> modelNames){
		Map<String, EncryptionType> map = Maps.newHashMap();

		try {
			List<String> nameList = Lists.newArrayList();
			nameList.addAll(modelNames);

			List<ModelDirectoryDTO> dtos = modelDirDAO.findAllByModelNameList(nameList);

			for(String name : modelNames) {

				ModelDirectoryDTO dto = getByNameFromList(name, dtos);
				if (dto != null) {
					map.put(name, EncryptionType.fromName(dto.getEncryptionTypeName()));
				} else {
					// put null if name is not found in model_directory
					map.put(name, null);
				}
			}

			return map;
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw new DataException("Error getting encryption states", e);
		}
	}

	/**
	 * @return the encryption status for the factor risk model or null if the 
	 * name is not found in model_directory.
	 */
	public EncryptionType isEncrypted(String modelName) {
		Map<String, EncryptionType> map = areEncrypted(Sets.newHashSet(modelName));
		return map.get(modelName);
	}

	public SortedSet<LocalDate> getAssetDates(String frmName, Asset asset) {
		SortedSet<LocalDate> dates = new TreeSet<>();
		try {
			List<DataTableDirectoryDTO> tables = dataTableDirectoryDAO.findAllByTableTypeAndSuffix(DataTableType.MODEL_ASSET, frmName);
			for (DataTableDirectoryDTO table : tables) {
				List<DataAssetDTO> dataAssetDTOs = dataAssetDAO.findAllByPrimarySymbol(table.getTableDisplayName(), asset.getSymbol());
				for (DataAssetDTO dto : dataAssetDTOs) {
					dates.add(dto.getDate());
				}
			}
			// Asset dates are collected from all of the model's asset tables, then cut down to
			// dates that have a model occurrence.
			SortedSet<LocalDate> completionDates = getDatesPresent(frmName, null, null, null);
			dates.retainAll(completionDates);
			return dates;
		} catch (SQLException ex) {
			LOG.error(ex.getMessage(), ex);
			throw new DataException("Error getting dates for asset " + asset.getSymbol() + " in factor risk model " + frmName, ex);
		}
	}

	private SortedSet<FactorRiskModel> getRiskModelHeaders(String name, String description, Set<Tag> tags,
			LocalDate startDate, LocalDate endDate, String userId) throws SQLException, DataException {

		SortedSet<FactorRiskModel> frms = new TreeSet<>();
		// keep only occurrences that have exposures, returns and risk
		LOG.debug("getRiskModelHeaders - " + name +" startDate:" + startDate +" endDate:" + endDate);
		List<ModelOccurrenceDTO> occurrences = modelOccurDAO.findByDateDynamic(name, startDate, endDate);
		for (ModelOccurrenceDTO occDto : occurrences) {
			// Only occurrences flagged with exposures, returns and risk are returned. Headers
			// carry no specific risk, no exposures and an empty matrix.
			if (occDto.getHasExposures() && occDto.getHasReturns() && occDto.getHasRisk()) {

				FactorRiskModel frm = new FactorRiskModel(
						name,
						description,
						occDto.getDate(),
						null,
						new ArrayList<Attribute<Double>>(),
						new Array2DRowRealMatrix(),
						currencyMgr.get(occDto.getBaseCurrency()),
						tags);

				frms.add(frm);
			}
		}
		return frms;
	}

	private FactorRiskModel getRiskModel(String name, String description, Set<Tag> tags,
			LocalDate date, @Nullable Set<Asset> restrictSet, String userId) throws SQLException {
		long overallStart = System.currentTimeMillis();
		LOG.debug("getRiskModel - " + name +" date:" + date);

		//get model occurrence
		long start = System.currentTimeMillis();
		List<ModelOccurrenceDTO> occurrences = modelOccurDAO.findByDateDynamic(name, date, date);
		LOG.debug("findModelOccurrences duration - " + (System.currentTimeMillis()-start));

		start = System.currentTimeMillis();
		//remove customized models
		List<ModelOccurrenceDTO> validOccurrences = Lists.newArrayList();
		for (ModelOccurrenceDTO modelOccurrenceDTO : occurrences) {
			if (modelOccurrenceDTO.getHasExposures() && modelOccurrenceDTO.getHasReturns() && modelOccurrenceDTO.getHasRisk()) {
				validOccurrences.add(modelOccurrenceDTO);
			}
		}
		LOG.debug("remove customized models duration - " + (System.currentTimeMillis()-start));

		start = System.currentTimeMillis();
		if (validOccurrences.isEmpty()) {
			return null;
		}

		start = System.currentTimeMillis();
		// The occurrence query uses the same start and end date, and only the first complete
		// occurrence is used.
		ModelOccurrenceDTO occDto = validOccurrences.get(0);
		LocalDate modelDate = occDto.getDate();

		//get factors for the occurrence
		List<FactorOccurrenceDTO> factorOccurrenceDTOs = factorOccurrenceDAO.findByModelAndDateDynamic(name, occDto.getDate(), occDto.getDate());

		Set<String> namesOccur = Sets.newTreeSet(); // TODO: does this need to be sorted?
		Multimap<LocalDate, String> factorColumnDateToNamesMap = ArrayListMultimap.create();
		Map<String, String> factorColumnDisplayNamesToFactorNameMap = Maps.newHashMap();

		//group factor column names by date and map display names to factor names
		for (FactorOccurrenceDTO factorOccurrenceDTO : factorOccurrenceDTOs) {
			String factorColumnDisplayName = factorOccurrenceDTO.getFactorColumnDisplayName();
			namesOccur.add(factorColumnDisplayName);
			factorColumnDateToNamesMap.put(factorOccurrenceDTO.getDataColumnIdDate(), factorColumnDisplayName);
			factorColumnDisplayNamesToFactorNameMap.put(factorOccurrenceDTO.getFactorColumnDisplayName(), factorOccurrenceDTO.getFactorName());
		}

		//get model attribute names set
		LOG.debug("process model attributes as batch with AttributeManager.getBatchSet");
		Set<Attribute<?>> factorExposureAttributes = Sets.newHashSet();

		// Now retrieve the factors we need from the factor columns, one date at a time.
		for (LocalDate factorColumnDate : factorColumnDateToNamesMap.keySet()) {
			Set<String> factorColumnNames = Sets.newHashSet(factorColumnDateToNamesMap.get(factorColumnDate));

			// Get the Set of Attributes for the given factors names from the factor columns
			factorExposureAttributes.addAll(attributeMgr.getSet(factorColumnNames, factorColumnDate, restrictSet, userId));
		}

		LOG.debug("getBatchSet duration - " + (System.currentTimeMillis()-start));
		start = System.currentTimeMillis();

		//create exposures list from attributes
		List<Attribute<Double>> exposures = new ArrayList<>();
		Map<String, Integer> factorNameToIndexMap = new HashMap<>();

		for (Attribute<?> absAtt : factorExposureAttributes) {
			Attribute<Double> att = Attribute.cast(absAtt, Double.class);

			// Exposures will be retrieved by their display name. This display name
			// could be different from the actual factor name, so use a different field here
			// to keep track of the factor position.
			String factorName = factorColumnDisplayNamesToFactorNameMap.get(att.getName());
			// The index is the position in exposures, which follows HashSet iteration order. The
			// covariance matrix is built from this same map, so rows and exposures stay aligned
			// whatever the order.
			factorNameToIndexMap.put(factorName, exposures.size());
			// The exposure is renamed to the bare factor name and re-dated to the model date,
			// because it may have been read under a column display name and an older column date.
			att.setName(stripCov(factorName));
			att.setDate(modelDate);
			exposures.add(att);
		}

		//get specific risk
		// get specific risk column display name.
		// This is used as the column name when in model_directory table.
		ModelDirectoryDTO modelDirectoryDTO = modelDirDAO.findByName(occDto.getModelName());
		// The specific risk column name comes from model_directory, where saveToModelDirectory
		// stored the specific risk attribute's name.
		String specificRiskFactorName = modelDirectoryDTO.getColumnDisplayName();

		Attribute<Double> spRisk = null;
		// Retrieve the specific risk using the date from the modelDate
		Set<Attribute<?>> modelSpecificRiskAttributes = attributeMgr.getSet(Sets.newHashSet(specificRiskFactorName), modelDate, restrictSet, userId);
		// If no specific risk attribute is found, the model is built with a null specific risk.
		if (!modelSpecificRiskAttributes.isEmpty()) {
			spRisk = Attribute.cast(modelSpecificRiskAttributes.iterator().next(), Double.class);
		}

		//get matrix from covariance table
		RealMatrix covariances = getCovarianceMatrix(name, factorNameToIndexMap, occDto.getDate());

		LOG.debug("getCovariances duration - " + (System.currentTimeMillis()-start));
		start = System.currentTimeMillis();
		LOG.debug(String.format("Retrieved %d covariances", covariances.getRowDimension() * covariances.getRowDimension()));

		FactorRiskModel frm = new FactorRiskModel(
				name,
				description,
				modelDate,
				spRisk,
				exposures,
				covariances,
				currencyMgr.get(occDto.getBaseCurrency()),
				tags);

		start = System.currentTimeMillis();
		Set<SpecificCovariance> specCov = getSpecificCovariance(name, modelDate);
		LOG.debug("get specific covariances size:" + specCov.size() + " duration:" + (System.currentTimeMillis()-start));

		//set specific covariances
		frm.setSpecificCovariances(specCov);

		LOG.debug("overall duration - " + (System.currentTimeMillis()-overallStart));
		return frm;
	}


	private Set<SpecificCovariance> getSpecificCovariance(String name, LocalDate date) throws SQLException {
		DataTableConfiguration tableConfig =new ModelSpecificCovarianceDataTableConfiguration(name);
		List<ModelSpecificCovarianceDTO> dtos = modelSpecificCovarianceDAO.findAllByDate(tableConfig, date);

		Set<SpecificCovariance> scs = new HashSet<>();
		// A null result from the DAO is treated as no specific covariances.
		if (dtos == null) {
			return scs;
		}
		for (ModelSpecificCovarianceDTO dto : dtos) {
			// TODO Which date do we use for a SpecificCovariance? Asset doesn't have dates.
			Asset a = assetMgr.getAsset(dto.getPrimarySymbol1(), dto.getAssetType1());
			Asset b = assetMgr.getAsset(dto.getPrimarySymbol2(), dto.getAssetType2());
			double cov = dto.getCovariance();
			SpecificCovariance sc = new SpecificCovariance(a, b, cov);
			scs.add(sc);
		}

		return scs;
	}

	private RealMatrix getCovarianceMatrix(String modelName, Map<String, Integer> factorNameToIndexMap, LocalDate date) throws SQLException {
		LOG.debug("getCovariances");

		RealMatrix covariances = createEmptyMatrix(factorNameToIndexMap.size());

		for (Map.Entry<String, Integer> entry: factorNameToIndexMap.entrySet()) {
			String ifactor = entry.getKey();
			DataColumnDirectoryDTO dataColumn = dataColDirMgr.getDataColumnByName(ifactor);
			int indexI = factorNameToIndexMap.get(ifactor);
			Map<String, Double> values = getValuesFor(dataColumn, date);
			for (Map.Entry<String, Integer> e: factorNameToIndexMap.entrySet()) {
				String jfactor = e.getKey();
				// The lookup upper-cases the factor name, so a value is found only when name_key
				// comes back in upper case. Pairs with no value leave the zero that
				// createEmptyMatrix put there.
				Double val = values.get(jfactor.toUpperCase());
				if(val != null) {
					int indexJ = e.getValue();
					// Both (i, j) and (j, i) are set because only one triangle is written per date
					// by saveCovariances.
					covariances.setEntry(indexI, indexJ, val);
					covariances.setEntry(indexJ, indexI, val);
				}
			}
		}

		LOG.debug("Processed covariance result set");
		return covariances;
	}

	private Map<String, Double> getValuesFor(DataColumnDirectoryDTO dataColumn, LocalDate date) {
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement ps = null;

		Pair<Connection, Boolean> connInfo = ConnectionUtil.getConnectionPair(client);

		Map<String,Double> values = Maps.newHashMap();
		try {
			conn = connInfo.getFirst();
			ps = createPreparedStatement(dataColumn, date, conn);
			rs = ps.executeQuery();
			 
			while(rs.next()) {
				// getDouble returns 0 for SQL NULL, so wasNull is checked to keep NULL cells out
				// of the map instead of storing them as 0.
				Double value = rs.getDouble(1);
				if(!rs.wasNull()) {
					String factor = rs.getString(2);
					values.put(factor, value);
				}
			}
			 ps.close();

		} catch (SQLException ex) {
			throw new DataException("Error retrieving covariance value", ex);
		} finally {
			try {
				if(rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
				// The connection is closed only when ConnectionUtil reports that it was opened for
				// this call. A connection that belongs to the current transaction stays open.
				if (conn != null && connInfo.getSecond()) {
					conn.close();
				}
			} catch (SQLException ex) {
				LOG.error("Error cleaning up JDBC resources", ex);
			}
		}
		return values;
	}

	private String buildCovarianceSQL(DataColumnDirectoryDTO dataColumn, LocalDate date) throws SQLException {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT t.");
		sb.append(dataColumn.getColumnName());
		sb.append(", f.name_key FROM ");
		sb.append(getTableName(dataColumn));
		sb.append(" t JOIN factor f ON t.factor_id=f.factor_id ");
		// The date is bound as the only parameter. The column and table names come from the data
		// column and table directories.
		sb.append(" WHERE dt = ? ");

		return sb.toString();
	}

	private String getTableName(DataColumnDirectoryDTO dataColumn) throws SQLException {
		String tableDisplayName = dataColumn.getDataTableDisplayName();
		DataTableDirectoryDTO table = dataTableDirectoryDAO.findByTableDisplayName(tableDisplayName);
		return table.getTableName();
	}

	private RealMatrix createEmptyMatrix(int numFactors) {
		return new Array2DRowRealMatrix(numFactors, numFactors);
	}

	private PreparedStatement createPreparedStatement(DataColumnDirectoryDTO dataColumn, LocalDate date, Connection conn) throws SQLException {
		String sql = buildCovarianceSQL(dataColumn, date);
		long time = JodaDateUtils.fromLocalDate(date).getTime();
		Date sqlDate = new Date(time);
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setDate(1, sqlDate);
		return ps;
	}

	/**
	 * Counts '?' characters by recursion, one level per mark. For example, "dt = ? AND x = ?"
	 * gives 2, and a string with none gives 0.
	 */
	protected int getNumberOfDatesRequired(String sql) {
		char questionMark = '?';
		int index = sql.indexOf(questionMark);
		if (index == -1) {
			return 0;
		}
		// find the next question mark
		return 1 + getNumberOfDatesRequired(sql.substring(index + 1));
	}

	private void saveToModelDirectory(String name, String desc, EncryptionType encryption, String columnDisplayName) throws SQLException {
		//update the existing row if there is one
		ModelDirectoryDTO dto = modelDirDAO.findByName(name);
		if (dto == null) {
			dto = new ModelDirectoryDTO(); 
		}

		dto.setName(name);
		dto.setDescription(desc);
		dto.setEncryptionTypeName(encryption.getName());
		//store specific risk column display name in new col
		dto.setColumnDisplayName(columnDisplayName);

		modelDirDAO.saveOrUpdate(dto);	
	}

	private void saveModelOccurrence(String name, LocalDate date, Currency baseCurrency) throws SQLException {
		ModelOccurrenceDTO dto = new ModelOccurrenceDTO();

		dto.setModelName(name);
		dto.setDate(date);
		//frm always has these sub components
		dto.setHasExposures(true);
		dto.setHasReturns(true);
		dto.setHasRisk(true);

		// base currency is optional
		if (null == baseCurrency) {
			dto.setBaseCurrency(null);
		}
		else {
			dto.setBaseCurrency(baseCurrency.getID());
		}

		modelOccurDAO.saveOrUpdate(dto);
	}

	private Set<Asset> getAssetsFromSpecificCovariances(Set<SpecificCovariance> covariances) {
		Set<Asset> assets = new HashSet<Asset>();
		for (SpecificCovariance covariance : covariances) {
			assets.add(covariance.getAsset1());
			assets.add(covariance.getAsset2());
		}
		return assets;
	}

	/**
	 * Saves the given FactorRiskModel's specific covariance values.
	 * If there are no specific covariances, nothing is saved.
	 * @param username 
	 * @param activeTransaction 
	 * @throws SQLException 
	 * @throws IOException 
	 */
	private void saveSpecificCovariances(FactorRiskModel frm, String username, boolean activeTransaction) throws SQLException, IOException {

		Set<Asset> assets = getAssetsFromSpecificCovariances(frm.getSpecificCovariances());
		// Assets are saved before the covariances because both insert paths look up asset_id by
		// primary symbol in the asset table.
		assetMgr.saveSet(assets, username, activeTransaction);

		String frmName = frm.getName();
		DataTableConfiguration tableConfiguration =new ModelSpecificCovarianceDataTableConfiguration(frmName);

		String tableDisplayName = dataTableDirMgr.getCurrentTableDisplayName(tableConfiguration);

		//delete existing rows for same date
		int row = modelSpecificCovarianceDAO.delete(tableConfiguration, frm.getDate());

		LOG.debug("Deleted " + row + " rows in specific cov table: " + tableConfiguration + " for: " + frmName + " before saving the new model");

		Set<SpecificCovariance> covariances = frm.getSpecificCovariances();
		if (covariances.isEmpty()) {
			return;
		}

		LocalDate effDate = frm.getDate();

		// SQL Server uses batched INSERTs. Every other database type takes the PostgreSQL COPY
		// path.
		if (client.getDatabaseType() == DataBaseType.SQLSERVER) {
			saveSSSpecificCovarianceValues(covariances, effDate, tableDisplayName);
		} else {
			saveSpecificCovarianceValuesPostgresCopy(covariances, effDate, tableDisplayName);
		}

		LOG.debug("Saved " + covariances.size() + " sets of specific covariance values for model:" + frmName);
	}

	/**
	 * Inserts the specified specific covariance values into
	 * a SQL Server data table.
	 * 
	 * @param covariances
	 * @param effDate
	 * @param tableDisplayName
	 */
	private void saveSSSpecificCovarianceValues(Set<SpecificCovariance> covariances, LocalDate effDate, String tableDisplayName) throws SQLException {
		Date sqlDate = new Date(JodaDateUtils.fromLocalDate(effDate).getTime());
		Connection conn = client.getCurrentConnection();

		//get the table name from the table display name
		String tableName = dataTableDirectoryDAO.findTableNameByTableDisplayName(tableDisplayName);

		try {
			batchInsertSSSpecificCovs(conn, covariances, sqlDate, tableName);
			// The enclosing transaction commits these inserts. On failure this path rolls back
			// directly on the current connection.
		} catch (SQLException se) {
			try {
				conn.rollback();
			} catch (SQLException se2) {
				LOG.error("SQLException occurred while attempting to rollback changes following exception inserting specific covariance data", se2);
			}
			// We rethrow the SQLException so that it's thrown to users of FactorRiskModelManager
			throw se;
		}
	}

	/**
	 * Inserts the specified SpecificCovariances in the storage area.
	 * 
	 * @param conn
	 * @param covariances
	 * @param sqlDate
	 * @param tableName 
	 */
	private void batchInsertSSSpecificCovs(Connection conn, Set<SpecificCovariance> covariances, Date sqlDate, String tableName) throws SQLException {
		PreparedStatement ps = null;

		// Only update up to MAX_NUMBER_SQL_STATEMENTS_PER_BATCH statements at once
		int currentBatchCount = 0;

		try {
			String sql = buildSSPreparedSql(tableName);
			ps = buildSSPreparedStmt(conn, sql);

			for (SpecificCovariance specificCovariance : covariances) {
				// Parameter indexes follow the placeholders in SPEC_COV_TEMPL: two symbols for the
				// asset id subqueries, then date, then value.
				ps.setString(1, specificCovariance.getAsset1().getSymbol());
				ps.setString(2, specificCovariance.getAsset2().getSymbol());
				ps.setDate(3, sqlDate);
				ps.setDouble(4, specificCovariance.getCovariance());

				ps.addBatch();
				currentBatchCount++;

				// Batches are flushed every MAX_NUMBER_SQL_STATEMENTS_PER_BATCH rows, and the
				// remainder is flushed after the loop. For example, 1,234 rows run as 500, 500 and
				// 234.
				if (currentBatchCount >= MAX_NUMBER_SQL_STATEMENTS_PER_BATCH) {
					executeBatch(ps);
					currentBatchCount = 0;
				}
			}

			if (currentBatchCount > 0) {
				executeBatch(ps);
			}
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					LOG.error("Exception occurred while closing insert statement", e);
				}
			}
		}
	}

	/**
	 * Each asset id is resolved inside the INSERT through this subquery on primary_symbol, so the
	 * statement takes symbols rather than ids.
	 */
	static final String ASSETID_BY_PRISYMBOL = "SELECT asset_id FROM asset WHERE primary_symbol=?";
	static final String SPEC_COV_TEMPL = "INSERT INTO %s (asset_id1, asset_id2, dt, specific_cov_value) "
		+ " VALUES ((%s), (%s), ?, ?);";
	
	/**
	 * Builds a full arms-length prepared statement using both the given
	 * table name and the (statically) formatted parameters.
	 *
	 * @param tableName
	 * @return the SQL statement.
	 */
	private String buildSSPreparedSql(String tableName){
		return String.format(SPEC_COV_TEMPL, tableName, ASSETID_BY_PRISYMBOL, ASSETID_BY_PRISYMBOL);
	}

	/**
	 * Constructs a prepared statement parameterized with the given sql,
	 * from the given SQL/JDBC connection.
	 * 
	 * @return a single SQL statement for batch insertion on a JDBC connection.
	 * @throws SQLException
	 */
	private PreparedStatement buildSSPreparedStmt(Connection conn, String sql) throws SQLException {
		return conn.prepareStatement(sql);
	}

	/**
	 * Executes the given prepared statement in batch.
	 * We assume that this will be a long-running operation.
	 * Inspect the output. Checks for problems, and debug logs counts.
	 */
	private void executeBatch(PreparedStatement ps) throws SQLException {
		int i = 0;
		int failCount = 0;
		int[] numUpdates = null;

		try {
			LOG.debug("Running query: " + ps + " (batch size = " + MAX_NUMBER_SQL_STATEMENTS_PER_BATCH + ")");
			numUpdates = ps.executeBatch();
		} catch (SQLException ex) {
			LOG.error("Error occurred while executing batch update.");

			// Log the error message, and the next exception details
			LOG.error(ex.getMessage(), ex);
			// getNextException carries the driver's detail for batch failures, which the outer
			// message often lacks.
			LOG.error(ex.getMessage(), ex.getNextException());
			throw ex;
		}

		// Check each statement's status code, when done
		for (i=0; i < numUpdates.length; i++) {
			// A batch can return without throwing yet still mark single statements as
			// EXECUTE_FAILED. Any such status fails the whole call with DataException.
			if (numUpdates[i] == Statement.EXECUTE_FAILED) {
				failCount++;
				LOG.error("EXECUTE_FAILED for statement #" + i);
			}
		}

		if (failCount > 0) {
			throw new DataException("Error in batch update");
		}
	}

	/**
	 * Saves specific covariances using PostgreSQL's COPY mechanism.
	 * 
	 * @param covariances
	 * @param effDate
	 * @param tableDisplayName
	 * @throws SQLException 
	 * @throws IOException 
	 */
	private void saveSpecificCovarianceValuesPostgresCopy(Set<SpecificCovariance> covariances, LocalDate effDate,
			String tableDisplayName) throws SQLException, IOException {
		Connection innerConn = ((DelegatingConnection)client.getCurrentConnection()).getInnermostDelegate();
		Statement stmt = null;

		// CopyManager works only on the PostgreSQL driver's own connection, so the pooled DBCP
		// wrapper is unwrapped down to its innermost delegate first. Every statement in this
		// method runs on that inner connection, including the rollback.
		CopyManager copyMgr = new CopyManager((BaseConnection) innerConn);
		// The initial capacity is only a sizing hint. For example, 1,000 covariances reserve
		// 50,000 chars, and the builder grows if rows are longer.
		StringBuilder csvData = new StringBuilder(covariances.size() * 50); // 50 is initial size of each row

		String parentTableName = dataTableDirectoryDAO.findTableNameByTableDisplayName(tableDisplayName);
		String tempTableName = "temp_" + parentTableName; // this needs to be unique per table and transaction

		try {
			// create temp table like the data table because it has the same columns as our data table but
			// we will add temporary columns for primary symbol
			attributeMgr.createSimilarTempTable(innerConn, parentTableName, "temp_" + parentTableName);
			stmt = innerConn.createStatement();

			// add primary symbol columns to temp table
			addPrimarySymbolColumnsToSpecCovarianceTempTable(innerConn, tempTableName);

			//construct csv data
			for (SpecificCovariance specificCovariance : covariances) {

				//add asset id columns but haven't populated their values
				csvData.append(-999999999).append(CSV_FILE_DELIMETER).append(-999999999).append(CSV_FILE_DELIMETER);
				csvData.append(effDate).append(CSV_FILE_DELIMETER);
				csvData.append(specificCovariance.getCovariance()).append(CSV_FILE_DELIMETER); 
				//specific cov primary symbols
				csvData.append(specificCovariance.getAsset1().getSymbol()).append(CSV_FILE_DELIMETER);
				csvData.append(specificCovariance.getAsset2().getSymbol());
				csvData.append("\n");
			}

			// first load the data into temp table of asset_id and date but the asset id is -999999999
			String columnNameList = "asset_id1,asset_id2,dt,specific_cov_value,primary_symbol1,primary_symbol2";
			StringBuilder pgSql = new StringBuilder();
			// The column list must follow the field order written into each CSV row above: two
			// asset id placeholders, date, value, then the two primary symbols. If either order
			// changes and the other does not, values load into the wrong columns.
			pgSql.append("COPY ").append(tempTableName).append(" (" + columnNameList + ")");
			pgSql.append(" FROM STDIN with (FORMAT csv, DELIMITER " + "'" + CSV_FILE_DELIMETER + "'" +")");

			InputStream in = new ByteArrayInputStream(csvData.toString().getBytes("UTF-8"));

			copyMgr.copyIn(pgSql.toString(), in);

			// set asset ids
			updateAssetIdsInSpecCovarianceTempTable(innerConn, tempTableName);

			// drop symbol columns from temp table
			removePrimarySymbolColumnsFromSpecCovarianceTempTable(innerConn, tempTableName);

			// insert from temp table to data table
			insertToSpecificCovarianceTable(innerConn, parentTableName, tempTableName);

		} catch (SQLException e) {
			// Rollback is on the inner connection, and the SQLException is wrapped in the
			// unchecked DataException. IOException from copyIn is not caught here and propagates
			// unchanged.
			innerConn.rollback();
			throw new DataException(e);
		} finally {
			// drop temp table
			String sql = "DROP TABLE IF EXISTS " + tempTableName;
			// stmt is only non-null once createSimilarTempTable has succeeded, so the DROP runs
			// only if a temp table may exist. The DROP runs in the enclosing
			// transaction, on the same inner connection.
			if (stmt != null) {
				stmt.execute(sql);

				stmt.close();
			}
		}
	}

	private void updateAssetIdsInSpecCovarianceTempTable(Connection conn, String tempTableName) throws SQLException {
		Statement stmt = conn.createStatement();
		String sql = "UPDATE " + tempTableName + " SET asset_id1=a.asset_id ";
		sql = sql + "from asset a ";
		sql = sql + "where a.primary_symbol=" + tempTableName + ".primary_symbol1";

		try{
			stmt.execute(sql);

			//set asset id for asset 2
			sql = sql.replace("asset_id1", "asset_id2");
			sql = sql.replace("primary_symbol1", "primary_symbol2");
			stmt.execute(sql);
		}finally{
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	private void addPrimarySymbolColumnsToSpecCovarianceTempTable(Connection conn, String tableName) throws SQLException {

		StringBuilder sql = new StringBuilder();
		sql.append("ALTER TABLE ").append(tableName);
		sql.append(" ADD COLUMN primary_symbol1 varchar(128)");

		String sqlStr = sql.toString();

		Statement stmt = null;

		try{
			stmt = conn.createStatement();
			stmt.execute(sqlStr);
			sqlStr = sqlStr.replace("primary_symbol1", "primary_symbol2");
			stmt.execute(sqlStr);
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	private void removePrimarySymbolColumnsFromSpecCovarianceTempTable(Connection conn, String tableName) throws SQLException {

		StringBuilder sql = new StringBuilder();
		sql.append("ALTER TABLE ").append(tableName);
		sql.append(" DROP COLUMN primary_symbol1");

		String sqlStr = sql.toString();

		Statement stmt = null;

		try{
			stmt = conn.createStatement();
			stmt.execute(sqlStr);

			sqlStr = sqlStr.replace("primary_symbol1", "primary_symbol2");
			stmt.execute(sqlStr);
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	private void insertToSpecificCovarianceTable(Connection conn, String tableName, String tempTableName) throws SQLException {
		Statement stmt = null;
		try{
			stmt = conn.createStatement();
			StringBuilder sql = new StringBuilder();

			sql.append("INSERT INTO ").append(tableName).append(" SELECT * FROM ").append(tempTableName);
			stmt.execute(sql.toString());
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * Saves the given FactorRiskModel's covariance values.
	 * If there are no covariances, nothing is saved.
	 */
	private void saveCovariances(FactorRiskModel frm) throws SQLException {
		RealMatrix covariances = frm.getCovarianceMatrix();
		String frmName = frm.getName();

		DataTableConfiguration tableConfiguration = new ModelFactorDataTableConfiguration(frmName);

		//create the table if needed
		if (dataTableDirMgr.needToCreateNewTable(tableConfiguration)) {
			dataTableDirMgr.createNewDataTable(tableConfiguration);
		}

		//quit here if no covariances
		if (covariances == null 
				|| covariances.getRowDimension() == 0 || covariances.getColumnDimension() == 0) {
			return;
		}

		List<FactorDTO> newFactorDTOs = new ArrayList<>();
		List<FactorDTO> existingFactorDTOs = new ArrayList<>();

		LocalDate effDate = frm.getDate();
		//get factors already existing in factor_model table
		Set<String> dbFactorNames = getFactorNamesFromDb(frmName);

		Map<String, List<DataFactorColumnDTO>> factorDataMap = new HashMap<>();

		//add names to list if different
		for (int i = 0; i < covariances.getRowDimension(); i++) {

			// Row i of the matrix is tied to exposure i. The exposures list must be in the same
			// order as the covariance rows and at least as long.
			Attribute<Double> factor1 = frm.getFactorExposures().get(i);
			// note the getColumnName() of factor col is really the factor name, we need to rename it
			String factor1FullName = factor1.getName() + "." + COVARIANCE;

			// add factor to dto list
			if (dbFactorNames.contains(factor1FullName)) {
				FactorDTO dto = constructFactorDTO(frmName, factor1FullName, factor1.getName(), factor1.getDescription());
				existingFactorDTOs.add(dto);
			} else {
				FactorDTO dto = constructFactorDTO(frmName, factor1FullName, factor1.getName(), factor1.getDescription());
				// Create new columns for factor
				createFactorColumn(tableConfiguration, factor1, factor1FullName);

				newFactorDTOs.add(dto);
			}

			// add values
			List<DataFactorColumnDTO> dataFactorColDtos = factorDataMap.get(factor1.getName()); 
			if (dataFactorColDtos == null) {
				dataFactorColDtos = new ArrayList<DataFactorColumnDTO>();
			}

			factorDataMap.put(factor1FullName, dataFactorColDtos);

			// Only the upper triangle is stored: j starts at i. For example, 3 factors give 3 + 2
			// + 1 = 6 values. getCovarianceMatrix mirrors each value back into both (i, j) and (j,
			// i) when reading.
			for (int j = i; j < covariances.getRowDimension(); j++) {
				Attribute<Double> factor2 = frm.getFactorExposures().get(j);
				// note the getColumnName() of factor col is really the factor name, we need to rename it
				String factor2FullName = factor2.getName() + "." + COVARIANCE;

				DataFactorColumnDTO dfcoldto = getDataFactorColDTO(factor1FullName, factor2FullName, effDate, covariances.getEntry(i, j));
				dataFactorColDtos.add(dfcoldto);
			}
		}

		LOG.debug("created dtos and beginning to save rows in tables");

		//batch insert data rows
		saveFactors(newFactorDTOs);

		saveFactorCovarianceValues(factorDataMap, effDate);

		// Add all the newly added factor DTOs to all the existing factor DTOs.
		newFactorDTOs.addAll(existingFactorDTOs);

		// insert occurrence rows
		saveFactorOccurrence(newFactorDTOs, frmName, effDate, effDate);		
	}

	private void saveFactorOccurrence(List<FactorDTO> factorDTOs, String modelName, LocalDate factorDate, LocalDate factorDataColumnIdDate) {
		List<FactorOccurrenceDTO> factorOccurrenceDTOs = new ArrayList<>();
		for (FactorDTO factorDTO : factorDTOs) {
			FactorOccurrenceDTO factorOccurrenceDTO = new FactorOccurrenceDTO();
			factorOccurrenceDTO.setModelName(modelName);
			factorOccurrenceDTO.setFactorName(factorDTO.getName());
			factorOccurrenceDTO.setDate(factorDate);
			factorOccurrenceDTO.setDataColumnIdDate(factorDataColumnIdDate);
			factorOccurrenceDTOs.add(factorOccurrenceDTO);
		}

		try {
			factorOccurrenceDAO.saveOrUpdateBatch(factorOccurrenceDTOs);
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw new DataException("Error saving factor occurrence " + e.getMessage(), e);
		}
	}

	private void saveFactors(List<FactorDTO> factorDtos) throws SQLException {
		factorDAO.insertBatch(factorDtos);
		LOG.debug("Factor rows (" + factorDtos.size() + ") are inserted to factor table ");
	}

	private void saveFactorCovarianceValues(Map<String, List<DataFactorColumnDTO>> factorDataMap, LocalDate effDate) throws SQLException {
		dataFactorColDAO.saveOrReplaceMultipleColumnsBatch(factorDataMap.values());
		LOG.debug("Saved " + factorDataMap.size() + " sets of factor covariance values");
	}

	private DataFactorColumnDTO getDataFactorColDTO(String factor1Name, String factor2Name, LocalDate date, double value) {
		DataFactorColumnDTO dto = new DataFactorColumnDTO();
		dto.setFactorName(factor1Name);
		dto.setFactorColumnDisplayName(factor2Name); 
		dto.setDate(date);
		dto.setVal(value);
		return dto;
	}

	/**
	 * Creates columns for the given factor.
	 * @param tableConfiguration
	 * @param factor
	 * @throws SQLException 
	 */
	private void createFactorColumn(DataTableConfiguration tableConfiguration,
			Attribute<Double> factor, String factorFullName) throws SQLException	{
		// check if the factor col already exists
		DataColumnDirectoryDTO dto = dataColDirMgr.getDataColumnByName(factorFullName);
		if (dto == null) {
			LOG.debug("creating column " + factorFullName);
			dataColDirMgr.createDataColumn(tableConfiguration, factorFullName, factor.getDescription(),
					factor.getUnitType(), EncryptionType.NONE);
		} else {
			dataColDirMgr.updateDataColumn(factor.getDescription(), dto);
		}
	}

	/**
	 * @param frmName name of the factor risk model
	 * @return factor names from database
	 * @throws SQLException
	 */
	private Set<String> getFactorNamesFromDb(String frmName) throws SQLException {
		Set<String> names = new HashSet<>();
		List<FactorDTO> dtos = factorDAO.findAllByModelName(frmName);
		for (FactorDTO dto : dtos) {
			names.add(dto.getName());
		}
		return names;
	}

	/**
	 * Removes the trailing ".cov" and returns the factor name
	 * (used when retrieving the factor name from existing data)
	 * @param factorName
	 * @return factor name without ".cov"
	 */
	String stripCov(String factorName) {
		// Only a trailing ".cov" is removed. For example, "Value.cov" has length 9, and 9 - 3 - 1
		// = 5 gives "Value". Other names come back unchanged.
		if (factorName.endsWith("." + COVARIANCE)) {
			return factorName.substring(0, factorName.length() - COVARIANCE.length() - 1);
		}
		return factorName;
	}

	private FactorDTO constructFactorDTO(String frmName, String factorName, String dataColumnName, String desc) {
		FactorDTO dto = new FactorDTO();
		dto.setModelName(frmName);
		dto.setName(factorName);
		dto.setDescription(desc);
		dto.setColumnDisplayName(dataColumnName);
		try {
			// check that we don't have 2 different columns with the same name
			FactorDTO result = factorDAO.findByModelNameAndName(frmName, factorName);
			// A factor name may map to only one attribute column per model. Re-saving with a
			// different source column is rejected with DataException.
			if (result != null && !result.getColumnDisplayName().equals(dataColumnName)) {
				String message = "Cannot save factor " + factorName + " for model " + frmName + " because this factor uses a different attribute " + result.getColumnDisplayName();
				LOG.error(message);
				throw new DataException(message);
			}
		} catch (SQLException e) {
			throw new DataException(e);
		}
		return dto;
	}

	private ModelDirectoryDTO getByNameFromList(final String name, List<ModelDirectoryDTO> dtos) {
		ModelDirectoryDTO dto = null;
		try {
			dto = Iterables.find(dtos, new Predicate<ModelDirectoryDTO>() {
				@Override
				public boolean apply(ModelDirectoryDTO m){
					// Names match ignoring case, so the returned map is keyed by the caller's
					// spelling even when model_directory stores a different case.
					return m.getName().equalsIgnoreCase(name);
				}
			});
		} catch (NoSuchElementException e) {
			//no model with this name in the list, return null
		}
		return dto;
	}

	/**
	 * @param frm
	 * @param username 
	 * @param encryption
	 * @throws IllegalArgumentException if a FactorRiskModel already exists for this frm with a different encryption type
	 */
	private void canSaveWithSameEncryptionTypeIfAlreadyExists(FactorRiskModel frm, String username, EncryptionType encryption) {
		Preconditions.checkNotNull(frm, "frm cannot be null");
		EncryptionType exists = isEncrypted(frm.getName());

		// A model seen for the first time may use any encryption type. After that, every save must
		// use exactly the stored type.
		if (exists != null) {
			if (!exists.equals(encryption)) {
				throw new IllegalArgumentException("Cannot save FactorRiskModel \"" + frm.getName() + "\" with different encryption type than it already has." 
						+ " (Already exists with encryption type:" + exists.getName() + " and save attempt was:" + encryption.getName() + ".)");
			}
		}
	}

	private String getAttributeNames(String frmName, Set<Attribute<?>> attributes) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (Attribute<?> attribute : attributes) {
			String attributeName = attribute.getName();

			// all attribute names should begin with the frm name
			if (!AttributeUtils.getAttributePrefix(attributeName).equals(frmName)) {
				throw new IllegalArgumentException(String.format("Attribute %s does not have the same prefix as factor risk model %s", attributeName, frmName));
			}

			sb.append(attributeName);
			// Names are joined with ", " and no trailing separator. For example, three names give
			// "a, b, c".
			if (i != attributes.size()-1) {
				sb.append(", ");
			}
			i++;
		}

		return sb.toString();
	}

	/**
	 * Find all factor risk model that reference the given attributeName on the specific date
	 * @param attributeName
	 * @param date
	 * @return models set
	 */
	public Set<String> getModelsReferencingAttribute(String attributeName, LocalDate date) {
		Preconditions.checkNotNull(attributeName, "attributeName cannot be null");

		Set<String> modelNames = Sets.newHashSet();
		try {
			//get model names by specific risk
			List<ModelDirectoryDTO> modelDTOs = modelDirDAO.findAllByColumnDisplayName(attributeName);
			// A model can reference the attribute either as its specific risk column or as a
			// factor column, so both sources are merged.
			if (!modelDTOs.isEmpty()) {
				for (ModelDirectoryDTO modelDTO : modelDTOs) {
					modelNames.add(modelDTO.getName());
				}
			}

			// model names by factor, if date is not specified, find factor columns from factor directory;
			// if date is specified, find factor columns from factor occurrence table for the given occurrence date
			if (date == null) {
				List<FactorDTO> factorDTOs = factorDAO.findByColumnDisplayName(attributeName);
				for (FactorDTO factorDTO : factorDTOs) {
					modelNames.add(factorDTO.getModelName());
				}
			} else {
				List<FactorOccurrenceDTO> factorOccurrenceDTOs = factorOccurrenceDAO.findByColumnDisplayNameAndDate(attributeName, date);
				for (FactorOccurrenceDTO factorOccurrenceDTO : factorOccurrenceDTOs) {
					modelNames.add(factorOccurrenceDTO.getModelName());
				}
			}

			return modelNames;
		} catch (SQLException e) {
			throw new DataException(e);
		}
	}

	/**
	 * Delete the given custom factor risk model on the specific date
	 * @param modelName
	 * @param date
	 */
	@Override
	public void executeDelete(String modelName, LocalDate date, String username, boolean activeTransaction) {
		Preconditions.checkNotNull(modelName, "modelName cannot be null");
		Preconditions.checkNotNull(username, "username cannot be null");

		//first retrieve the risk model
		SortedSet<FactorRiskModel> models = getHeaders(modelName, date, date, username);

		if (models.isEmpty()) {
			throw new IllegalArgumentException(String.format("Unable to find risk model %s ", modelName));
		} else if (null != date && models.size() > 1) {
			throw new IllegalArgumentException(String.format("Internal error - More than one risk model with the name %s found on the "
					+ "specified date %s", modelName, date.toString()));
		}

		//get tags:model, public, custom
		FactorRiskModel model = models.first();
		Set<Tag> tags = model.getTags();

		//delete custom risk model only
		if (!tags.contains(Tag.CUSTOM_FACTOR_RISK_MODEL)) {
			throw new IllegalArgumentException("Can only delete custom factor risk model.");
		}

		try {
			//delete entry in model_occurrence table
			ModelOccurrenceKey modelOccurrenceKey = new ModelOccurrenceKey(modelName, date);
			int row = modelOccurDAO.delete(modelOccurrenceKey);
			LOG.debug(row +" of rows deleted from model_occurrence table for model: " + modelName + " for date: " + date);

			//delete entry in factor_occurrence
			row = factorOccurrenceDAO.deleteByModelNameAndDate(modelName, date);
			LOG.debug(row +" of rows deleted from factor_occurrence table for model: " + modelName + " for date: " + date);

			// This check runs after the occurrence row is deleted. If that was the last date, the
			// whole model and its tables are removed. Otherwise only this date's data is removed.
			List<LocalDate> dates = modelOccurDAO.findDatesPresent(modelName, null, null);

			//model has no dates present, delete everything else related to this model;
			//otherwise only delete the data for the one date
			if (dates.isEmpty()) {
				deleteModel(modelName);
			} else {
				deleteModel(modelName, date);
			}
		} catch (SQLException ex) {
			LOG.error(ex);
			throw new DataException("Error deleting attribute " + modelName, ex);
		}
	}

	/**
	 * @param modelName the model name of model to delete
	 * @throws SQLException 
	 */
	private void deleteModel(String modelName) throws SQLException {
		// delete all entries in model_tag table
		ModelTagKey modelTagKey = new ModelTagKey();
		modelTagKey.setModelName(modelName);
		//setting the tag name to null should delete all rows for this model (all tags)
		modelTagKey.setTagName(null);

		int row = modelTagDAO.delete(modelTagKey);
		LOG.debug(row +" of rows deleted from model_tag table for model: " + modelName);

		// drop factor_model_[model_name]
		DataTableConfiguration modelFactorConfig = new ModelFactorDataTableConfiguration(modelName);
		// Tables are dropped while their data_table_directory rows still exist, because
		// removeDataTable finds them through that directory by type and suffix. The directory rows
		// are deleted only afterwards.
		removeDataTable(modelFactorConfig, null);

		// drop model_specific_covariance_[model_name]
		DataTableConfiguration modelSpecificCovarianceConfig = new ModelSpecificCovarianceDataTableConfiguration(modelName);
		removeDataTable(modelSpecificCovarianceConfig, null);

		// drop model_asset_[model_name]
		DataTableConfiguration modelAssetConfig = new ModelAssetDataTableConfiguration(modelName);
		removeDataTable(modelAssetConfig, null);

		// delete all entries in factor table
		row = factorDAO.deleteByModelName(modelName);
		LOG.debug(row +" of rows deleted from factor table for model: " + modelName);

		// delete all entries in model_directory table
		row = modelDirDAO.deleteByModelName(modelName);
		LOG.debug(row +" of rows deleted from model_directory table for model: " + modelName);

		// delete entries from data_column_directory and data_table_directory
		deleteFromDataColumnAndTableDirectory(modelFactorConfig);
		deleteFromDataColumnAndTableDirectory(modelSpecificCovarianceConfig);
		deleteFromDataColumnAndTableDirectory(modelAssetConfig);

		row = dataTableDirMgr.removeDataTableIndex(modelAssetConfig);
		LOG.debug(row +" of rows deleted in data_table_indexes for: " + modelAssetConfig);
		row = dataTableDirMgr.removeDataTableIndex(modelFactorConfig);
		LOG.debug(row +" of rows deleted in data_table_indexes for: " + modelFactorConfig);
		row = dataTableDirMgr.removeDataTableIndex(modelSpecificCovarianceConfig);
		LOG.debug(row +" of rows deleted in data_table_indexes for: " + modelSpecificCovarianceConfig);

		//evict the cache in data column manager
		dataColDirMgr.clearCaches();
	}

	/**
	 * @param modelName the model name of model to delete
	 * @param modelDate the date of occurrence to delete
	 * @throws SQLException 
	 */
	private void deleteModel(String modelName, LocalDate modelDate) throws SQLException {
		LOG.debug("remove data table rows for 1 day:" + modelDate);
		// delete model rows in data table
		DataTableConfiguration modelFactorConfig = new ModelFactorDataTableConfiguration(modelName);
		removeDataTable(modelFactorConfig, modelDate);

		DataTableConfiguration modelSpecificCovarianceConfig = new ModelSpecificCovarianceDataTableConfiguration(modelName);
		removeDataTable(modelSpecificCovarianceConfig, modelDate);

		DataTableConfiguration modelAssetConfig = new ModelAssetDataTableConfiguration(modelName);
		removeDataTable(modelAssetConfig, modelDate);

		// delete factors that no longer have any occurrence
		factorDAO.deleteFactorsWithNoOccurrence(modelName);
	}

	private void removeDataTable(DataTableConfiguration tableConfiguration, LocalDate date) throws SQLException {
		List<DataTableDirectoryDTO> tables = dataTableDirectoryDAO.findAllByTableTypeAndSuffix(tableConfiguration.getTableType(),
				tableConfiguration.getSuffix());
		for (DataTableDirectoryDTO table : tables) {
			removeDataTable(table, tableConfiguration.getTableType(), date);
		}
	}

	private void removeDataTable(DataTableDirectoryDTO table, DataTableType dataTableType, LocalDate date) throws SQLException {
		int row = 0;
		// Without a date the whole table goes, so its column tags are removed too. With a date,
		// tags are kept because the columns remain.
		if (date == null) {
			//delete all entries in data_column_tag table
			row = dataColumnTagDAO.deleteByTableDisplayName(table.getTableDisplayName());

			LOG.debug(row +" of rows deleted from data_column_tag table for columns in table: "+ table.getTableDisplayName() + " date:  " + date );
		}

		//delete entries in data_column_occurrence
		row = dataColumnOccurrenceDAO.deleteByTableDisplayNameAndDateDynamic(table.getTableDisplayName(), date);

		LOG.debug(row +" of rows deleted from data_column_occurrence table for columns in table: "+ table.getTableDisplayName() + " date:  " + date );

		if (date != null) {
			// delete entries in data table for the date
			if (DataTableType.MODEL_ASSET.equals(dataTableType)) {
				row = dataAssetDAO.deleteByTableDisplayNameAndDate(table.getTableDisplayName(), date); 
			} else if (DataTableType.MODEL_FACTOR.equals(dataTableType)) {
				row = dataFactorDAO.deleteByTableDisplayNameAndDate(table.getTableDisplayName(), date);
			} else if (DataTableType.MODEL_SPECIFIC_COVARIANCE.equals(dataTableType)) {
				row = modelSpecificCovarianceDAO.delete(table.getTableDisplayName(), date);
			}

			LOG.debug(row +" of rows deleted from table: "+ table.getTableDisplayName() + " date:  " + date );
		} else {
			// drop entire table
			dataTableDirectoryDAO.dropDataTable(table);
			LOG.debug("drop table: " + table.getTableDisplayName());
		}
	}

	private void deleteFromDataColumnAndTableDirectory(DataTableConfiguration tableConfiguration) throws SQLException {
		List<DataTableDirectoryDTO> tables = dataTableDirectoryDAO.findAllByTableTypeAndSuffix(tableConfiguration.getTableType(),
				tableConfiguration.getSuffix());
		for (DataTableDirectoryDTO table : tables) {
			deleteFromDataColumnAndTableDirectory(table);
		}

	}

	private void deleteFromDataColumnAndTableDirectory(DataTableDirectoryDTO table) throws SQLException {
		if (table != null) {
			//delete all entries in data_column_directory table
			int row = dataColumnDirectoryDAO.deleteByDataTableId(table.getDataTableId());
			LOG.debug(row +" of rows deleted from data_column_directory table for table: "+ table.getTableDisplayName());

			//delete all entries in data_table-directory table
			row = dataTableDirectoryDAO.deleteDataTableDirectory(table.getDataTableId());
			LOG.debug(row +" of rows deleted from data_table_directory table for table: "+ table.getTableDisplayName());
		}
	}

	/**
	 * Retrieve factor exposures from data column.
	 */
	public Attribute<Double> getFactorExposure(String modelName, String factorName, LocalDate date, String userId) {
		String factor = factorName;
		if (!factorName.endsWith("." + COVARIANCE)) {
			factor = factor + "." + COVARIANCE;
		}

		try {
			List<FactorOccurrenceDTO> factorOccurrenceDTOs = factorOccurrenceDAO.findByFactorAndDateDynamic(modelName, factor, date, date);	
			if (factorOccurrenceDTOs.isEmpty()) {
				// This is allowed to return null
				return null;
			} else if (factorOccurrenceDTOs.size() > 1) {
				// This never should happen.
				throw new DataException("Found more than 1 instance of factor in database: " + factorOccurrenceDTOs);
			}
			
			FactorOccurrenceDTO factorOccurrenceDTO = factorOccurrenceDTOs.iterator().next();
			Attribute<Double> factorExposure = Attribute.cast(
					attributeMgr.getAttribute(
							factorOccurrenceDTO.getFactorColumnDisplayName(), new LocalDate(factorOccurrenceDTO.getDataColumnIdDate()), userId), Double.class);
			
			// The exposure is returned under the bare factor name and the requested date, not the
			// column's own name and date.
			factorExposure.setName(stripCov(factor));
			factorExposure.setDate(date);

			return factorExposure;
		} catch (SQLException e) {
			String message = "ERROR retrieving factor exposure for: " + modelName + " " + factorName + " on: " + date + " as user: " + userId;
			LOG.error(message, e);
			LOG.error("SQL error cause:", e.getNextException());
			throw new DataException(message, e);
		}
	}


	public SortedSet<LocalDate> getFactorExposureDates(String modelName, String factorName, LocalDate startDate, LocalDate endDate, String userId) {
		SortedSet<LocalDate> localDateSet =  Sets.newTreeSet();

		String factor = factorName;
		if (!factorName.endsWith("." + COVARIANCE)) {
			factor = factor + "." + COVARIANCE;
		}

		try {
			List<LocalDate> dates = factorOccurrenceDAO.findDatesPresent(modelName, factor, startDate, endDate);
			localDateSet.addAll(dates);

			return localDateSet;
		} catch (SQLException e) {
			String message = "ERROR retrieving factor exposure dates for model '" + modelName + "' and factor '" + factorName + "'" 
					+ " between " + (startDate==null ? "ANY" : startDate) + " and " + (endDate==null ? "ANY" : endDate)
					+ " as user '" + userId + "'";
			LOG.error(message, e);
			LOG.error("SQL error cause:", e.getNextException());
			throw new DataException(message, e);
		}
	}

	/**
	 * Result is keyed by date, then by bare factor name, holding that factor's variance.
	 */
	public Map<LocalDate, Map<String,Double>> getFactorVariances(String modelName, LocalDate startDate, LocalDate endDate, String userId) {
		Map<LocalDate, Map<String, Double>> dateVariances = Maps.newHashMap();
		try {
			List<FactorDTO> factorDTOs = factorDAO.findAllByModelName(modelName);
			for (FactorDTO factorDTO : factorDTOs) {
				List<DataFactorColumnDTO> dtos = dataFactorColDAO.findFactorVariancesByDateRange(factorDTO.getName(), startDate, endDate);
				String factorCovName = factorDTO.getName();
				// Assumes every factor name ends with ".cov", as saveCovariances writes them. For
				// example, "Size.cov" becomes "Size".
				String factorName = factorCovName.substring(0, factorCovName.length()-".cov".length());
				for (DataFactorColumnDTO dto : dtos) {
					LocalDate dt = dto.getDate();
					Map<String, Double> values = dateVariances.get(dt);
					if (values == null) {
						values = Maps.newHashMap();
						dateVariances.put(dt, values);
					}
					values.put(factorName, dto.getVal());
				}
			}

			return dateVariances;
		} catch (SQLException e) {
			String message = "ERROR retrieving factor variances for: " + modelName;
			LOG.error(message, e);
			throw new DataException(message, e);
		}	
	}

	@Override
	protected void executeSaveSet(Set<? extends FactorRiskModel> objects, String username,	boolean activeTransaction, EncryptionType encryption, Set<String> sparseObjects) {
		executeSaveSet(objects, username, activeTransaction, encryption);

	}

}
