/*
 * Exercises the classification DAOs against a schema that is reset before every test, so each test
 * starts from what resetSchema leaves, such as the seeded classification types and bucketizer
 * rules. Helper methods build DTOs and save them; saveSchemeTree stores a scheme occurrence first,
 * then its nodes, then the parent-child links and level names, the links needing the ids the node
 * saves fill in. Each test follows a record kind through a save, a second save of the same key
 * that must update rather than add, lookups, and deletes whose returned row counts are checked.
 * Several tests also expect a delete to throw while another row still refers to the target.
 */
package com.teltavo.dataaccess.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.Lists;
import com.google.inject.Injector;
import com.teltavo.dataaccess.dto.BucketDetailsDTO;
import com.teltavo.dataaccess.dto.BucketizedClassificationDTO;
import com.teltavo.dataaccess.dto.BucketizerRuleDTO;
import com.teltavo.dataaccess.dto.ClassificationConstituentsDTO;
import com.teltavo.dataaccess.dto.ClassificationDTO;
import com.teltavo.dataaccess.dto.ClassificationHierarchyDTO;
import com.teltavo.dataaccess.dto.ClassificationNodeDTO;
import com.teltavo.dataaccess.dto.ClassificationOccurrenceDTO;
import com.teltavo.dataaccess.dto.ClassificationSchemeDTO;
import com.teltavo.dataaccess.dto.ClassificationSchemeLevelDTO;
import com.teltavo.dataaccess.dto.ClassificationSchemeOccurrenceDTO;
import com.teltavo.dataaccess.dto.ClassificationSchemeTagDTO;
import com.teltavo.dataaccess.dto.ClassificationSchemeWithOccurrenceDTO;
import com.teltavo.dataaccess.dto.ClassificationTagDTO;
import com.teltavo.dataaccess.dto.ClassificationTypeDTO;
import com.teltavo.dataaccess.dto.ClassificationWithOccurrenceDTO;
import com.teltavo.dataaccess.dto.CombinedClassificationDTO;
import com.teltavo.dataaccess.dto.TagDTO;
import com.teltavo.dataaccess.enums.ClassificationType;
import com.teltavo.dataaccess.key.BucketDetailsKey;
import com.teltavo.dataaccess.key.ClassificationOccurrenceKey;
import com.teltavo.dataaccess.key.ClassificationSchemeOccurrenceKey;
import com.teltavo.dataaccess.key.ClassificationSchemeTagKey;
import com.teltavo.dataaccess.key.ClassificationTagKey;
import com.teltavo.dataaccess.key.CombinedClassificationKey;
import com.teltavo.model.classification.BucketizerRule;
import com.teltavo.testutil.TestDatabase;

import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;

/**
 * Classification schemes, classifications (simple, bucketized, combined), their types, rules and
 * tags against PostgreSQL.
 */
public class ClassificationDAOTest {

    /**
     * Two dates used both as scheme dates and classification dates; the tests expect date lists in
     * this order, D1 before D2.
     */
    private static final LocalDate D1 = new LocalDate(2020, 3, 31);
    private static final LocalDate D2 = new LocalDate(2020, 6, 30);

    /**
     * Kept so a test can fetch further DAOs, such as the type, tag or bucket DAOs, beyond the four
     * cached below.
     */
    private Injector injector;
    private ClassificationSchemeDAO schemeDAO;
    private ClassificationSchemeOccurrenceDAO schemeOccurrenceDAO;
    private ClassificationDAO classificationDAO;
    private ClassificationOccurrenceDAO occurrenceDAO;

    @Before
    public void setUp() throws Exception {
        // Resets first, so the counts asserted later, such as findAll sizes of one or two, see
        // only rows saved by the current test.
        TestDatabase.resetSchema();
        injector = TestDatabase.daoInjector();
        schemeDAO = injector.getInstance(ClassificationSchemeDAO.class);
        schemeOccurrenceDAO = injector.getInstance(ClassificationSchemeOccurrenceDAO.class);
        classificationDAO = injector.getInstance(ClassificationDAO.class);
        occurrenceDAO = injector.getInstance(ClassificationOccurrenceDAO.class);
    }

    /**
     * Any classification type or bucketizer rule named by the enums must be found by name right
     * after the reset.
     */
    @Test
    public void typesAndRulesOfTheCodeAreSeededAndNewOnesStoredUpdatedAndDeleted() throws Exception {
        ClassificationTypeDAO typeDAO = injector.getInstance(ClassificationTypeDAO.class);
        for (ClassificationType type : ClassificationType.values()) {
            assertNotNull(type.getName(), typeDAO.findByName(type.getName()));
        }
        BucketizerRuleDAO ruleDAO = injector.getInstance(BucketizerRuleDAO.class);
        for (BucketizerRule rule : BucketizerRule.values()) {
            assertNotNull(rule.getName(), ruleDAO.findByName(rule.getName()));
        }

        ClassificationTypeDTO type = new ClassificationTypeDTO();
        type.setName("DERIVED");
        // The first save gives the DTO its id, which findById and delete use below; saving the
        // same DTO again changes its description in place.
        typeDAO.saveOrUpdate(type);
        type.setDescription("Derived classification");
        typeDAO.saveOrUpdate(type);
        assertEquals("Derived classification", typeDAO.findById(type.getClassificationTypeId()).getDescription());
        assertEquals(1, typeDAO.delete(type.getClassificationTypeId()));
        // Once the added type is deleted, three type rows are expected to remain.
        assertEquals(3, typeDAO.findAll().size());

        BucketizerRuleDTO rule = new BucketizerRuleDTO();
        rule.setName("QUANTILE");
        ruleDAO.saveOrUpdate(rule);
        rule.setDescription("Buckets of equal count");
        ruleDAO.saveOrUpdate(rule);
        assertEquals("Buckets of equal count", ruleDAO.findById(rule.getBucketizerRuleId()).getDescription());
        assertEquals(1, ruleDAO.delete(rule.getBucketizerRuleId()));
        // Same check for rules: three rows remain once QUANTILE is gone.
        assertEquals(3, ruleDAO.findAll().size());

        // A classification of type SIMPLE makes the SIMPLE type undeletable; any exception thrown
        // by delete passes the test.
        saveClassification("Sectors", ClassificationType.SIMPLE);
        try {
            typeDAO.delete(typeDAO.findByName("SIMPLE").getClassificationTypeId());
            fail("classification type in use deleted");
        } catch (Exception expected) {
            // a classification still has this type
        }
    }

    /**
     * Saves a classification by type name and returns what saveOrUpdate hands back, from which
     * callers read the generated id.
     */
    private ClassificationDTO saveClassification(String name, ClassificationType type) throws Exception {
        ClassificationDTO dto = new ClassificationDTO();
        dto.setName(name);
        dto.setDescription(name + " classification");
        dto.setClassificationTypeName(type.getName());
        return classificationDAO.saveOrUpdate(dto);
    }

    /**
     * Saves a scheme by name; saving an existing name updates that row, as the scheme test checks.
     */
    private ClassificationSchemeDTO saveScheme(String name) throws Exception {
        ClassificationSchemeDTO dto = new ClassificationSchemeDTO();
        dto.setName(name);
        dto.setDescription(name + " scheme");
        return schemeDAO.saveOrUpdate(dto);
    }

    private static ClassificationSchemeOccurrenceDTO schemeOccurrence(Integer schemeId, LocalDate date) {
        ClassificationSchemeOccurrenceDTO dto = new ClassificationSchemeOccurrenceDTO();
        dto.setClassificationSchemeId(schemeId);
        dto.setClassificationSchemeDate(date);
        return dto;
    }

    /** Saves the scheme on the date with the tree All -> {Tech (0.4), Energy (0.6)}. */
    private void saveSchemeTree(Integer schemeId, LocalDate date) throws Exception {
        // The occurrence of the scheme on the date is saved before any node that carries the same
        // scheme id and date.
        schemeOccurrenceDAO.saveOrUpdate(schemeOccurrence(schemeId, date));
        ClassificationNodeDTO tech = node(schemeId, date, "Tech", "Y");
        ClassificationNodeDTO energy = node(schemeId, date, "Energy", "Y");
        // All is flagged N as a non-leaf and the two sectors Y; each node is saved here so
        // hierarchy() can read its id.
        ClassificationNodeDTO all = node(schemeId, date, "All", "N");
        // The weights 0.4 and 0.6 add up to 1; the scheme test expects the 0.4 link to come back
        // first.
        schemeDAO.saveHierarchy(Lists.newArrayList(hierarchy(all, tech, 0.4), hierarchy(all, energy, 0.6)));
        // Level 0 names the root level and level 1 the sectors; findLevels returns the names in
        // that order.
        schemeDAO.saveLevels(Lists.newArrayList(level(schemeId, date, 0, "All"), level(schemeId, date, 1, "Sector")));
    }

    /**
     * Saves a node whose code is the upper-cased name, e.g. Tech gives TECH, and checks that
     * saveNode filled the node id into the same DTO.
     */
    private ClassificationNodeDTO node(Integer schemeId, LocalDate date, String name, String isLeaf) throws Exception {
        ClassificationNodeDTO dto = new ClassificationNodeDTO();
        dto.setSchemeId(schemeId);
        dto.setDate(date);
        dto.setName(name);
        dto.setCode(name.toUpperCase());
        dto.setIsLeaf(isLeaf);
        schemeDAO.saveNode(dto);
        assertNotNull(dto.getNodeId());
        return dto;
    }

    /**
     * Takes the scheme id and date from the parent alone, so the link lands in the parent's scheme
     * occurrence.
     */
    private static ClassificationHierarchyDTO hierarchy(ClassificationNodeDTO parent, ClassificationNodeDTO child, double weight) {
        ClassificationHierarchyDTO dto = new ClassificationHierarchyDTO();
        dto.setSchemeId(parent.getSchemeId());
        dto.setDate(parent.getDate());
        dto.setParentId(parent.getNodeId());
        dto.setChildId(child.getNodeId());
        dto.setWeight(weight);
        return dto;
    }

    /**
     * Builds one level name of a scheme occurrence; level is the depth in the tree, 0 for the
     * root.
     */
    private static ClassificationSchemeLevelDTO level(Integer schemeId, LocalDate date, int level, String name) {
        ClassificationSchemeLevelDTO dto = new ClassificationSchemeLevelDTO();
        dto.setClassificationSchemeId(schemeId);
        dto.setClassificationSchemeDate(date);
        dto.setLevel(level);
        dto.setLevelName(name);
        return dto;
    }

    @Test
    public void schemeIsStoredWithItsTreePerDateFoundUpdatedAndDeleted() throws Exception {
        ClassificationSchemeDTO scheme = saveScheme("GICS");
        Integer schemeId = scheme.getClassificationSchemeId();
        assertNotNull(schemeId);
        // Saving the name again updates that row.
        ClassificationSchemeDTO again = saveScheme("GICS");
        assertEquals(schemeId, again.getClassificationSchemeId());
        assertEquals(1, schemeDAO.findAll().size());
        // Existence is checked by name: GICS was saved, ICB never was.
        assertTrue(schemeDAO.classificationSchemeExists("GICS"));
        assertFalse(schemeDAO.classificationSchemeExists("ICB"));

        saveSchemeTree(schemeId, D1);
        saveSchemeTree(schemeId, D2);
        // Saving the D1 occurrence a second time still leaves two occurrences, one per date.
        schemeOccurrenceDAO.saveOrUpdate(schemeOccurrence(schemeId, D1));
        assertEquals(2, schemeOccurrenceDAO.findAll().size());
        // With both bounds null both dates come back, D1 before D2.
        assertEquals(Lists.newArrayList(D1, D2), schemeOccurrenceDAO.findDatesPresent("GICS", null, null));
        // A null name matches the one saved scheme, which has an occurrence on D2.
        assertEquals(1, schemeDAO.findAllDynamic(null, D2, D2).size());

        // The range D1 to D1 yields one entry, carrying the date its tree was saved under.
        List<ClassificationSchemeWithOccurrenceDTO> occurrences = schemeDAO.findAllDynamicWithOccurrence("GICS", D1, D1);
        assertEquals(1, occurrences.size());
        ClassificationSchemeWithOccurrenceDTO onD1 = occurrences.get(0);
        assertEquals(D1, onD1.getDate());
        assertEquals(Lists.newArrayList("All", "Sector"), schemeDAO.findLevels(onD1));
        // Three nodes on D1: All, Tech and Energy; the nodes of the D2 tree are not counted.
        assertEquals(3, schemeDAO.findNodes(onD1).size());
        List<ClassificationHierarchyDTO> links = schemeDAO.findHierarchy(onD1);
        assertEquals(2, links.size());
        // The first link is expected to be All to Tech, saved first with weight 0.4.
        assertEquals(Double.valueOf(0.4), links.get(0).getWeight());

        // The rows of one date are removed one kind at a time, then the occurrence itself.
        ClassificationSchemeOccurrenceDTO d1 = schemeOccurrence(schemeId, D1);
        // Links go before nodes; each link holds a parent and a child node id.
        schemeDAO.deleteHierarchy(d1);
        schemeDAO.deleteLevels(d1);
        schemeDAO.deleteNodes(d1);
        // Nodes are looked up through the D1 occurrence read earlier; its tree is now empty while
        // the D2 tree remains.
        assertTrue(schemeDAO.findNodes(onD1).isEmpty());
        assertEquals(1, schemeOccurrenceDAO.delete(d1.toKey()));
        assertNull(schemeOccurrenceDAO.findById(new ClassificationSchemeOccurrenceKey(schemeId, D1)));

        // Deleting the scheme takes its remaining dates and their trees along.
        assertEquals(1, schemeDAO.delete(schemeId));
        assertNull(schemeDAO.findByName("GICS"));
        assertTrue(schemeOccurrenceDAO.findAll().isEmpty());
        // No node row of either date is left, as counted by ReferenceDataDAOTest.rowCount.
        assertEquals(0, ReferenceDataDAOTest.rowCount("classification_node"));
    }

    @Test
    public void schemeTagIsStoredOnceFoundBothWaysAndDeleted() throws Exception {
        // The scheme and the tag are saved first; the link below refers to both by name.
        saveScheme("GICS");
        saveTag("equity");
        ClassificationSchemeTagDAO dao = injector.getInstance(ClassificationSchemeTagDAO.class);
        ClassificationSchemeTagDTO link = new ClassificationSchemeTagDTO();
        link.setClassificationSchemeName("GICS");
        link.setTagName("equity");
        dao.saveOrUpdate(link);
        // A second save of the same link leaves one row.
        dao.saveOrUpdate(link);
        assertEquals(1, dao.findAll().size());
        // findAllTagsPresent returns the tag with the description saveTag gave it.
        assertEquals("equity tag", dao.findAllTagsPresent("GICS").get(0).getTagDescription());
        assertEquals("GICS", dao.findAllByTag("equity").get(0).getClassificationSchemeName());
        ClassificationSchemeTagKey key = new ClassificationSchemeTagKey("GICS", "equity");
        assertEquals(1, dao.delete(key));
        assertNull(dao.findById(key));
    }

    private void saveTag(String name) throws Exception {
        TagDTO tag = new TagDTO();
        tag.setName(name);
        tag.setDescription(name + " tag");
        injector.getInstance(TagDAO.class).saveOrUpdate(tag);
    }

    /**
     * Ties a classification on one date to a scheme, by name, on a scheme date that may differ, as
     * D2 pointing at the D1 tree below shows.
     */
    private static ClassificationOccurrenceDTO occurrence(Integer classificationId, LocalDate date, String schemeName, LocalDate schemeDate) {
        ClassificationOccurrenceDTO dto = new ClassificationOccurrenceDTO();
        dto.setClassificationId(classificationId);
        dto.setClassificationDate(date);
        dto.setClassificationSchemeName(schemeName);
        dto.setClassificationSchemeDate(schemeDate);
        return dto;
    }

    /**
     * Builds a constituent: a node name of the scheme tree and an attribute name, for one
     * classification on one date.
     */
    private static ClassificationConstituentsDTO constituent(Integer classificationId, LocalDate date, String node, String attribute) {
        ClassificationConstituentsDTO dto = new ClassificationConstituentsDTO();
        dto.setClassificationId(classificationId);
        dto.setDate(date);
        dto.setNodeName(node);
        dto.setAttributeName(attribute);
        return dto;
    }

    @Test
    public void simpleClassificationIsStoredWithOccurrencesAndConstituentsFoundUpdatedAndDeleted() throws Exception {
        Integer schemeId = saveScheme("GICS").getClassificationSchemeId();
        saveSchemeTree(schemeId, D1);
        saveSchemeTree(schemeId, D2);
        Integer id = saveClassification("Sectors", ClassificationType.SIMPLE).getClassificationId();
        assertNotNull(id);
        // Saving the name again updates that row and hands back its id.
        ClassificationDTO again = new ClassificationDTO();
        again.setName("Sectors");
        again.setDescription("GICS sectors");
        again.setClassificationTypeName("SIMPLE");
        classificationDAO.saveOrUpdate(again);
        // saveOrUpdate writes the existing id into the DTO passed in, so again now holds the id of
        // the first save.
        assertEquals(id, again.getClassificationId());
        assertEquals("GICS sectors", classificationDAO.findById(id).getDescription());
        assertEquals("SIMPLE", classificationDAO.findByName("Sectors").getClassificationTypeName());
        assertEquals(1, classificationDAO.findByType("SIMPLE").size());
        // With no occurrence saved yet, findAllDynamic returns nothing even though the
        // classification exists.
        assertTrue(classificationDAO.findAllDynamic(null, null, null).isEmpty());

        occurrenceDAO.saveOrUpdate(occurrence(id, D1, "GICS", D1));
        // The D2 occurrence first points at the D1 scheme tree.
        occurrenceDAO.saveOrUpdate(occurrence(id, D2, "GICS", D1));
        // The same classification and date updates the scheme date of the occurrence.
        occurrenceDAO.saveOrUpdate(occurrence(id, D2, "GICS", D2));
        assertEquals(D2, occurrenceDAO.findById(new ClassificationOccurrenceKey(id, D2)).getClassificationSchemeDate());
        // Two occurrences remain: D1 and the updated D2.
        assertEquals(2, occurrenceDAO.findAll().size());
        // From D2 with a null end only D2 is listed; D1 lies before the start.
        assertEquals(Lists.newArrayList(D2), occurrenceDAO.findDatesPresent("Sectors", D2, null));
        assertEquals(1, classificationDAO.findAllDynamic("Sectors", D2, D2).size());
        // A start of 2021-01-01 lies after both dates, so nothing matches.
        assertTrue(classificationDAO.findAllDynamic("Sectors", new LocalDate(2021, 1, 1), null).isEmpty());

        // onD1 carries the scheme name and scheme date of the occurrence, and is what
        // findConstituents takes as input.
        List<ClassificationWithOccurrenceDTO> withOccurrence = classificationDAO.findAllDynamicWithOccurrence("Sectors", D1, D1);
        assertEquals(1, withOccurrence.size());
        ClassificationWithOccurrenceDTO onD1 = withOccurrence.get(0);
        assertEquals("GICS", onD1.getSchemeName());
        assertEquals(D1, onD1.getSchemeDate());

        // Tech and Energy are the leaf names of the D1 tree, each with its own attribute.
        classificationDAO.saveConstituents(Lists.newArrayList(constituent(id, D1, "Tech", "analyst.tech"),
                constituent(id, D1, "Energy", "analyst.energy")));
        assertEquals(2, classificationDAO.findConstituents(onD1).size());
        // Constituents are removed by classification id and date, leaving the occurrence itself.
        classificationDAO.deleteConstituents(id, D1);
        assertTrue(classificationDAO.findConstituents(onD1).isEmpty());

        // An occurrence takes its constituents along.
        classificationDAO.saveConstituents(Lists.newArrayList(constituent(id, D1, "Tech", "analyst.tech")));
        assertEquals(1, occurrenceDAO.delete(new ClassificationOccurrenceKey(id, D1)));
        assertEquals(0, ReferenceDataDAOTest.rowCount("classification_constituent"));

        // Deleting the classification also removes its remaining D2 occurrence.
        assertEquals(1, classificationDAO.delete(id));
        assertNull(classificationDAO.findByName("Sectors"));
        assertTrue(occurrenceDAO.findAll().isEmpty());
    }

    @Test
    public void aSchemeDateStillUsedByAClassificationCannotBeDeleted() throws Exception {
        Integer schemeId = saveScheme("GICS").getClassificationSchemeId();
        saveSchemeTree(schemeId, D1);
        Integer id = saveClassification("Sectors", ClassificationType.SIMPLE).getClassificationId();
        occurrenceDAO.saveOrUpdate(occurrence(id, D1, "GICS", D1));
        try {
            schemeOccurrenceDAO.delete(new ClassificationSchemeOccurrenceKey(schemeId, D1));
            fail("scheme date in use deleted");
        } catch (Exception expected) {
            // the classification occurrence refers to it
        }
        // The failed delete leaves the scheme occurrence in place.
        assertEquals(1, schemeOccurrenceDAO.findAll().size());
    }

    @Test
    public void classificationTagIsStoredOnceFoundByTagAndActiveRangeAndDeleted() throws Exception {
        Integer schemeId = saveScheme("GICS").getClassificationSchemeId();
        saveSchemeTree(schemeId, D1);
        Integer id = saveClassification("Sectors", ClassificationType.SIMPLE).getClassificationId();
        // This D1 occurrence is what findAllActiveByTag looks for below.
        occurrenceDAO.saveOrUpdate(occurrence(id, D1, "GICS", D1));
        saveTag("equity");

        ClassificationTagDAO dao = injector.getInstance(ClassificationTagDAO.class);
        ClassificationTagDTO link = new ClassificationTagDTO();
        link.setClassificationName("Sectors");
        link.setTagName("equity");
        dao.saveOrUpdate(link);
        // A second save of the same link leaves one row.
        dao.saveOrUpdate(link);
        assertEquals(1, dao.findAll().size());
        assertEquals("equity tag", dao.findAllTagsPresent("Sectors").get(0).getTagDescription());
        assertEquals("Sectors", dao.findAllByTag("equity").get(0).getClassificationName());
        // Active means an occurrence in the range.
        assertEquals(1, dao.findAllActiveByTag("equity", D1, D1).size());
        // From D2 onward there is no occurrence, so the tag has no active classification.
        assertTrue(dao.findAllActiveByTag("equity", D2, null).isEmpty());

        ClassificationTagKey key = new ClassificationTagKey("Sectors", "equity");
        assertEquals(1, dao.delete(key));
        assertNull(dao.findById(key));
    }

    @Test
    public void bucketizedClassificationAndItsBucketsAreStoredFoundUpdatedAndDeleted() throws Exception {
        // Size is saved as a classification first; the bucketized row refers to it by name.
        saveClassification("Size", ClassificationType.BUCKETIZED);
        BucketizedClassificationDAO dao = injector.getInstance(BucketizedClassificationDAO.class);
        BucketizedClassificationDTO dto = new BucketizedClassificationDTO();
        dto.setClassificationName("Size");
        // Rule names come from the enum, so they match the seeded rule rows.
        dto.setBucketizerRuleName(BucketizerRule.EQUAL.getName());
        dto.setSourceColumnDisplayName("market.cap");
        dto.setBaseCurrency("USD");
        dto.setExchangeRateColumnDisplayName("market.fx");
        dao.saveOrUpdate(dto);
        // The name identifies the row, so this updates it.
        dto.setBucketizerRuleName(BucketizerRule.CUTOFF.getName());
        dao.saveOrUpdate(dto);
        BucketizedClassificationDTO found = dao.findById("Size");
        assertEquals("CUTOFF", found.getBucketizerRuleName());
        assertEquals("USD", found.getBaseCurrency());
        assertEquals(1, dao.findAll().size());

        BucketDetailsDAO bucketDAO = injector.getInstance(BucketDetailsDAO.class);
        bucketDAO.saveOrUpdate(bucket("Size", 0, "Small", 1.0e9));
        bucketDAO.saveOrUpdate(bucket("Size", 1, "Large", null));
        // Position 0 again: its cut-off 1.0e9 is replaced by 2.0e9, leaving two buckets.
        bucketDAO.saveOrUpdate(bucket("Size", 0, "Small", 2.0e9));
        // Buckets are expected in position order, so index 0 is Small and index 1 is Large.
        List<BucketDetailsDTO> buckets = bucketDAO.findByClassificationName("Size");
        assertEquals(2, buckets.size());
        assertEquals(Double.valueOf(2.0e9), buckets.get(0).getCutOffValue());
        // The null cut-off of the last bucket is stored and read back as null.
        assertNull(buckets.get(1).getCutOffValue());
        BucketDetailsKey key = new BucketDetailsKey();
        key.setClassificationName("Size");
        key.setBucketPositionId(1);
        assertEquals("Large", bucketDAO.findById(key).getBucketName());
        assertEquals(1, bucketDAO.delete(key));
        // Only position 0 is left for deleteByClassificationName to remove.
        assertEquals(1, bucketDAO.deleteByClassificationName("Size"));
        assertTrue(bucketDAO.findAll().isEmpty());

        assertEquals(1, dao.delete("Size"));
        assertNull(dao.findById("Size"));
    }

    private static BucketDetailsDTO bucket(String classificationName, int position, String name, Double cutOff) {
        BucketDetailsDTO dto = new BucketDetailsDTO();
        dto.setClassificationName(classificationName);
        dto.setBucketPositionId(position);
        dto.setBucketName(name);
        dto.setCutOffValue(cutOff);
        return dto;
    }

    @Test
    public void combinedClassificationSourcesAreStoredFoundUpdatedAndDeletedAndSourcesKept() throws Exception {
        // Sectors and Regions are saved as classifications before the combined rows name them as
        // sources.
        Integer sectorsId = saveClassification("Sectors", ClassificationType.SIMPLE).getClassificationId();
        saveClassification("Regions", ClassificationType.SIMPLE);
        Integer combinedId = saveClassification("Sector by region", ClassificationType.COMBINED).getClassificationId();
        CombinedClassificationDAO dao = injector.getInstance(CombinedClassificationDAO.class);
        dao.saveOrUpdate(source("Sector by region", 0, "Sectors", "Sector"));
        dao.saveOrUpdate(source("Sector by region", 1, "Sectors", "Industry"));
        // The name and position identify the row, so this updates it.
        dao.saveOrUpdate(source("Sector by region", 1, "Regions", "Region"));
        // The rows come back by position; position 1 now names Regions at level Region.
        List<CombinedClassificationDTO> sources = dao.findByClassificationName("Sector by region");
        assertEquals(2, sources.size());
        assertEquals("Regions", sources.get(1).getSourceClassificationName());

        try {
            // Sectors is still the source at position 0, so its delete must throw.
            classificationDAO.delete(sectorsId);
            fail("source of a combined classification deleted");
        } catch (Exception expected) {
            // the combined classification still uses it
        }

        CombinedClassificationKey key = new CombinedClassificationKey();
        key.setClassificationName("Sector by region");
        key.setPositionId(1);
        assertEquals("Region", dao.findById(key).getSourceClassificationLevelName());
        assertEquals(1, dao.delete(key));
        // Position 1 is already gone, leaving position 0 for this call.
        assertEquals(1, dao.deleteByClassificationName("Sector by region"));
        assertTrue(dao.findAll().isEmpty());
        assertEquals(1, classificationDAO.delete(combinedId));
        // With no combined row left, Sectors deletes; Regions stays.
        assertEquals(1, classificationDAO.delete(sectorsId));
    }

    /**
     * Builds one source of a combined classification: the source classification and its level name
     * at a position.
     */
    private static CombinedClassificationDTO source(String name, int position, String sourceName, String level) {
        CombinedClassificationDTO dto = new CombinedClassificationDTO();
        dto.setClassificationName(name);
        dto.setPositionId(position);
        dto.setSourceClassificationName(sourceName);
        dto.setSourceClassificationLevelName(level);
        return dto;
    }
}
