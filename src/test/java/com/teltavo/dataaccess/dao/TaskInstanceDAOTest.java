/*
 * Exercises task-instance storage at two levels. The first level is the data controller, which
 * works on model TaskInstance objects addressed by name, type and start time. The second is the
 * injected DAOs, which work on DTOs and generated ids. Each test starts from a reset schema. The
 * helpers insert a task, then an instance with a status name, then its parameter rows, which need
 * the saved instance's id. The tests cover lookups by task key, status, parameter and pseudo key,
 * and inserts or deletes that the database refuses.
 */
package com.teltavo.dataaccess.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.common.collect.ImmutableList;
import com.google.inject.Injector;
import com.teltavo.dataaccess.dto.ParamNameValueDTO;
import com.teltavo.dataaccess.dto.TaskDTO;
import com.teltavo.dataaccess.dto.TaskInstanceDTO;
import com.teltavo.dataaccess.dto.TaskInstanceDataDTO;
import com.teltavo.dataaccess.dto.TaskInstanceResultDTO;
import com.teltavo.dataaccess.key.TaskInstancePseudoKey;
import com.teltavo.dataaccess.key.TaskKey;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.internal.manager.TaskInstanceManager;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.model.task.TaskInstanceResult;
import com.teltavo.model.task.TaskInstanceStatus;
import com.teltavo.model.task.TaskType;
import com.teltavo.testutil.TestDatabase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;

/**
 * Task instances with their status, parameters and result document against PostgreSQL.
 */
public class TaskInstanceDAOTest {

    /**
     * Owner used as the controller's user and as the default task owner; a second user name
     * appears only inline, to show that instances are kept apart per owner.
     */
    private static final String USER = "alice";
    /**
     * Start time that, with task name and type, locates an instance in controller lookups and in
     * pseudo-key lookups.
     */
    private static final DateTime START = new DateTime(2020, 1, 31, 18, 0, 0, 0);

    /**
     * Kept as a field because tests also fetch TaskInstanceManager from the same injector that
     * supplies the DAOs.
     */
    private Injector injector;
    private TaskDAO taskDAO;
    private TaskInstanceDAO taskInstanceDAO;
    private TaskInstanceDataDAO taskInstanceDataDAO;
    private TaskInstanceResultDAO taskInstanceResultDAO;

    @Before
    public void setUp() throws Exception {
        // The schema is reset before the injector is built, so each test sees only the rows it
        // inserts itself, which the exact counts below rely on.
        TestDatabase.resetSchema();
        injector = TestDatabase.daoInjector();
        taskDAO = injector.getInstance(TaskDAO.class);
        taskInstanceDAO = injector.getInstance(TaskInstanceDAO.class);
        taskInstanceDataDAO = injector.getInstance(TaskInstanceDataDAO.class);
        taskInstanceResultDAO = injector.getInstance(TaskInstanceResultDAO.class);
    }

    /**
     * Inserts a RISK_ANALYSIS task for the given owner and returns its generated id; the same name
     * under two owners gives two separate tasks.
     */
    private Integer saveTask(String name, String username) throws SQLException {
        TaskDTO task = new TaskDTO();
        task.setName(name);
        task.setTypeName("RISK_ANALYSIS");
        task.setUsername(username);
        return taskDAO.saveOrUpdate(task).getTaskId();
    }

    /**
     * The instance is saved first because each parameter row needs its generated id. The params
     * are read as name, value pairs, so an odd count would index past the end of the array.
     * Positions count pairs from zero: for four strings, i is 0 and 2, giving positions 0 and 1.
     */
    private TaskInstanceDTO saveInstance(Integer taskId, DateTime start, String statusName, String... params) throws SQLException {
        TaskInstanceDTO dto = new TaskInstanceDTO();
        dto.setTaskId(taskId);
        dto.setStartDateTime(start);
        dto.setStatusName(statusName);
        TaskInstanceDTO saved = taskInstanceDAO.saveOrUpdate(dto);
        for (int i = 0; i < params.length; i += 2) {
            TaskInstanceDataDTO param = new TaskInstanceDataDTO();
            param.setTaskInstanceId(saved.getTaskInstanceId());
            param.setParamName(params[i]);
            param.setParamValue(params[i + 1]);
            param.setParamPosition(i / 2);
            taskInstanceDataDAO.save(param);
        }
        return saved;
    }

    /**
     * Keeps the DAO's order, so comparing with an ImmutableList checks both which instances came
     * back and their ordering.
     */
    private static List<Integer> ids(List<TaskInstanceDTO> instances) {
        List<Integer> ids = new ArrayList<Integer>();
        for (TaskInstanceDTO instance : instances) {
            ids.add(instance.getTaskInstanceId());
        }
        return ids;
    }

    @Test
    public void taskInstanceWithStatusAndResultIsSavedAndReadBack() throws Exception {
        // Controller-level round trip through the same test data source the DAOs use.
        IDataController dc = DataControllerFactory.getInstance(TestDatabase.dataSourceProperties(), USER, USER);
        Task task = new Task("nightly", TaskType.RISK_ANALYSIS);
        dc.saveTask(task);

        // A fresh object with the same name, type and start is enough to find the saved instance
        // below.
        TaskInstance run = new TaskInstance("nightly", TaskType.RISK_ANALYSIS, START);
        run.setStatus(TaskInstanceStatus.RUNNING);
        // Stored as a parameter row and read back with get.
        run.put("portfolio", "P1");
        dc.saveTaskInstance(run);
        TaskInstance found = dc.getTaskInstance(new TaskInstance("nightly", TaskType.RISK_ANALYSIS, START));
        assertEquals(TaskInstanceStatus.RUNNING, found.getStatus());
        assertEquals(START, found.getStartDateTime());
        assertEquals("P1", found.get("portfolio"));
        // The same model instance looked up under another user name gives null, because the stored
        // instance belongs to the controller's user.
        assertNull(injector.getInstance(TaskInstanceManager.class).getFromHeader(run, "bob"));

        // the result save moves the same instance to its final status
        run.setStatus(TaskInstanceStatus.SUCCEEDED);
        run.setFinishDateTime(START.plusHours(1));
        dc.saveTaskInstanceResult(run, new TaskInstanceResult("<result/>"));
        // A count of one shows that the result save updated the existing instance rather than
        // adding a second one.
        assertEquals(1, dc.getTaskInstances(task, false).size());
        // Filtering by SUCCEEDED returns the updated instance, whose finish is one hour after
        // START; no instance has FAILED, so that lookup is null.
        assertEquals(START.plusHours(1), dc.getLatest(task, TaskInstanceStatus.SUCCEEDED).getFinishDateTime());
        assertNull(dc.getLatest(task, TaskInstanceStatus.FAILED));
        assertEquals("<result/>", dc.getTaskInstanceResult(run).getResult());

        // The task has no other instance, so after deletion both the key lookup and the unfiltered
        // latest return null.
        dc.deleteTaskInstance(run);
        assertNull(dc.getTaskInstance(run));
        assertNull(dc.getLatest(task));
    }

    @Test
    public void instancesAreFoundByTaskKeyStatusAndParameter() throws Exception {
        // There are three instances: two for the default owner on consecutive days with different
        // statuses, and one for another owner's same-named task, which key-based finders must
        // leave out.
        Integer taskId = saveTask("nightly", USER);
        TaskInstanceDTO first = saveInstance(taskId, START, "SUCCEEDED", "portfolio", "P1", "date", "2020-01-31");
        TaskInstanceDTO second = saveInstance(taskId, START.plusDays(1), "FAILED", "portfolio", "P2");
        saveInstance(saveTask("nightly", "bob"), START, "RUNNING", "portfolio", "P1");

        // The DTO returned by saveOrUpdate carries task name, type, owner and status name, not
        // only the ids set on it before saving.
        assertEquals("nightly", first.getName());
        assertEquals("RISK_ANALYSIS", first.getTypeName());
        assertEquals(USER, first.getUsername());
        assertEquals("SUCCEEDED", first.getStatusName());
        TaskKey key = new TaskKey("nightly", "RISK_ANALYSIS", USER);
        // Only the default owner's two instances match the key, in the order first, second.
        assertEquals(ImmutableList.of(first.getTaskInstanceId(), second.getTaskInstanceId()), ids(taskInstanceDAO.findByTaskKey(key)));
        // Latest is the second instance, started one day after the first, whatever its status.
        assertEquals(second.getTaskInstanceId(), taskInstanceDAO.findLatestByTaskKey(key).getTaskInstanceId());
        assertEquals(first.getTaskInstanceId(), taskInstanceDAO.findLatestByTaskKeyAndStatusName(key, "SUCCEEDED").getTaskInstanceId());
        // The four-argument key with true matches no SUCCEEDED instance here, so the lookup gives
        // null.
        assertNull(taskInstanceDAO.findLatestByTaskKeyAndStatusName(new TaskKey("nightly", "RISK_ANALYSIS", USER, true), "SUCCEEDED"));
        // A key with only the name set ignores type and owner, so all three instances are counted.
        assertEquals(3, taskInstanceDAO.findByPartialTaskKey(new TaskKey("nightly", null, null)).size());
        // The parameter filter includes the owner, so the other owner's P1 instance is excluded
        // and only first matches.
        assertEquals(ImmutableList.of(first.getTaskInstanceId()),
                ids(taskInstanceDAO.findByParamNameAndOrValue(new ParamNameValueDTO("portfolio", "P1", USER))));
        // The pseudo key includes the owner, so it picks first even though the other owner's
        // instance shares name, type and start.
        assertEquals(first.getTaskInstanceId(), taskInstanceDAO.findByTaskInstancePseudoKey(
                new TaskInstancePseudoKey("nightly", "RISK_ANALYSIS", START, USER)).getTaskInstanceId());

        // an update by id changes status and finish time; parameters come back in position order
        second.setStatusName("SUCCEEDED");
        second.setFinishDateTime(START.plusDays(2));
        // saveOrUpdate on a DTO that already has an id updates that row; afterwards the latest
        // SUCCEEDED instance for the key moves from first to second.
        assertEquals("SUCCEEDED", taskInstanceDAO.saveOrUpdate(second).getStatusName());
        assertEquals(second.getTaskInstanceId(), taskInstanceDAO.findLatestByTaskKeyAndStatusName(key, "SUCCEEDED").getTaskInstanceId());
        // Parameters saved at positions 0 and 1 come back in that order.
        List<TaskInstanceDataDTO> params = taskInstanceDataDAO.findByTaskInstanceId(first.getTaskInstanceId());
        assertEquals("portfolio", params.get(0).getParamName());
        assertEquals("2020-01-31", params.get(1).getParamValue());
        // The row id is read with plain SQL through a fixture helper and then deleted by id,
        // leaving one parameter.
        Integer dateRow = TaskReportFixtures.sql("SELECT task_instance_data_id FROM task_instance_data WHERE param_name = 'date'");
        assertEquals(1, taskInstanceDataDAO.delete(dateRow));
        assertEquals(1, taskInstanceDataDAO.findByTaskInstanceId(first.getTaskInstanceId()).size());
    }

    @Test
    public void unknownStatusSecondResultAndDeleteOfAnInstanceInUseAreRefused() throws Exception {
        Integer taskId = saveTask("nightly", USER);
        try {
            // No params are given, so the failure comes from the instance insert itself and not
            // from a parameter row.
            saveInstance(taskId, START, "NO_SUCH_STATUS");
            fail("an instance needs a known status");
        } catch (SQLException expected) {
            // task_instance_status_id is not null
        }

        // One parameter row, so deleting the parameters later reports a count of one.
        TaskInstanceDTO instance = saveInstance(taskId, START, "RUNNING", "portfolio", "P1");
        Integer id = instance.getTaskInstanceId();
        TaskInstanceResultDTO result = new TaskInstanceResultDTO();
        result.setTaskInstanceId(id);
        result.setResultData("<result/>");
        taskInstanceResultDAO.save(result);
        assertEquals("<result/>", taskInstanceResultDAO.findByTaskInstanceId(id).getResultData());
        try {
            // Unlike saveOrUpdate, save does not replace an existing result; repeating it with the
            // same instance id throws.
            taskInstanceResultDAO.save(result);
            fail("an instance has one result");
        } catch (SQLException expected) {
            // task_instance_id is the key of task_instance_result
        }
        try {
            // The delete is tried while both dependent rows still exist.
            taskInstanceDAO.delete(id);
            fail("an instance with a result and parameters cannot be deleted");
        } catch (SQLException expected) {
            // task_instance_result and task_instance_data reference the instance
        }

        // Children go before the parent: first the result, then the parameters, then the instance.
        // Each delete reports one row, and the final lookup returns null.
        assertEquals(1, taskInstanceResultDAO.delete(id));
        assertNull(taskInstanceResultDAO.findByTaskInstanceId(id));
        assertEquals(1, taskInstanceDataDAO.deleteByTaskInstanceId(id));
        assertEquals(1, taskInstanceDAO.delete(id));
        assertNull(taskInstanceDAO.findById(id));
    }

    @Test
    public void instancesOfTheSameNameAndStartOwnedByTwoUsersKeepTheirOwnIds() throws Exception {
        // Two owners each get a task named nightly and an instance with the same start.
        Integer alices = saveInstance(saveTask("nightly", USER), START, "RUNNING").getTaskInstanceId();
        Integer bobs = saveInstance(saveTask("nightly", "bob"), START, "RUNNING").getTaskInstanceId();
        TaskInstanceManager manager = injector.getInstance(TaskInstanceManager.class);
        TaskInstance run = new TaskInstance("nightly", TaskType.RISK_ANALYSIS, START);

        // The manager resolves one model instance to a different id for each user name, so name,
        // type and start alone do not pick an instance.
        assertEquals(alices.intValue(), manager.getTaskInstanceId(run, USER));
        assertEquals(bobs.intValue(), manager.getTaskInstanceId(run, "bob"));
    }
}
