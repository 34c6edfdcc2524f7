/*
 * Reads and writes factor attributes, which are dated maps from factor name to value. They are
 * stored in four places: a MODEL_FACTOR column directory entry, per-date occurrence records, one
 * factor-column row per factor and date, and tag links. Header reads build one value-less
 * FactorAttribute per occurrence date from the directory description and the tags, and
 * getFromHeader then fills the values from dataFactorColumnDAO. Saves register the column, values,
 * occurrence and tags in that order, and deletes undo them. A null name in a lookup means every
 * name from getNames.
 */
package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dao.AppUserDAO;
import com.teltavo.dataaccess.dao.DataFactorColumnDAO;
import com.teltavo.dataaccess.dao.FactorDAO;
import com.teltavo.dataaccess.dao.ModelDirectoryDAO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.DataFactorColumnDTO;
import com.teltavo.dataaccess.dto.FactorDTO;
import com.teltavo.dataaccess.key.DataFactorColumnKey;
import com.teltavo.dataaccess.table.DataTableConfiguration;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datacontroller.internal.enums.ResultType;
import com.teltavo.datacontroller.internal.table.DataTableConfigurationFactory;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.db.commons.type.DataTableType;
import com.teltavo.model.Tag;
import com.teltavo.model.riskmodel.FactorAttribute;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * executeSave, executeSaveSet and executeDelete override the base template's hooks. All read
 * methods turn SQLException into the unchecked DataException after logging it.
 */
public final class FactorAttributeManager extends AbstractDataManagerUnencryptedTxTemplate<FactorAttribute>
	implements IDataManagerGet<FactorAttribute>, IDataManagerCacheAware{

	private static final Logger LOG = Logger.getLogger(FactorAttributeManager.class);

	private final FactorRiskModelManager factorRiskModelManager;
	private final DataColumnDirectoryManager dataColumnDirectoryManager;
	private final DataColumnOccurrenceManager dataColumnOccurrenceManager;
	private final TagManager tagManager;

	private final DataFactorColumnDAO dataFactorColumnDAO;
	private final FactorDAO factorDAO;

	private final DataTableConfigurationFactory dataTableConfigurationFactory;

	@Inject
	private FactorAttributeManager(SqlMapClientProvider provider, FactorRiskModelManager factorRiskModelManager,
			DataTableDirectoryManager dataTableDirMgr,
			DataColumnDirectoryManager dataColumnDirMgr, DataColumnOccurrenceManager dataColumnOccurrenceMgr, 
			TagManager tagMgr, DataFactorColumnDAO dataFactorColumnDAO, FactorDAO factorDAO, ModelDirectoryDAO modelDirDAO, AppUserDAO appUserDAO) {
		super(provider);

		this.factorRiskModelManager = factorRiskModelManager;
		this.dataColumnDirectoryManager = dataColumnDirMgr;
		this.dataColumnOccurrenceManager = dataColumnOccurrenceMgr;
		this.tagManager = tagMgr;
		this.dataFactorColumnDAO = dataFactorColumnDAO;
		this.factorDAO = factorDAO;

		// The configuration factory is built here from the two DAOs rather than injected, and it
		// is used only by executeSave to pick the table for a new column.
		this.dataTableConfigurationFactory = new DataTableConfigurationFactory(appUserDAO, modelDirDAO);
	}

	@Override
	public void clearCaches() {
		// Only the column directory manager is reset, and it is the source of the name validation
		// and directory lookups in this class.
		dataColumnDirectoryManager.clearCaches();
	}

	/**
	 * Gets a single FactorAttribute for the given name and date, filled with its factor values.
	 * Returns null if no header exists for that name and date.
	 */
	public FactorAttribute getFromHeader(String factorAttributeName, LocalDate factorAttributeDate) {
		// Passing the same date as start and end limits the header search to that one date.
		Set<FactorAttribute> factorAttributeHeaders = getHeaders(factorAttributeName, factorAttributeDate,
				factorAttributeDate);

		if (factorAttributeHeaders.isEmpty()) {
			return null;
		}
		// An empty set has already returned null, so the first header is the one for the requested
		// date.
		FactorAttribute factorAttribute = factorAttributeHeaders.iterator().next();
		try {
			List<DataFactorColumnDTO> dataFactorColumnDTOs = dataFactorColumnDAO.findAllByDate(factorAttributeName,
					factorAttributeDate);

			for (DataFactorColumnDTO dataFactorColumnDTO : dataFactorColumnDTOs) {
				// Stored factor names carry the ".cov" suffix that executeSave appends, and each
				// is passed through stripCov before becoming a map key. executeDelete appends
				// ".cov" to these keys again to rebuild the row keys, so the two must stay
				// consistent.
				factorAttribute.put(factorRiskModelManager.stripCov(dataFactorColumnDTO.getFactorName()),
						dataFactorColumnDTO.getVal());
			}

			return factorAttribute;
		} catch (SQLException e) {
			LOG.error("ERROR retrieving FactorAttribute: " + factorAttributeName + " on date: " + factorAttributeDate,
					e);
			throw new DataException("ERROR retrieving FactorAttribute: " + factorAttributeName + " on date: "
					+ factorAttributeDate, e);
		}
	}

	public SortedSet<FactorAttribute> getHeaders(String factorAttributeName, LocalDate startDate, LocalDate endDate) {
		SortedSet<FactorAttribute> factorAttributes = new TreeSet<>();

		// A null name expands to one recursive call per name from getNames, with results merged
		// into one sorted set.
		if (factorAttributeName == null) {
			Set<String> names = getNames();
			for (String name : names) {
				factorAttributes.addAll(getHeaders(name, startDate, endDate));
			}
			return factorAttributes;
		}

		try {
			// An unknown or wrong-type name yields an empty set rather than an exception.
			if (!validateAttributeName(factorAttributeName, DataTableType.MODEL_FACTOR, dataColumnDirectoryManager)) {
				return factorAttributes;
			}

			Set<Tag> tags = tagManager.getAttributeTags(factorAttributeName);

			DataColumnDirectoryDTO dataColumnDirectoryDTO = dataColumnDirectoryManager
					.getDataColumnByName(factorAttributeName);

			// The stored table type name is compared case-insensitively with the enum name, and
			// any other type also yields an empty set.
			if (dataColumnDirectoryDTO.getDataTableTypeName().equalsIgnoreCase(DataTableType.MODEL_FACTOR.name())) {
				String description = dataColumnDirectoryDTO.getColumnDescription();

				Set<LocalDate> occurrenceDates = dataColumnOccurrenceManager.getOccurrencesByColumnName(factorAttributeName,
						startDate, endDate);
				
				for (LocalDate occurrenceDate : occurrenceDates) {
					// The value map starts empty, and only getFromHeader fills it.
					FactorAttribute factorAttribute = new FactorAttribute(factorAttributeName, description,
							occurrenceDate, new HashMap<String, Double>(), tags);
					factorAttributes.add(factorAttribute);
				}
			}
		} catch (SQLException e) {
			LOG.error("ERROR retrieving FactorAttribute header: " + factorAttributeName + " on dates: " + startDate
					+ " -> " + endDate, e);
			throw new DataException("ERROR retrieving FactorAttribute header: " + factorAttributeName + " on date: "
					+ startDate + " -> " + endDate, e);
		}

		return factorAttributes;
	}

	/**
	 * The result is the union of getHeaders over every name linked to the tag, so each header has
	 * an empty value map.
	 */
	public SortedSet<FactorAttribute> getHeadersForTag(Tag tag, LocalDate startDate, LocalDate endDate) {
		SortedSet<FactorAttribute> factorAttributes = new TreeSet<>();
		Set<String> attNames = getNamesForTag(tag);
		for (String name : attNames) {
			factorAttributes.addAll(getHeaders(name, startDate, endDate));
		}
		return factorAttributes;
	}

	@Override
	public SortedSet<FactorAttribute> getSet(String factorAttributeName, LocalDate startDate, LocalDate endDate,
			ResultType type, String username) {
		// A non-null name is answered directly; null merges the result of every name from
		// getNames.
		if (factorAttributeName != null) {
			return getFactorAttributes(factorAttributeName, startDate, endDate, type, username);
		}
		SortedSet<FactorAttribute> factorAttributes = new TreeSet<>();
		Set<String> names = getNames();
		for (String name : names) {
			factorAttributes.addAll(getFactorAttributes(name, startDate, endDate, type, username));
		}

		return factorAttributes;
	}

	private SortedSet<FactorAttribute> getFactorAttributes(String factorAttributeName, LocalDate startDate,
			LocalDate endDate, ResultType type, String username) {
		if (factorAttributeName == null) {
			throw new DataException("Internal Error, factorAttributeName cannot be null at this point.");
		}

		SortedSet<FactorAttribute> attributes = new TreeSet<FactorAttribute>();

		try {
			if (!validateAttributeName(factorAttributeName, DataTableType.MODEL_FACTOR, dataColumnDirectoryManager)) {
				return attributes;
			}

			// FULL calls getFromHeader per date, which repeats a header lookup and runs a value
			// query for each date, so cost grows with the number of dates. Any other type returns
			// value-less headers.
			if (type.equals(ResultType.FULL)) {
				Set<LocalDate> occurrenceDates = dataColumnOccurrenceManager
						.getOccurrencesByColumnName(factorAttributeName, startDate, endDate);
				for (LocalDate occurrenceDate : occurrenceDates) {
					attributes.add(getFromHeader(factorAttributeName, occurrenceDate));
				}
			} else {
				return getHeaders(factorAttributeName, startDate, endDate);
			}
		} catch (SQLException ex) {
			LOG.error(ex.getMessage(), ex);
			throw new DataException("Error getting FactorAttributes", ex);
		}

		return attributes;
	}

	@Override
	public FactorAttribute getFromHeader(FactorAttribute factorAttribute, String userId) {
		// userId is not used; only the header's name and date select the result.
		return getFromHeader(factorAttribute.getName(), factorAttribute.getDate());
	}

	@Override
	public SortedSet<LocalDate> getDatesPresent(String name, LocalDate startDate, LocalDate endDate, String userId) {
		SortedSet<LocalDate> factorAttributeDates = new TreeSet<LocalDate>();
		try {
			Set<String> factorAttributeNames = Sets.newHashSet();
			// Null means all names, while a name that fails validation leaves the set empty and
			// the result has no dates.
			if (name == null) {
				factorAttributeNames = getNames();
			} else if (validateAttributeName(name, DataTableType.MODEL_FACTOR, dataColumnDirectoryManager)) {
				factorAttributeNames.add(name);
			}

			for (String faName : factorAttributeNames) {
				factorAttributeDates.addAll(dataColumnOccurrenceManager.getOccurrencesByColumnName(faName, startDate, endDate));
			}
		} catch (SQLException ex) {
			LOG.error(ex.getMessage(), ex);
			throw new DataException("Error getting dates", ex);
		}

		return factorAttributeDates;
	}

	@Override
	public SortedSet<String> getNames() {
		SortedSet<String> factorAttributeNames = new TreeSet<String>();

		try {
			List<DataColumnDirectoryDTO> dtos = dataColumnDirectoryManager
					.getDataColumnsByTypeList(Lists.newArrayList(DataTableType.MODEL_FACTOR));
			for (DataColumnDirectoryDTO dto : dtos) {
				String attributeName = dto.getColumnDisplayName();

				factorAttributeNames.add(attributeName);
			}

			Set<String> factorNames = new HashSet<>();

			List<FactorDTO> factorDTOs = factorDAO.findAll();
			for (FactorDTO factorDTO : factorDTOs) {
				factorNames.add(factorDTO.getName());
			}

			factorAttributeNames.removeAll(factorNames);

			return factorAttributeNames;
		} catch (SQLException ex) {
			LOG.error("Error getting factorAttribute names.", ex);
			throw new DataException("Error getting factorAttribute names.", ex);
		}
	}

	@Override
	public SortedSet<FactorAttribute> getSetForTag(Tag tag, LocalDate startDate, LocalDate endDate, ResultType type,
			String username) {
		SortedSet<FactorAttribute> attributes = new TreeSet<>();
		Set<String> attributeNames = getNamesForTag(tag);

		for (String name : attributeNames) {
			attributes.addAll(getFactorAttributes(name, startDate, endDate, type, username));
		}

		return attributes;
	}

	@Override
	public SortedSet<String> getNamesForTag(Tag tag) {
		try {
			List<DataTableType> assetTypes = new ArrayList<DataTableType>();
			assetTypes.add(DataTableType.MODEL_FACTOR);
			return tagManager.getAttributeNamesByTag(tag.getName(), assetTypes);
		} catch (SQLException ex) {
			LOG.error("ERROR getting factorAttribute names by tag name: " + tag.getName(), ex);
			throw new DataException("ERROR getting factorAttribute names by tag name: " + tag.getName(), ex);
		}
	}

	@Override
	public Set<Tag> getTagsForName(String name) {
		try {
			return tagManager.getAttributeTags(name);
		} catch (SQLException ex) {
			LOG.error("ERROR getting tags by factorAttribute  name: " + name, ex);
			throw new DataException("ERROR getting tags for factorAttribute name: " + name, ex);
		}
	}

	@Override
	protected void executeSave(FactorAttribute factorAttribute, String username, boolean activeTransaction) {
		try {
			DataTableConfiguration tableConfiguration = dataTableConfigurationFactory
					.getDataTableConfiguration(factorAttribute);

			// The column is created on the first save of a name; later saves only update its
			// description.
			createFactorAttributeColumn(tableConfiguration, factorAttribute);

			LocalDate factorAttributeDate = factorAttribute.getDate();

			List<DataFactorColumnDTO> dataFactorColumnDTOs = Lists.newArrayList();
			for (String factorName : factorAttribute.keySet()) {
				Double factorValue = factorAttribute.get(factorName);

				// For example, factor "size" is stored under the factor name "size.cov" for this
				// attribute and date.
				String factorDataColumnDisplayName = factorName + ".cov";

				DataFactorColumnDTO dataFactorColumnDTO = new DataFactorColumnDTO();
				dataFactorColumnDTO.setFactorColumnDisplayName(factorAttribute.getName());
				dataFactorColumnDTO.setDate(factorAttributeDate);
				dataFactorColumnDTO.setFactorName(factorDataColumnDisplayName);
				dataFactorColumnDTO.setVal(factorValue);

				dataFactorColumnDTOs.add(dataFactorColumnDTO);
			}

			// All rows for this attribute and date go in one batch call keyed by name and date.
			dataFactorColumnDAO.saveOrReplaceColumnBatch(factorAttribute.getName(), factorAttributeDate,
					dataFactorColumnDTOs);

			// The occurrence is recorded after the values, and header reads discover dates only
			// through occurrences.
			dataColumnOccurrenceManager.addOccurrence(factorAttribute.getName(), factorAttribute.getDate());

			tagManager.saveAttributeTags(factorAttribute, username, activeTransaction);
		} catch (IllegalArgumentException iae) {
			LOG.error("Cannot save FactorAttribute without proper name prefix: " + factorAttribute.getName(), iae);
			throw new DataException("ERROR saving FactorAttribute: " + factorAttribute.getName(), iae);
		} catch (SQLException ex) {
			LOG.error("ERROR saving FactorAttribute: " + factorAttribute.getName(), ex);
			throw new DataException("ERROR saving FactorAttribute: " + factorAttribute.getName(), ex);
		}
	}

	@Override
	protected void executeSaveSet(Set<? extends FactorAttribute> factorAttributes, String username,
			boolean activeTransaction) {
		for (FactorAttribute factorAttribute : factorAttributes) {
			// Attributes are saved one by one; a DataException stops the loop, and attributes
			// already saved are not undone here.
			executeSave(factorAttribute, username, activeTransaction);
		}
	}

	@Override
	protected void executeDelete(String factorAttributeName, LocalDate date, String username,
			boolean activeTransaction) {
		// The current values are read first so the factor rows to delete are known; a date with no
		// header makes delete a no-op.
		FactorAttribute att = getFromHeader(factorAttributeName, date);
		if (att == null) {
			return;
		}
		try {
			for (String factorName : att.keySet()) {
				String factorColumnName = factorName + ".cov";
				DataFactorColumnKey key = new DataFactorColumnKey(factorAttributeName, factorColumnName, date);
				dataFactorColumnDAO.delete(key);
			}

			// The occurrence is removed before the remaining dates are counted, so deleting the
			// last date makes the set empty.
			dataColumnOccurrenceManager.removeOccurrence(factorAttributeName, date);

			// once no dates remain, drop the tags and the column itself
			Set<LocalDate> dates = dataColumnOccurrenceManager.getOccurrencesByColumnName(factorAttributeName, null,
					null);
			if (dates.isEmpty()) {
				tagManager.removeAttributeTags(factorAttributeName, Collections.<Tag> emptySet());
				dataColumnDirectoryManager.removeTableColumn(factorAttributeName);
			}
		} catch (SQLException e) {
			LOG.error("Error deleting factor attribute: " + factorAttributeName + " on date:" + date, e);
			throw new DataException("Error deleting factor attribute: " + factorAttributeName + " on date:" + date, e);
		}
	}

	/**
	 * A null directory entry means a new column is created unencrypted with the attribute's unit
	 * type. Otherwise only the description is updated, and tableConfig and the unit type are not
	 * used.
	 */
	private void createFactorAttributeColumn(DataTableConfiguration tableConfig, FactorAttribute factorAttribute)
			throws SQLException {
		DataColumnDirectoryDTO dto = dataColumnDirectoryManager.getDataColumnByName(factorAttribute.getName());
		if (dto == null) {
			LOG.debug("creating FactorAttribute column " + factorAttribute.getName());
			dataColumnDirectoryManager.createDataColumn(tableConfig, factorAttribute.getName(),
					factorAttribute.getDescription(), factorAttribute.getUnitType(), EncryptionType.NONE);
		} else {
			dataColumnDirectoryManager.updateDataColumn(factorAttribute.getDescription(), dto);
		}
	}
}
