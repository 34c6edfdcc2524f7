/*
 * Tests the strategy DAO together with the DAOs for the parts of a strategy: local universe
 * elements, objectives, objective terms and their data, term-to-objective links, constraints,
 * constraint data and constraint selections. Each test starts from a reset schema with the owner
 * user already saved. storeGrowthStrategy writes a complete strategy named growth, saving the
 * strategy before the parts that name it. The tests then check lookups by key and by strategy
 * name, updates in place, how renaming or deleting a strategy or a constraint carries its parts
 * along, and that a part for an unknown strategy is refused.
 */
package com.teltavo.dataaccess.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.ImmutableList;
import com.google.inject.Injector;
import com.teltavo.dataaccess.dto.ConstraintDTO;
import com.teltavo.dataaccess.dto.ConstraintDataDTO;
import com.teltavo.dataaccess.dto.ConstraintSelectionDTO;
import com.teltavo.dataaccess.dto.LocalUniverseDTO;
import com.teltavo.dataaccess.dto.ObjectiveDTO;
import com.teltavo.dataaccess.dto.ObjectiveTermDTO;
import com.teltavo.dataaccess.dto.ObjectiveTermDataDTO;
import com.teltavo.dataaccess.dto.ObjectiveTermInObjectiveDTO;
import com.teltavo.dataaccess.dto.StrategyDTO;
import com.teltavo.dataaccess.dto.UserDTO;
import com.teltavo.dataaccess.key.ConstraintStrategyKey;
import com.teltavo.dataaccess.key.LocalUniverseStrategyKey;
import com.teltavo.dataaccess.key.ObjectiveKey;
import com.teltavo.dataaccess.key.ObjectiveTermInObjectiveKey;
import com.teltavo.dataaccess.key.ObjectiveTermKey;
import com.teltavo.testutil.TestDatabase;

import java.sql.SQLException;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;

/**
 * Optimisation strategies with their local universe, objectives, objective terms and constraints against
 * PostgreSQL.
 */
public class StrategyDAOTest {

    private StrategyDAO strategyDAO;
    private LocalUniverseDAO localUniverseDAO;
    private ObjectiveDAO objectiveDAO;
    private ObjectiveTermDAO objectiveTermDAO;
    private ObjectiveTermDataDAO objectiveTermDataDAO;
    private ObjectiveTermInObjectiveDAO termInObjectiveDAO;
    private ConstraintDAO constraintDAO;
    private ConstraintDataDAO constraintDataDAO;
    private ConstraintSelectionDAO constraintSelectionDAO;

    @Before
    public void setUp() throws Exception {
        TestDatabase.resetSchema();
        Injector injector = TestDatabase.daoInjector();
        strategyDAO = injector.getInstance(StrategyDAO.class);
        localUniverseDAO = injector.getInstance(LocalUniverseDAO.class);
        objectiveDAO = injector.getInstance(ObjectiveDAO.class);
        objectiveTermDAO = injector.getInstance(ObjectiveTermDAO.class);
        objectiveTermDataDAO = injector.getInstance(ObjectiveTermDataDAO.class);
        termInObjectiveDAO = injector.getInstance(ObjectiveTermInObjectiveDAO.class);
        constraintDAO = injector.getInstance(ConstraintDAO.class);
        constraintDataDAO = injector.getInstance(ConstraintDataDAO.class);
        constraintSelectionDAO = injector.getInstance(ConstraintSelectionDAO.class);
        // Saved before any strategy, so the owner named by every strategy built here exists.
        UserDTO owner = new UserDTO();
        owner.setUsername("alice");
        injector.getInstance(UserDAO.class).saveOrUpdate(owner);
    }

    /**
     * Every strategy built here has the same date and shorting flag. allowCrossover is left unset
     * so a test can check that an unset flag reads back as null.
     */
    private static StrategyDTO strategy(String name) {
        StrategyDTO strategy = new StrategyDTO();
        strategy.setName(name);
        strategy.setDate(new LocalDate(2020, 3, 31));
        strategy.setAllowShorting(Boolean.TRUE);
        strategy.setOwnerUsername("alice");
        return strategy;
    }

    /**
     * Parts are addressed by strategy name plus their own name, so keys carry both names rather
     * than a numeric id.
     */
    private static ObjectiveTermKey termKey(String strategyName, String termName) {
        ObjectiveTermKey key = new ObjectiveTermKey();
        key.setStrategyName(strategyName);
        key.setObjectiveTermName(termName);
        return key;
    }

    private static ConstraintStrategyKey constraintKey(String strategyName, String constraintName) {
        ConstraintStrategyKey key = new ConstraintStrategyKey();
        key.setStrategyName(strategyName);
        key.setConstraintName(constraintName);
        return key;
    }

    /**
     * Selections always belong to the strategy named growth. The maximum is set to NaN, which the
     * parts test expects to read back as null, while the 0.0 minimum reads back as 0.0.
     */
    private static ConstraintSelectionDTO selection(String constraintName, String element, int position) {
        ConstraintSelectionDTO selection = new ConstraintSelectionDTO();
        selection.setStrategyName("growth");
        selection.setConstraintName(constraintName);
        selection.setElementType("ASSET");
        selection.setElementName(element);
        selection.setMinimum(0.0);
        selection.setMaximum(Double.NaN);
        selection.setElementPosition(position);
        return selection;
    }

    /** A strategy with one local universe element, objective, term (with data) and constraint (with data). */
    private void storeGrowthStrategy() throws SQLException {
        // The strategy row comes first, and every later part refers to it by the name growth.
        strategyDAO.saveOrUpdate(strategy("growth"));
        LocalUniverseDTO element = new LocalUniverseDTO();
        element.setStrategyName("growth");
        element.setElementPosition(1);
        element.setElementName("IBM");
        element.setElementAction("INCLUDE");
        // Universe elements are keyed by strategy name and position, here position 1, which the
        // update and delete in the parts test reuse.
        localUniverseDAO.saveBatch(ImmutableList.of(element));
        ObjectiveDTO objective = new ObjectiveDTO();
        objective.setStrategyName("growth");
        objective.setObjectiveName("max return");
        objectiveDAO.saveOrUpdate(objective);
        ObjectiveTermDTO term = new ObjectiveTermDTO();
        term.setStrategyName("growth");
        term.setObjectiveTermName("return");
        term.setObjectiveTermType("LINEAR");
        objectiveTermDAO.saveOrUpdate(term);
        ObjectiveTermDataDTO termData = new ObjectiveTermDataDTO();
        termData.setStrategyName("growth");
        termData.setObjectiveTermName("return");
        objectiveTermDataDAO.save(ImmutableList.of(termData));
        ObjectiveTermInObjectiveDTO termInObjective = new ObjectiveTermInObjectiveDTO();
        termInObjective.setStrategyName("growth");
        termInObjective.setObjectiveName("max return");
        termInObjective.setObjectiveTermName("return");
        termInObjective.setWeight(0.5);
        termInObjective.setObjectiveTermPosition(1);
        // Saved after both the objective and the term it joins by name, with weight 0.5 at
        // position 1.
        termInObjectiveDAO.saveOrUpdate(termInObjective);
        ConstraintDTO constraint = new ConstraintDTO();
        constraint.setStrategyName("growth");
        constraint.setConstraintName("budget");
        constraint.setConstraintTypeName("BUDGET");
        constraint.setConstraintPosition(1);
        constraintDAO.saveBatch(ImmutableList.of(constraint));
        ConstraintDataDTO constraintData = new ConstraintDataDTO();
        constraintData.setStrategyName("growth");
        constraintData.setConstraintName("budget");
        constraintDataDAO.save(ImmutableList.of(constraintData));
        // Names the constraint saved just above and the same element as the universe entry, at
        // position 1.
        constraintSelectionDAO.save(ImmutableList.of(selection("budget", "IBM", 1)));
    }

    @Test
    public void strategyIsStoredFoundUpdatedAndDeleted() throws Exception {
        // saveOrUpdate returns the DTO with its generated id filled in.
        StrategyDTO saved = strategyDAO.saveOrUpdate(strategy("growth"));
        assertNotNull(saved.getStrategyId());
        StrategyDTO found = strategyDAO.findById("growth");
        assertEquals(new LocalDate(2020, 3, 31), found.getDate());
        assertEquals(Boolean.TRUE, found.isAllowShorting());
        // Never set in strategy(), so the stored flag reads back as null rather than false.
        assertNull(found.isAllowCrossover());
        assertEquals("alice", found.getOwnerUsername());
        assertEquals(1, strategyDAO.findAllByOwner("alice").size());

        // saving under an existing name updates that strategy
        StrategyDTO again = strategy("growth");
        again.setDescription("second");
        // The same id, and still only one row, show that the second save matched by name and
        // updated in place.
        assertEquals(saved.getStrategyId(), strategyDAO.saveOrUpdate(again).getStrategyId());
        assertEquals("second", strategyDAO.findByKey("growth").getDescription());
        assertEquals(1, strategyDAO.findAll().size());

        // delete returns the number of rows it removed; afterwards both exists and findById report
        // the strategy as absent.
        assertEquals(1, strategyDAO.delete("growth"));
        assertFalse(strategyDAO.exists("growth"));
        assertNull(strategyDAO.findById("growth"));
    }

    @Test
    public void partsOfAStrategyAreStoredFoundUpdatedAndDeleted() throws Exception {
        storeGrowthStrategy();

        ObjectiveKey objectiveKey = new ObjectiveKey();
        objectiveKey.setStrategyName("growth");
        objectiveKey.setObjectiveName("max return");
        assertNotNull(objectiveDAO.findById(objectiveKey));
        assertEquals("LINEAR", objectiveTermDAO.findById(termKey("growth", "return")).getObjectiveTermType());
        assertEquals(1, objectiveTermDataDAO.findAllByObjectiveTermKey(termKey("growth", "return")).size());
        assertEquals(0.5, termInObjectiveDAO.findAllByObjectiveKey(objectiveKey).get(0).getWeight(), 0.0);
        assertEquals("INCLUDE", localUniverseDAO.findAllByStrategyName("growth").get(0).getElementAction());
        assertEquals("BUDGET", constraintDAO.findById(constraintKey("growth", "budget")).getConstraintTypeName());
        ConstraintSelectionDTO stored = constraintSelectionDAO.findAllByStrategyName("growth").get(0);
        assertEquals(0.0, stored.getMinimum(), 0.0);
        // The NaN maximum written by selection() reads back as null.
        assertNull(stored.getMaximum());

        // updates of existing keys
        LocalUniverseDTO element = new LocalUniverseDTO();
        element.setStrategyName("growth");
        element.setElementPosition(1);
        element.setElementAction("EXCLUDE");
        // Strategy name and position 1 match the stored element, so only its action changes.
        // findAll still returning that single row shows that no second element was added.
        localUniverseDAO.saveOrUpdate(element);
        assertEquals("EXCLUDE", localUniverseDAO.findAll().get(0).getElementAction());
        // The stored link is read, reweighted to 2.0 and written back through the batch path,
        // which updates the existing row.
        ObjectiveTermInObjectiveDTO termInObjective = termInObjectiveDAO.findAll().get(0);
        termInObjective.setWeight(2.0);
        termInObjectiveDAO.saveBatch(ImmutableList.of(termInObjective));
        assertEquals(2.0, termInObjectiveDAO.findAllByStrategyName("growth").get(0).getWeight(), 0.0);
        // the selections of a constraint are replaced as a whole
        constraintSelectionDAO.save(ImmutableList.of(selection("budget", "MSFT", 1), selection("budget", "AAPL", 2)));
        // Two rows, not three, because the earlier single selection was dropped.
        assertEquals(2, constraintSelectionDAO.findAllByConstraintStrategyKey(constraintKey("growth", "budget")).size());

        ObjectiveTermInObjectiveKey termInObjectiveKey = new ObjectiveTermInObjectiveKey();
        termInObjectiveKey.setStrategyName("growth");
        termInObjectiveKey.setObjectiveName("max return");
        termInObjectiveKey.setObjectiveTermName("return");
        // Each delete below removes exactly one row: the link, the term's only data row, the
        // constraint's only data row, the objective, and the universe element.
        assertEquals(1, termInObjectiveDAO.delete(termInObjectiveKey));
        assertEquals(1, objectiveTermDataDAO.deleteByStrategyName("growth"));
        assertEquals(1, constraintDataDAO.deleteByConstraintStrategyKey(constraintKey("growth", "budget")));
        assertEquals(1, objectiveDAO.delete(objectiveKey));
        LocalUniverseStrategyKey elementKey = new LocalUniverseStrategyKey();
        elementKey.setStrategyName("growth");
        elementKey.setElementPosition(1);
        assertEquals(1, localUniverseDAO.delete(elementKey));
        assertNull(localUniverseDAO.findById(elementKey));
    }

    @Test
    public void partsFollowARenameAndGoWithTheStrategy() throws Exception {
        storeGrowthStrategy();
        // Only oldName, the current name, and name, the new one, are set for the rename.
        StrategyDTO rename = new StrategyDTO();
        rename.setOldName("growth");
        rename.setName("value");
        strategyDAO.rename(rename);
        assertNull(strategyDAO.findById("growth"));
        // Parts are found under the new name afterwards, so they follow the strategy.
        assertEquals(1, objectiveDAO.findAllByStrategyName("value").size());
        assertEquals(1, constraintSelectionDAO.findAllByStrategyName("value").size());

        // a constraint takes its data and selections along
        constraintDAO.delete(constraintKey("value", "budget"));
        assertTrue(constraintDataDAO.findAllByStrategyName("value").isEmpty());
        assertTrue(constraintSelectionDAO.findAllByStrategyName("value").isEmpty());

        // Deleting the strategy is expected to take every remaining part with it, leaving each of
        // these tables empty.
        strategyDAO.delete("value");
        assertTrue(objectiveDAO.findAll().isEmpty());
        assertTrue(objectiveTermDAO.findAll().isEmpty());
        assertTrue(termInObjectiveDAO.findAll().isEmpty());
        assertTrue(localUniverseDAO.findAll().isEmpty());
        assertTrue(objectiveTermDataDAO.findAllByStrategyName("value").isEmpty());
    }

    @Test
    public void partsNeedTheirStrategy() throws Exception {
        // No strategy named missing has been saved, so the term has no parent strategy.
        ObjectiveTermDTO term = new ObjectiveTermDTO();
        term.setStrategyName("missing");
        term.setObjectiveTermName("risk");
        try {
            objectiveTermDAO.saveOrUpdate(term);
            fail("a term of an unknown strategy is refused");
        } catch (SQLException expected) {
            // the term refers to its strategy
        }
        // Lookups and deletes by an unknown strategy name return an empty list or a count of 0
        // instead of throwing.
        assertTrue(objectiveTermDAO.findAllByStrategyName("missing").isEmpty());
        assertTrue(constraintDAO.findAllByStrategyName("missing").isEmpty());
        assertEquals(0, objectiveDAO.deleteByStrategyName("missing"));
    }
}
