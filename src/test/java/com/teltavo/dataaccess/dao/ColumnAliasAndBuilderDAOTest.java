/*
 * Exercises the column alias and classification builder DAOs, each test starting from a reset
 * schema. An alias maps a column display name on a date to another column and date, and is keyed
 * by the first pair; builder nodes are keyed by classification, node and parent name. The tests
 * save rows, save a key again to check that it updates, run the lookups, the reference and prefix
 * deletes, and compare the returned counts.
 */
package com.teltavo.dataaccess.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Injector;
import com.teltavo.dataaccess.dto.ClassificationBuilderDTO;
import com.teltavo.dataaccess.dto.DataColumnAliasDTO;
import com.teltavo.dataaccess.key.ClassificationBuilderKey;
import com.teltavo.testutil.TestDatabase;

import java.util.Collections;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;

/**
 * Column aliases and classification builder nodes against PostgreSQL.
 */
public class ColumnAliasAndBuilderDAOTest {

    /**
     * Month-end dates used both as alias dates and as reference dates.
     */
    private static final LocalDate JAN = new LocalDate(2020, 1, 31);
    private static final LocalDate FEB = new LocalDate(2020, 2, 29);

    private DataColumnAliasDAO aliasDAO;
    private ClassificationBuilderDAO builderDAO;

    @Before
    public void setUp() throws Exception {
        TestDatabase.resetSchema();
        Injector injector = TestDatabase.daoInjector();
        aliasDAO = injector.getInstance(DataColumnAliasDAO.class);
        builderDAO = injector.getInstance(ClassificationBuilderDAO.class);
    }

    /**
     * The key is the column and date; passing null for the alias fields, as the lookup below does,
     * still gives a key that finds the row.
     */
    private static DataColumnAliasDTO alias(String column, LocalDate date, String aliasColumn, LocalDate aliasDate) {
        DataColumnAliasDTO alias = new DataColumnAliasDTO();
        alias.setColumnDisplayName(column);
        alias.setDate(date);
        alias.setAliasColumnDisplayName(aliasColumn);
        alias.setAliasDate(aliasDate);
        return alias;
    }

    /**
     * Every node belongs to the classification sectors; a null parent marks a node with no parent,
     * such as All.
     */
    private static ClassificationBuilderDTO node(String node, String parent, String level) {
        ClassificationBuilderDTO dto = new ClassificationBuilderDTO();
        dto.setClassificationName("sectors");
        dto.setNodeName(node);
        dto.setParentNodeName(parent);
        dto.setLevel(level);
        return dto;
    }

    @Test
    public void aliasIsStoredFoundUpdatedAndDeleted() throws Exception {
        aliasDAO.saveOrUpdate(alias("user.Beta", JAN, "model.Beta", JAN));
        DataColumnAliasDTO found = aliasDAO.findById(alias("user.Beta", JAN, null, null).getKey());
        assertEquals("model.Beta", found.getAliasColumnDisplayName());
        assertEquals(JAN, found.getAliasDate());

        // the same column and date is updated
        aliasDAO.saveOrUpdate(alias("user.Beta", JAN, "model.Beta", FEB));
        assertEquals(FEB, aliasDAO.findAll().get(0).getAliasDate());

        // found kept its key, so this deletes the updated row.
        assertEquals(1, aliasDAO.delete(found.getKey()));
        assertNull(aliasDAO.findById(found.getKey()));
    }

    @Test
    public void aliasesAreFoundAndDeletedByColumnReferenceDateAndPrefix() throws Exception {
        // Three aliases: user.Beta on JAN and on FEB, and user.Size on FEB, the last two both
        // pointing at model.Beta2.
        aliasDAO.saveOrUpdate(alias("user.Beta", JAN, "model.Beta", JAN));
        aliasDAO.saveOrUpdate(alias("user.Beta", FEB, "model.Beta2", FEB));
        aliasDAO.saveOrUpdate(alias("user.Size", FEB, "model.Beta2", FEB));

        assertEquals(2, aliasDAO.findAllByName("user.Beta").size());
        // From FEB with a null end, only the FEB alias of user.Beta matches.
        assertEquals(1, aliasDAO.findByName("user.Beta", FEB, null).size());
        // Distinct targets come back in this order, and the FEB filter drops model.Beta.
        assertEquals(ImmutableList.of("model.Beta", "model.Beta2"), aliasDAO.getDistinctAliasesForAttribute("user.Beta"));
        assertEquals(ImmutableList.of("model.Beta2"), aliasDAO.getDistinctAliasesForAttribute("user.Beta", FEB));
        // Both FEB aliases refer to model.Beta2.
        assertEquals(2, aliasDAO.getReferencing("model.Beta2").size());
        assertEquals(2, aliasDAO.getReferencing("model.Beta2", FEB).size());
        // True when a name in the set has an alias on the date: user.Size has one on FEB but none
        // on JAN, and an empty set gives false.
        assertTrue(aliasDAO.containAliases(ImmutableSet.of("user.Size", "user.Other"), FEB));
        assertFalse(aliasDAO.containAliases(ImmutableSet.of("user.Size"), JAN));
        assertFalse(aliasDAO.containAliases(Collections.<String>emptySet(), FEB));
        assertTrue(aliasDAO.findAllByName("user.None").isEmpty());

        // Removes the JAN alias of user.Beta, the only one pointing at model.Beta.
        assertEquals(1, aliasDAO.deleteReferencing("model.Beta"));
        assertEquals(2, aliasDAO.deleteReferencing("model.Beta2", FEB));
        aliasDAO.saveOrUpdate(alias("user.Beta", JAN, "model.Beta", JAN));
        aliasDAO.saveOrUpdate(alias("user.Size", FEB, "model.Size", FEB));
        // Of the two aliases saved again only user.Size is dated FEB, so one row goes; delete by
        // name then removes user.Beta on JAN, and the last prefix delete finds nothing.
        assertEquals(1, aliasDAO.deleteAliasesWithPrefix("user.", FEB));
        assertEquals(1, aliasDAO.delete("user.Beta"));
        assertEquals(0, aliasDAO.deleteAliasesWithPrefix("user."));
    }

    @Test
    public void builderNodesAreStoredFoundUpdatedAndDeleted() throws Exception {
        builderDAO.saveOrUpdate(node("All", null, "0"));
        builderDAO.saveOrUpdate(node("Tech", "All", "1"));
        // A different parent makes a separate row, so Tech appears twice among the three nodes.
        builderDAO.saveOrUpdate(node("Tech", "Growth", "1"));
        assertEquals(3, builderDAO.findByClassificationName("sectors").size());
        // A null parent in the key finds the root node All.
        assertEquals("0", builderDAO.findById(new ClassificationBuilderKey("sectors", "All", null)).getLevel());

        // the same node under the same parent is updated
        ClassificationBuilderDTO tech = node("Tech", "All", "2");
        tech.setColumnDisplayName("user.Sector");
        builderDAO.saveOrUpdate(tech);
        ClassificationBuilderDTO found = builderDAO.findById(new ClassificationBuilderKey("sectors", "Tech", "All"));
        assertEquals("2", found.getLevel());
        assertEquals("user.Sector", found.getColumnDisplayName());
        assertEquals(3, builderDAO.findAll().size());
        // Tech has no row with a null parent.
        assertNull(builderDAO.findById(new ClassificationBuilderKey("sectors", "Tech", null)));

        assertEquals(1, builderDAO.delete(new ClassificationBuilderKey("sectors", "All", null)));
        // Both Tech rows remain for the classification-wide delete.
        assertEquals(2, builderDAO.deleteByClassificationName("sectors"));
        assertTrue(builderDAO.findAll().isEmpty());
    }
}
