/*
 * Tests task storage at two levels: through the data controller using model Task objects, and
 * directly through the task, task data, task type and task instance status DAOs. saveTask writes
 * the task row first and its parameters after it, because each parameter row needs the task id the
 * first save fills in. Tests cover lookup by name, type, user and archive flag, searches by
 * partial key and by parameter, counts, refusal of unknown types, and refusal to delete tasks or
 * types that are still referenced. They also check the types and statuses seeded from their enums.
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
import com.teltavo.dataaccess.dto.ParamNameValueDTO;
import com.teltavo.dataaccess.dto.TaskDTO;
import com.teltavo.dataaccess.dto.TaskDataDTO;
import com.teltavo.dataaccess.dto.TaskInstanceStatusDTO;
import com.teltavo.dataaccess.dto.TaskTypeDTO;
import com.teltavo.dataaccess.key.TaskKey;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.internal.manager.TaskManager;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskInstanceStatus;
import com.teltavo.model.task.TaskType;
import com.teltavo.testutil.TestDatabase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Tasks with their parameters, task types and task instance statuses against PostgreSQL.
 */
public class TaskDAOTest {

    private static final String USER = "alice";

    private Injector injector;
    private TaskDAO taskDAO;
    private TaskDataDAO taskDataDAO;
    private TaskTypeDAO taskTypeDAO;
    private TaskInstanceStatusDAO taskInstanceStatusDAO;

    @Before
    public void setUp() throws Exception {
        TestDatabase.resetSchema();
        injector = TestDatabase.daoInjector();
        taskDAO = injector.getInstance(TaskDAO.class);
        taskDataDAO = injector.getInstance(TaskDataDAO.class);
        taskTypeDAO = injector.getInstance(TaskTypeDAO.class);
        taskInstanceStatusDAO = injector.getInstance(TaskInstanceStatusDAO.class);
    }

    /**
     * Saves a task, then its parameters given as name and value pairs: ("portfolio", "P1", "date",
     * "x") stores two rows at positions 0 and 1. An odd number of strings reads past the end of
     * the array and throws ArrayIndexOutOfBoundsException after the task itself has been saved.
     */
    private TaskDTO saveTask(String name, String typeName, String username, String... params) throws SQLException {
        TaskDTO dto = new TaskDTO();
        dto.setName(name);
        dto.setTypeName(typeName);
        dto.setUsername(username);
        taskDAO.saveOrUpdate(dto);
        for (int i = 0; i < params.length; i += 2) {
            TaskDataDTO param = new TaskDataDTO();
            // Relies on saveOrUpdate having filled in the generated task id.
            param.setTaskId(dto.getTaskId());
            param.setParamName(params[i]);
            param.setParamValue(params[i + 1]);
            param.setParamPosition(i / 2);
            taskDataDAO.save(param);
        }
        return dto;
    }

    /**
     * Keeps the result order, so the assertions that use it also check ordering.
     */
    private static List<String> names(List<TaskDTO> tasks) {
        List<String> names = new ArrayList<String>();
        for (TaskDTO task : tasks) {
            names.add(task.getName());
        }
        return names;
    }

    @Test
    public void taskWithParametersIsSavedAndReadBackByNameAndType() throws Exception {
        IDataController dc = DataControllerFactory.getInstance(TestDatabase.dataSourceProperties(), USER, USER);
        // The name has surrounding spaces, yet it is found and read back as plain nightly. The key
        // portfolio is put twice, and getList returns both values in the order they were put.
        Task task = new Task(" nightly ", "risk run", TaskType.RISK_ANALYSIS);
        task.put("portfolio", "P1");
        task.put("date", "2020-01-31");
        task.put("portfolio", "P2");
        dc.saveTask(task);

        Task found = dc.getTask(new Task("nightly", TaskType.RISK_ANALYSIS));
        assertEquals("nightly", found.getName());
        assertEquals("risk run", found.getDescription());
        assertEquals(ImmutableList.of("P1", "P2"), found.getList("portfolio"));
        assertEquals("2020-01-31", found.get("date"));
        // The same name under another type counts as a different task.
        assertNull(dc.getTask(new Task("nightly", TaskType.REPORT)));
        // A lookup of the same name and type for another user finds nothing, so tasks are scoped
        // by user too.
        assertNull(injector.getInstance(TaskManager.class).getFromHeader(new Task("nightly", TaskType.RISK_ANALYSIS), "bob"));
        assertTrue(dc.taskExists("nightly", TaskType.RISK_ANALYSIS));

        // saving the same name and type again updates that task and replaces its parameters
        Task again = new Task("nightly", "changed", TaskType.RISK_ANALYSIS);
        again.put("date", "2020-02-28");
        dc.saveTask(again);
        // One row, and only the date parameter left, show that the second save updated the task
        // and replaced its whole parameter set.
        assertEquals(1, taskDAO.findAll().size());
        found = dc.getTask(new Task("nightly", TaskType.RISK_ANALYSIS));
        assertEquals("changed", found.getDescription());
        assertEquals(ImmutableList.of("date"), found.getKeyNames());

        dc.deleteTask(found);
        assertFalse(dc.taskExists("nightly", TaskType.RISK_ANALYSIS));
        assertTrue(taskDAO.findAll().isEmpty());
    }

    @Test
    public void taskIsUpdatedAndArchivedByIdAndDeletedByKey() throws Exception {
        TaskDTO saved = saveTask("nightly", "RISK_ANALYSIS", USER, "portfolio", "P1");
        assertNotNull(saved.getTaskId());

        // The archive flag is part of the key, so after this update the task is found only with
        // the flag true.
        saved.setDescription("archived run");
        saved.setArchiveFlag(true);
        taskDAO.saveOrUpdate(saved);
        TaskKey archived = new TaskKey("nightly", "RISK_ANALYSIS", USER, true);
        assertEquals("archived run", taskDAO.findById(archived).getDescription());
        assertNull(taskDAO.findById(new TaskKey("nightly", "RISK_ANALYSIS", USER, false)));

        // The parameter row is deleted first, and the task delete then removes one row; a
        // three-argument key no longer finds the task.
        assertEquals(1, taskDataDAO.deleteByTaskId(saved.getTaskId()));
        assertEquals(1, taskDAO.delete(archived));
        assertNull(taskDAO.findById(new TaskKey("nightly", "RISK_ANALYSIS", USER)));
    }

    @Test
    public void tasksAreFoundByPartialKeyParameterAndCount() throws Exception {
        saveTask("a", "RISK_ANALYSIS", USER, "portfolio", "P1");
        saveTask("b", "REPORT", USER, "portfolio", "P2");
        saveTask("c", "RISK_ANALYSIS", "bob", "portfolio", "P1");

        // A null key part acts as a wildcard: with name null the type and user still filter, and
        // with name and type both null both of the user's tasks come back, a then b.
        assertEquals(ImmutableList.of("a"), names(taskDAO.findByPartialId(new TaskKey(null, "RISK_ANALYSIS", USER))));
        assertEquals(ImmutableList.of("a", "b"), names(taskDAO.findByPartialId(new TaskKey(null, null, USER))));
        assertEquals(ImmutableList.of("a"), names(taskDAO.findByParamNameAndOrValue(new ParamNameValueDTO("portfolio", "P1", USER))));
        // With user null, the value P1 matches tasks of both users.
        assertEquals(ImmutableList.of("a", "c"), names(taskDAO.findByParamNameAndOrValue(new ParamNameValueDTO(null, "P1", null))));
        // The four-argument form with false, plus a task type name, narrows the parameter search
        // to REPORT tasks.
        ParamNameValueDTO reports = new ParamNameValueDTO("portfolio", null, USER, false);
        reports.setTaskTypeName("REPORT");
        assertEquals(ImmutableList.of("b"), names(taskDAO.findByParamNameAndOrValue(reports)));
        // A parameter name that no task has gives an empty list.
        assertTrue(taskDAO.findByParamNameAndOrValue(new ParamNameValueDTO("benchmark", null, USER)).isEmpty());

        assertEquals(1, taskDAO.getTaskCount(new TaskKey("a", "RISK_ANALYSIS", USER)));
        // Task counts are per user, so the same name and type under the other user count 0.
        assertEquals(0, taskDAO.getTaskCount(new TaskKey("a", "RISK_ANALYSIS", "bob")));
        assertEquals(0, taskDAO.getTaskInstanceCount(new TaskKey("a", "RISK_ANALYSIS", USER)));
        // Adding one instance row for task a raises its instance count from 0 to 1.
        TaskReportFixtures.taskInstance(taskDAO.findById(new TaskKey("a", "RISK_ANALYSIS", USER)).getTaskId());
        assertEquals(1, taskDAO.getTaskInstanceCount(new TaskKey("a", "RISK_ANALYSIS", USER)));
    }

    @Test
    public void taskOfAnUnknownTypeAndDeleteOfATaskWithInstancesAreRefused() throws Exception {
        try {
            saveTask("x", "NO_SUCH_TYPE", USER);
            fail("a task needs a known task type");
        } catch (SQLException expected) {
            // task_type_id is not null
        }

        TaskDTO task = saveTask("a", "RISK_ANALYSIS", USER);
        TaskReportFixtures.taskInstance(task.getTaskId());
        try {
            taskDAO.delete(new TaskKey("a", "RISK_ANALYSIS", USER));
            fail("a task with instances cannot be deleted");
        } catch (SQLException expected) {
            // task_instance references the task
        }
        // The refused delete leaves the task in place.
        assertEquals(1, taskDAO.findAll().size());
    }

    @Test
    public void taskTypesAndStatusesAreSeededAndMaintained() throws Exception {
        // Each enum constant is expected to be seeded under its name with the same description.
        // Both counts equal their enum sizes, so nothing else is seeded.
        for (TaskType type : TaskType.values()) {
            assertEquals(type.getDescription(), taskTypeDAO.findByName(type.name()).getDescription());
        }
        assertEquals(TaskType.values().length, taskTypeDAO.findAll().size());
        for (TaskInstanceStatus status : TaskInstanceStatus.values()) {
            assertEquals(status.getDescription(), taskInstanceStatusDAO.findByName(status.name()).getDescription());
        }
        assertEquals(TaskInstanceStatus.values().length, taskInstanceStatusDAO.findAll().size());

        TaskTypeDTO type = new TaskTypeDTO();
        type.setName("CUSTOM");
        // The second saveOrUpdate of the same DTO updates its description in place, and the delete
        // then removes that one row.
        taskTypeDAO.saveOrUpdate(type);
        type.setDescription("Custom task");
        taskTypeDAO.saveOrUpdate(type);
        assertEquals("Custom task", taskTypeDAO.findById(type.getTaskTypeId()).getDescription());
        assertEquals(1, taskTypeDAO.delete(type.getTaskTypeId()));
        assertNull(taskTypeDAO.findByName("CUSTOM"));

        TaskInstanceStatusDTO status = new TaskInstanceStatusDTO();
        status.setName("QUEUED");
        // saveOrUpdate fills in the generated id, which findByName must then return.
        taskInstanceStatusDAO.saveOrUpdate(status);
        assertEquals(status.getTaskInstanceStatusId(), taskInstanceStatusDAO.findByName("QUEUED").getTaskInstanceStatusId());
        status.setDescription("Queued");
        taskInstanceStatusDAO.saveOrUpdate(status);
        assertEquals("Queued", taskInstanceStatusDAO.findById(status.getTaskInstanceStatusId()).getDescription());
        assertEquals(1, taskInstanceStatusDAO.delete(status.getTaskInstanceStatusId()));

        // a type still used by a task stays
        saveTask("a", "REPORT", USER);
        try {
            taskTypeDAO.delete(taskTypeDAO.findByName("REPORT").getTaskTypeId());
            fail("a task type in use cannot be deleted");
        } catch (SQLException expected) {
            // task references the type
        }
    }
}
