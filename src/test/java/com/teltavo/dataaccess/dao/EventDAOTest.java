/*
 * Tests the event DAOs — task instance events, event types, priorities and historical stress
 * testing events — each on a freshly reset schema. setUp saves an owning user and builds one task
 * instance through LibraryFixtures. The event helper ties every event to that instance, so a test
 * that needs another instance builds one itself. Events give their priority and type by name, and
 * those names must already be present, which is why an unknown priority is refused.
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
import com.teltavo.dataaccess.dto.EventDTO;
import com.teltavo.dataaccess.dto.EventPriorityDTO;
import com.teltavo.dataaccess.dto.HistoricalStressTestingEventDTO;
import com.teltavo.dataaccess.dto.UserDTO;
import com.teltavo.testutil.TestDatabase;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;

/**
 * Events of task instances, their types and priorities, and historical stress testing events against PostgreSQL.
 */
public class EventDAOTest {

    /**
     * A fixed instant that the tests offset by minutes or days, to order events or to make some of
     * them older than a cutoff.
     */
    private static final DateTime TIME = new DateTime(2020, 1, 15, 10, 30, 0, 0);

    private EventDAO eventDAO;
    private EventTypeDAO eventTypeDAO;
    private EventPriorityDAO eventPriorityDAO;
    private HistoricalStressTestingEventDAO stressEventDAO;
    /**
     * Set in setUp and used by the event helper for every event it builds.
     */
    private Integer taskInstanceId;

    @Before
    public void setUp() throws Exception {
        TestDatabase.resetSchema();
        Injector injector = TestDatabase.daoInjector();
        eventDAO = injector.getInstance(EventDAO.class);
        eventTypeDAO = injector.getInstance(EventTypeDAO.class);
        eventPriorityDAO = injector.getInstance(EventPriorityDAO.class);
        stressEventDAO = injector.getInstance(HistoricalStressTestingEventDAO.class);
        UserDTO owner = new UserDTO();
        owner.setUsername("alice");
        // Saved before the task that names this user as its owner.
        injector.getInstance(UserDAO.class).saveOrUpdate(owner);
        taskInstanceId = LibraryFixtures.taskInstance(LibraryFixtures.task("daily", "RISK_ANALYSIS", "alice"));
    }

    /**
     * Builds an unsaved event on the shared task instance, always iteration 1 of 3 with the same
     * command name.
     */
    private EventDTO event(String priority, String type, String message, DateTime time) {
        EventDTO event = new EventDTO();
        event.setTaskInstanceId(taskInstanceId);
        event.setEventDateTime(time);
        event.setPriorityType(priority);
        event.setEventType(type);
        event.setCommandName("command");
        event.setMessage(message);
        event.setCurrentIteration(1);
        event.setTotalIterations(3);
        return event;
    }

    @Test
    public void eventIsStoredFoundUpdatedAndDeleted() throws Exception {
        EventDTO saved = eventDAO.saveOrUpdate(event("INFO", "STARTED", "begin", TIME));
        // The id is assigned by the insert and set on the returned DTO.
        assertNotNull(saved.getTaskInstanceEventId());
        EventDTO found = eventDAO.findById(saved.getTaskInstanceEventId());
        assertEquals("INFO", found.getPriorityType());
        assertEquals("STARTED", found.getEventType());
        // Compared in milliseconds, so a different time zone on the read-back DateTime does not
        // fail the test.
        assertEquals(TIME.getMillis(), found.getEventDateTime().getMillis());
        assertEquals(3, found.getTotalIterations());

        saved.setPriorityType("ERROR");
        saved.setMessage("failed");
        // The DTO now has an id, so this save updates the existing row instead of adding one.
        eventDAO.saveOrUpdate(saved);
        assertEquals("failed", eventDAO.findById(saved.getTaskInstanceEventId()).getMessage());
        assertEquals("ERROR", eventDAO.findAll().get(0).getPriorityType());

        // Returns the number of rows deleted.
        assertEquals(1, eventDAO.delete(saved.getTaskInstanceEventId()));
        assertNull(eventDAO.findById(saved.getTaskInstanceEventId()));
    }

    @Test
    public void eventsOfATaskInstanceAreFilteredLimitedAndPaged() throws Exception {
        // Four events one minute apart, saved in one batch call.
        eventDAO.saveOrUpdateBatch(ImmutableList.of(event("INFO", "STARTED", "1", TIME),
                event("WARNING", "PROGRESS", "2", TIME.plusMinutes(1)), event("ERROR", "GENERAL", "3", TIME.plusMinutes(2)),
                event("INFO", "COMPLETED", "4", TIME.plusMinutes(3))));

        // Null filters and a limit of -1 apply no filter and no limit.
        assertEquals(4, eventDAO.findEventsForTaskInstance(taskInstanceId, null, null, -1).size());
        List<EventDTO> infos = eventDAO.findEventsForTaskInstance(taskInstanceId, ImmutableList.of("INFO"), null, -1);
        // Results come back in time order, so the two INFO events appear as 1 then 4.
        assertEquals("1", infos.get(0).getMessage());
        assertEquals("4", infos.get(1).getMessage());
        // The filters combine: a priority of INFO or ERROR together with type GENERAL leaves only
        // event 3.
        assertEquals(1, eventDAO.findEventsForTaskInstance(taskInstanceId, ImmutableList.of("INFO", "ERROR"),
                ImmutableList.of("GENERAL"), -1).size());
        assertEquals(2, eventDAO.findEventsForTaskInstance(taskInstanceId, null, null, 2).size());
        // An empty priority list matches nothing, unlike null, which matches everything.
        assertTrue(eventDAO.findEventsForTaskInstance(taskInstanceId, Collections.<String>emptyList(), null, -1).isEmpty());
        assertTrue(eventDAO.findEventsForTaskInstance(-1, null, null, -1).isEmpty());

        // Read as a second page: of the four events, only the last one, message 4, is returned.
        List<EventDTO> secondPage = eventDAO.findEventsForTaskInstanceId(taskInstanceId, null, null, 2, 3);
        assertEquals(1, secondPage.size());
        assertEquals("4", secondPage.get(0).getMessage());
    }

    @Test
    public void oldEventsAreDeletedByTaskTypeOwnerAndTaskInstance() throws Exception {
        eventDAO.saveOrUpdate(event("INFO", "STARTED", "old", TIME));
        eventDAO.saveOrUpdate(event("INFO", "COMPLETED", "new", TIME.plusDays(2)));
        Integer otherInstance = LibraryFixtures.taskInstance(LibraryFixtures.task("daily", "RISK_ANALYSIS", "bob"));
        EventDTO othersEvent = event("INFO", "STARTED", "bob's", TIME);
        othersEvent.setTaskInstanceId(otherInstance);
        eventDAO.saveOrUpdate(othersEvent);

        // The cutoff is one day after TIME, so events at TIME count as old and the event two days
        // later does not.
        LocalDate limit = TIME.toLocalDate().plusDays(1);
        // No task of type REPORT exists, so nothing is deleted and all three events remain.
        eventDAO.deleteOldEventsByTaskTypeAndDate("REPORT", limit);
        assertEquals(3, eventDAO.findAll().size());
        // Only old events of the given owner's tasks go; the other owner's old event and the newer
        // event stay.
        eventDAO.deleteOldEventsByTaskTypeAndDateAndOwner("RISK_ANALYSIS", limit, "alice");
        assertEquals(1, eventDAO.findEventsForTaskInstance(taskInstanceId, null, null, -1).size());
        // Without an owner, the other instance's old event is deleted as well.
        eventDAO.deleteOldEventsByTaskTypeAndDate("RISK_ANALYSIS", limit);
        assertTrue(eventDAO.findEventsForTaskInstance(otherInstance, null, null, -1).isEmpty());

        // Removes the newer event, which is the last one left.
        eventDAO.deleteByTaskInstanceId(taskInstanceId);
        assertTrue(eventDAO.findAll().isEmpty());
    }

    @Test
    public void eventsGoWithTheirTaskInstanceAndNeedAKnownPriority() throws Exception {
        eventDAO.saveOrUpdate(event("DEBUG", "GENERAL", "x", TIME));
        // Deleting the task instance with plain SQL also removes its events.
        LibraryFixtures.sql("DELETE FROM task_instance WHERE task_instance_id = " + taskInstanceId);
        assertTrue(eventDAO.findAll().isEmpty());

        try {
            // LOUD is not a known priority, so the insert fails with an SQLException.
            eventDAO.saveOrUpdate(event("LOUD", "GENERAL", "x", TIME));
            fail("an unknown priority is refused");
        } catch (SQLException expected) {
            // the event needs a priority
        }
    }

    @Test
    public void typesAndPrioritiesAreSeededAndSavedByName() throws Exception {
        // The reset schema seeds 13 event types.
        assertEquals(13, eventTypeDAO.findAll().size());
        assertNotNull(eventTypeDAO.findByName("TASK_COMPLETED"));
        assertNull(eventTypeDAO.findByName("NOISE"));

        EventPriorityDTO warning = new EventPriorityDTO();
        warning.setName("WARNING");
        warning.setDescription("look at it");
        // The id returned by the save is the same one found by name, so priorities are keyed by
        // name.
        Integer id = eventPriorityDAO.saveOrUpdate(warning).getEventPriorityId();
        assertEquals(id, eventPriorityDAO.findByName("WARNING").getEventPriorityId());
        assertEquals("look at it", eventPriorityDAO.findById(id).getDescription());
        assertEquals(4, eventPriorityDAO.findAll().size());
    }

    @Test
    public void stressTestingEventsKeepTheirOwner() throws Exception {
        HistoricalStressTestingEventDTO crash = new HistoricalStressTestingEventDTO();
        crash.setName("crash 1987");
        crash.setOwnerUsername("alice");
        // The insert assigns the id, and findAllByOwner returns event names rather than DTOs.
        Integer id = stressEventDAO.saveOrUpdate(crash).getEventId();
        assertNotNull(id);
        assertEquals("alice", stressEventDAO.findById(id).getOwnerUsername());
        assertEquals(ImmutableList.of("crash 1987"), stressEventDAO.findAllByOwner("alice"));
        assertTrue(stressEventDAO.findAllByOwner("bob").isEmpty());

        HistoricalStressTestingEventDTO sameName = new HistoricalStressTestingEventDTO();
        sameName.setName("crash 1987");
        sameName.setDescription("black monday");
        // A new DTO with no id but the same name updates the existing event and keeps its id, so
        // only one row remains.
        assertEquals(id, stressEventDAO.saveOrUpdate(sameName).getEventId());
        assertEquals("black monday", stressEventDAO.findByKey("crash 1987").getDescription());
        assertEquals(1, stressEventDAO.findAll().size());

        // Deleting by name returns one deleted row, after which the name no longer exists.
        assertEquals(1, stressEventDAO.delete("crash 1987"));
        assertFalse(stressEventDAO.exists("crash 1987"));
    }
}
