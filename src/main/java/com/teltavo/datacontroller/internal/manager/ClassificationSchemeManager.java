/*
 * Reads, saves and deletes classification schemes. Each scheme is a named base row plus dated
 * occurrences, and each occurrence has level names, a weighted tree of nodes and tags. Reads fetch
 * the matching scheme and occurrence rows, load tags and levels, and for ResultType.FULL rebuild
 * the node tree from node rows and parent-child link rows. Saves upsert the base row, clear and
 * re-record the occurrence, write the levels, insert the nodes through a visitor, then batch-save
 * the links and the tags. Deletes remove the rows of each occurrence, and also drop tags and the
 * base row once no dates remain or when no date was given.
 */
package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dao.ClassificationSchemeDAO;
import com.teltavo.dataaccess.dao.ClassificationSchemeOccurrenceDAO;
import com.teltavo.dataaccess.dao.ClassificationSchemeTagDAO;
import com.teltavo.dataaccess.dto.ClassificationHierarchyDTO;
import com.teltavo.dataaccess.dto.ClassificationNodeDTO;
import com.teltavo.dataaccess.dto.ClassificationSchemeDTO;
import com.teltavo.dataaccess.dto.ClassificationSchemeLevelDTO;
import com.teltavo.dataaccess.dto.ClassificationSchemeOccurrenceDTO;
import com.teltavo.dataaccess.dto.ClassificationSchemeTagDTO;
import com.teltavo.dataaccess.dto.ClassificationSchemeWithOccurrenceDTO;
import com.teltavo.dataaccess.key.ClassificationSchemeOccurrenceKey;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datacontroller.internal.enums.ResultType;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.model.Tag;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationNodeVisitor;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.ClassificationUtils;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.annotation.Nullable;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Class for interacting with Classification level data
 */
public final class ClassificationSchemeManager extends AbstractDataManagerUnencryptedTxTemplate<ClassificationScheme> implements IDataManagerGet<ClassificationScheme> {

	private static final Logger LOG = Logger.getLogger(ClassificationSchemeManager.class);
	private final TagManager tagManager;
	private final ClassificationSchemeDAO schemeDAO;
	private final ClassificationSchemeOccurrenceDAO schemeOccurDAO;
	private final ClassificationSchemeTagDAO schemeTagDAO;

	@Inject
	private ClassificationSchemeManager(SqlMapClientProvider provider,
										ClassificationSchemeDAO schemeDAO,
										ClassificationSchemeOccurrenceDAO schemeOccurDAO,
										ClassificationSchemeTagDAO schemeTagDAO,
										TagManager tagManager) {
		super(provider);
		this.schemeDAO = schemeDAO;
		this.schemeOccurDAO = schemeOccurDAO;
		this.schemeTagDAO = schemeTagDAO;
		this.tagManager = tagManager;
	}

	@Override
	public ClassificationScheme getFromHeader(ClassificationScheme header, String username) {
		// Uses the header's name and date only, and always asks for the full node tree.
		return get(header.getName(), header.getDate(), ResultType.FULL, username);
	}

	public ClassificationScheme get(String name, LocalDate date, ResultType type, String username) {
		LOG.debug("get classification scheme - " + name + " " + date);
		try {
			// Passing the same date as both start and end restricts the lookup to a single date.
			// No match returns null, and more than one match is treated as an error.
			List<ClassificationSchemeWithOccurrenceDTO> schemeDTOs = schemeDAO.findAllDynamicWithOccurrence(name, date, date);
			if (schemeDTOs.isEmpty()) {
				return null;
			}
			if (schemeDTOs.size() > 1) {
				throw new DataException("Error getting classification scheme - more than 1 result was returned for name and date provided");
			}
			return getOneScheme(schemeDTOs.get(0), type, username);
		} catch (SQLException e) {
			throw new DataException(e);
		}
	}

	private ClassificationScheme getOneScheme(ClassificationSchemeWithOccurrenceDTO schemeDTO, ResultType type, String username) {
		LOG.debug("get classification scheme - database ID " + schemeDTO.getClassificationSchemeId());
		try {
			Set<Tag> tags = getClassificationSchemeTags(schemeDTO);
			// The unmodifiable list is copied into a LinkedList so that its first entry can be
			// removed. For example ["All", "Region", "Country"] is stored as ["Region",
			// "Country"]. This relies on the DAO returning at least one level.
			List<String> schemeLevels = Collections.unmodifiableList(schemeDAO.findLevels(schemeDTO));
			List<String> schemeLevelsCopy = new LinkedList<String>(schemeLevels);
			schemeLevelsCopy.remove(0); //the first element is always "All", and we don't want to store that
			// The root stays null unless FULL was requested, so any other result type yields a
			// scheme with no node tree.
			ClassificationNode root = null;
			if (ResultType.FULL == type) {
				List<ClassificationHierarchyDTO> hierarchy = schemeDAO.findHierarchy(schemeDTO);
				List<ClassificationNodeDTO> nodes = schemeDAO.findNodes(schemeDTO);
				// Sorts the nodes by ascending node ID before the tree is built.
				Collections.sort(nodes, new Comparator<ClassificationNodeDTO>() {
					@Override
					public int compare(ClassificationNodeDTO o1, ClassificationNodeDTO o2) {
						return o1.getNodeId().compareTo(o2.getNodeId());
					}
				});
				root = buildNodeTree(hierarchy, nodes);
			}
			return new ClassificationScheme(schemeDTO.getName(), schemeDTO.getDescription(),
											schemeDTO.getDate(), root, schemeLevelsCopy, tags);
		} catch (SQLException e) {
			throw new DataException(e);
		}
	}

	/**
	 * The root is the only node ID that never appears as a child. With nodes {1,2,3} and links 1→2
	 * and 1→3, the child IDs are {2,3}, which leaves {1}. Zero or several leftover IDs throw
	 * DataException.
	 */
	private ClassificationNode buildNodeTree(List<ClassificationHierarchyDTO> hierarchy,
											 List<ClassificationNodeDTO> nodes) {
		//map from ID to node
		Map<Integer, ClassificationNodeDTO> nodeMap = new HashMap<Integer, ClassificationNodeDTO>();

		//map from node ID to children
		Set<Integer> nodeIDs = new HashSet<Integer>();
		Set<Integer> childIDs = new HashSet<Integer>();
		Map<Integer, List<ClassificationHierarchyDTO>> childMap = new HashMap<Integer, List<ClassificationHierarchyDTO>>();

		for (ClassificationNodeDTO node: nodes) {
			nodeMap.put(node.getNodeId(), node);
			nodeIDs.add(node.getNodeId()); //only things that aren't children will be left
			childMap.put(node.getNodeId(), new ArrayList<ClassificationHierarchyDTO>());
		}
		for (ClassificationHierarchyDTO h: hierarchy) {
			childIDs.add(h.getChildId());
			// Every parent ID in the hierarchy must belong to one of the loaded nodes, because
			// childMap only has entries for those IDs.
			childMap.get(h.getParentId()).add(h);
		}
		nodeIDs.removeAll(childIDs);
		if (nodeIDs.size() != 1) {
			throw new DataException("ClassificationScheme in DB doesn't have a unique root");
		}
		Integer rootID = nodeIDs.iterator().next();
		return buildNode(nodeMap.get(rootID), nodeMap, childMap);
	}

	/**
	 * Builds a node by recursing into each child first, so the recursion depth equals the tree
	 * depth. Each child is paired with the weight taken from its link row.
	 */
	private ClassificationNode buildNode(ClassificationNodeDTO nodeDTO, Map<Integer, ClassificationNodeDTO> nodeMap,
										 Map<Integer, List<ClassificationHierarchyDTO>> childMap) {
		Map<ClassificationNode, Double> nodeChildren = new HashMap<ClassificationNode, Double>();
		for (ClassificationHierarchyDTO h: childMap.get(nodeDTO.getNodeId())) {
			nodeChildren.put(buildNode(nodeMap.get(h.getChildId()), nodeMap, childMap), h.getWeight());
		}
		return new ClassificationNode(nodeDTO.getName(), nodeDTO.getDescription(),
									  nodeDTO.getCode(), nodeChildren);
	}

	@Override
	public SortedSet<ClassificationScheme> getSet(String name, LocalDate startDate, LocalDate endDate, ResultType type,
												  String username) {
		LOG.debug("getSet - " + name + " " + startDate + " " + endDate);
		// Results land in a TreeSet, so they are ordered by ClassificationScheme's own comparison,
		// and schemes that compare equal collapse to one.
		SortedSet<ClassificationScheme> schemes = new TreeSet<ClassificationScheme>();
		ClassificationScheme scheme;
		try {
			List<ClassificationSchemeWithOccurrenceDTO> schemeDTOs = schemeDAO.findAllDynamicWithOccurrence(name, startDate, endDate);
			LOG.debug("schemeDTOs size - " + schemeDTOs.size());
			for (ClassificationSchemeWithOccurrenceDTO dto : schemeDTOs) {
				scheme = getOneScheme(dto, type, username);
				if (scheme != null) {
					schemes.add(scheme);
				}
			}
			return schemes;
		} catch (SQLException e) {
			throw new DataException(e);
		}
	}


	/**
	 * Tags are looked up by scheme name, so every occurrence of a scheme shares the same tags.
	 * When none exist an immutable empty set is returned.
	 */
	private Set<Tag> getClassificationSchemeTags(ClassificationSchemeWithOccurrenceDTO schemeDTO) throws SQLException {
		List<ClassificationSchemeTagDTO> schemeTags = schemeTagDAO.findAllTagsPresent(schemeDTO.getName());
		if (schemeTags.isEmpty()) {
			return Collections.emptySet();
		}
		Set<Tag> tags = new HashSet<Tag>();
		for (ClassificationSchemeTagDTO tagDTO: schemeTags) {
			tags.add(new Tag(tagDTO.getTagName(), tagDTO.getTagDescription()));
		}
		return tags;
	}

	@Override
	public SortedSet<LocalDate> getDatesPresent(String name, LocalDate startDate, LocalDate endDate, String username) {
		LOG.debug("getDatesPresent");
		try {
			List<LocalDate> dates = schemeOccurDAO.findDatesPresent(name, startDate, endDate);
			// The TreeSet sorts the dates and drops duplicates.
			return Sets.newTreeSet(dates);
		} catch (SQLException e) {
			LOG.error("error retrieving dates present - " + name + " " + e.getMessage());
			throw new DataException(e);
		}
	}

	@Override
	public SortedSet<String> getNames() {
		LOG.debug("getNames");
		List<ClassificationSchemeDTO> dtos = null;
		try {
			dtos = schemeDAO.findAll();
			SortedSet<String> names = new TreeSet<String>();
			// Names are collected into a sorted set, so duplicate names collapse.
			for (ClassificationSchemeDTO dto : dtos) {
				names.add(dto.getName());
			}
			return names;
		} catch (SQLException e) {
			LOG.error("Error retrieving classification scheme names " + e.getMessage());
			throw new DataException(e);
		}
	}

	@Override
	protected void executeDelete(String schemeName, @Nullable LocalDate schemeDate, String userId, boolean activeTransaction){
		try {
			deleteScheme(schemeName, schemeDate);
		}
		catch (SQLException e) {
			String message = "ERROR deleting classification scheme: " + schemeName + " on date:" + schemeDate;
			LOG.error(message, e);
			throw new DataException(message, e);
		}
	}

	/**
	 * schemeDate may be null, and in that case the DAO query alone decides which occurrences
	 * match.
	 */
	private void deleteScheme(String schemeName, @Nullable LocalDate schemeDate) throws SQLException {
		List<ClassificationSchemeWithOccurrenceDTO> occurDTOs = schemeDAO.findAllDynamicWithOccurrence(schemeName, schemeDate,
																									   schemeDate);
		// For each matched occurrence, its hierarchy, level and node rows are deleted before the
		// occurrence row itself.
		for (ClassificationSchemeWithOccurrenceDTO dto: occurDTOs) {
			ClassificationSchemeOccurrenceDTO occurDTO = new ClassificationSchemeOccurrenceDTO();

			occurDTO.setClassificationSchemeDate(dto.getDate());
			occurDTO.setClassificationSchemeId(dto.getClassificationSchemeId());
			schemeDAO.deleteHierarchy(occurDTO);
			schemeDAO.deleteLevels(occurDTO);
			schemeDAO.deleteNodes(occurDTO);
			ClassificationSchemeOccurrenceKey key = occurDTO.toKey();
			schemeOccurDAO.delete(key);
		}
		// Rechecks which dates remain for this name after the occurrence deletions above.
		List<LocalDate> dates = schemeOccurDAO.findDatesPresent(schemeName, null, null);
		// Tags and the base scheme row are removed only when no dates remain, or when the caller
		// gave no date. The base row's ID is taken from the first matched occurrence, so if
		// nothing matched, the base row is left in place.
		if ((dates.isEmpty() || (schemeDate == null))) {
			Set<Tag> tags = Sets.newHashSet();
			tags = tagManager.removeClassificationSchemeTags(schemeName, tags);
			if (!occurDTOs.isEmpty()) {
				schemeDAO.delete(occurDTOs.iterator().next().getClassificationSchemeId());
			}
		}
	}


	@Override
	protected void executeSave(ClassificationScheme scheme, String username, boolean activeTransaction) {
		LOG.info("saving classification scheme - " + scheme.getName() + " " + scheme.getDate());
		try {
            /* Save base scheme */
			ClassificationSchemeDTO dto = new ClassificationSchemeDTO();
			dto.setName(scheme.getName());
			dto.setDescription(scheme.getDescription());
			schemeDAO.saveOrUpdate(dto);
			// The scheme ID is read from the dto after saveOrUpdate. Recording the occurrence
			// first also clears any old hierarchy, node and level rows for that ID and date, so a
			// re-save replaces the data instead of adding to it.
			insertIntoOccurrenceTable(dto.getClassificationSchemeId(), scheme.getDate());
			insertIntoLevelTable(dto.getClassificationSchemeId(), scheme);
			// Node rows are written during the traversal inside insertHierarchy, and the link rows
			// are written afterwards.
			insertHierarchy(dto.getClassificationSchemeId(), scheme); //also need to saveNode nodes
			tagManager.saveClassificationSchemeTags(scheme, username, activeTransaction);
		} catch (SQLException e) {
			LOG.error("Error saving classification scheme", e);
			throw new DataException("Error saving classification scheme", e);
		}
		LOG.info("Classification scheme " + scheme.getName() + " saved to database");
	}

	@Override
	protected void executeSaveSet(Set<? extends ClassificationScheme> schemes, String username, boolean activeTransaction) {
		for (ClassificationScheme scheme : schemes) {
			// Each scheme goes through the inherited save method one at a time, rather than
			// calling executeSave directly.
			save(scheme, username, activeTransaction);
		}
	}

	@Override
	public SortedSet<ClassificationScheme> getSetForTag(Tag tag, LocalDate startDate, LocalDate endDate, ResultType type,
														String username) {
		LOG.debug("getForTag");
		SortedSet<ClassificationScheme> schemes = new TreeSet<ClassificationScheme>();
		List<ClassificationSchemeTagDTO> schemeTagDTOs = null;
		try {
			schemeTagDTOs = schemeTagDAO.findAllByTag(tag.getName());
		} catch (SQLException e) {
			LOG.error("error getting classification schemes for tag  - " + tag.getName() + " " + e.getMessage());
			throw new DataException(e);
		}

		// A scheme reachable through more than one tag row appears only once, because the results
		// are merged into a TreeSet.
		if (schemeTagDTOs != null && !schemeTagDTOs.isEmpty()) {
			for (ClassificationSchemeTagDTO schemeTagDTO : schemeTagDTOs) {
				schemes.addAll(getSet(schemeTagDTO.getClassificationSchemeName(), startDate, endDate, type, username));
			}
		}
		return schemes;
	}

	@Override
	public SortedSet<String> getNamesForTag(Tag tag) {
		LOG.debug("getNamesForTag");
		try {
			return tagManager.getClassificationSchemeNamesByTag(tag.getName());
		} catch (SQLException ex) {
			LOG.error(ex.getMessage(), ex);
			throw new DataException("Error getting classification scheme names for tag " + tag.getName(), ex);
		}
	}

	@Override
	public Set<Tag> getTagsForName(String name) {
		LOG.debug("getTagsForName");
		try {
			return tagManager.getClassificationSchemeTags(name);
		} catch (SQLException ex) {
			LOG.error(ex.getMessage(), ex);
			throw new DataException("Error getting classification scheme tags for name " + name, ex);
		}
	}

	public boolean classificationSchemeExists(String name){
		try {
			return schemeDAO.classificationSchemeExists(name);
		} catch (SQLException e) {
			throw new DataException("Error checking scheme existence for the given name: " + name, e);
		}
	}

	/**
	 * Links are saved in one batch after the traversal, because each link needs the generated IDs
	 * of both its parent and its child.
	 */
	private void insertHierarchy(int schemeId, ClassificationScheme scheme) throws SQLException {
		NodeInserter nodeInserter = new NodeInserter(schemeId, scheme.getDate());
		ClassificationUtils.traverseDepthFirst(scheme.getRoot(), nodeInserter, true, 0);
		schemeDAO.saveHierarchy(nodeInserter.getHierarchyDTOs());
	}

	/**
	 * Visitor that saves each node as it is visited and records the node's generated ID in
	 * nodeIdMap. It builds link DTOs from those IDs and keeps them for a later batch save.
	 */
	private class NodeInserter implements ClassificationNodeVisitor {
		private final Map<ClassificationNode, Integer> nodeIdMap = new HashMap<ClassificationNode, Integer>();
		private final List<ClassificationHierarchyDTO> hierarchyDTOs = new ArrayList<ClassificationHierarchyDTO>();
		private final Integer schemeId;
		private final LocalDate schemeDate;

		public NodeInserter(Integer schemeId, LocalDate schemeDate) {
			this.schemeId = schemeId;
			this.schemeDate = schemeDate;
		}

		public List<ClassificationHierarchyDTO> getHierarchyDTOs() {
			return hierarchyDTOs;
		}

		@Override
		public void visit(ClassificationNode node, int level) {
			ClassificationNodeDTO dto = new ClassificationNodeDTO();
			dto.setCode(node.getCode());
			dto.setDescription(node.getDescription());
			dto.setName(node.getName());
			// The leaf flag is stored as "Y" or "N".
			dto.setIsLeaf(node.isLeaf() ? "Y" : "N");
			dto.setDate(this.schemeDate);
			dto.setSchemeId(this.schemeId);
			try {
				schemeDAO.saveNode(dto);
			} catch (SQLException ex) {
				// visit declares no checked exceptions, so the SQLException is wrapped in an
				// IllegalStateException. That wrapped exception passes through executeSave's
				// SQLException handler without being converted to a DataException.
				throw new IllegalStateException("Failed to save classification node to database", ex);
			}
			nodeIdMap.put(node, dto.getNodeId());
			// so that we can always create hierarchy after creating the node
			for (ClassificationNode child: node.getChildren()) {
				ClassificationHierarchyDTO hdto = new ClassificationHierarchyDTO();
				// The child's ID must already be in nodeIdMap. This relies on the traversal
				// visiting children before their parent; otherwise the child ID would be null.
				hdto.setChildId(nodeIdMap.get(child));
				hdto.setParentId(dto.getNodeId());
				hdto.setSchemeId(schemeId);
				hdto.setWeight(node.getWeight(child));
				hdto.setDate(this.schemeDate);
				hierarchyDTOs.add(hdto);
			}
		}
	}

	/**
	 * Deletes the occurrence's existing hierarchy, node and level rows before the upsert, so that
	 * saving a scheme again for the same ID and date starts from empty.
	 */
	private void insertIntoOccurrenceTable(Integer schemeId, LocalDate date) throws SQLException{
        ClassificationSchemeOccurrenceDTO schemeOccurDTO = new ClassificationSchemeOccurrenceDTO();
        schemeOccurDTO.setClassificationSchemeId(schemeId);
        schemeOccurDTO.setClassificationSchemeDate(date);
		/* First, delete anything present for this occurrence */
		schemeDAO.deleteHierarchy(schemeOccurDTO);
		schemeDAO.deleteNodes(schemeOccurDTO);
		schemeDAO.deleteLevels(schemeOccurDTO);
		schemeOccurDAO.saveOrUpdate(schemeOccurDTO);
	}
	
	private void insertIntoLevelTable(Integer schemeId, ClassificationScheme scheme) throws SQLException{
		// Writes one row per level, including level 0 ("All"), which the read path strips. A
		// scheme with 3 levels produces rows 0, 1 and 2.
		List<ClassificationSchemeLevelDTO> levelDTOs = new ArrayList<ClassificationSchemeLevelDTO>(scheme.getNumberOfLevels());
		for (int i = 0; i < scheme.getNumberOfLevels(); i++) {
			ClassificationSchemeLevelDTO dto = new ClassificationSchemeLevelDTO();
			dto.setClassificationSchemeId(schemeId);
			dto.setClassificationSchemeDate(scheme.getDate());
			dto.setLevel(i); //i = 0 is always "All"
			dto.setLevelName(scheme.getLevelName(i));
			levelDTOs.add(dto);
		}
		schemeDAO.saveLevels(levelDTOs);		
	}

	
}
