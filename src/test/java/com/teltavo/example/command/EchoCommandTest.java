/*
 * Runs an EchoCommand against a CommandContext and checks that it prints only its message and
 * returns true. It must also move its two queued events to the context, leaving its own list
 * empty, so that a second execute adds nothing.
 */
package com.teltavo.example.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltavo.command.CommandContext;
import com.teltavo.event.Event;
import com.teltavo.event.EventFactory;
import com.teltavo.event.EventPriority;
import com.teltavo.event.EventType;
import com.teltavo.testutil.StdOut;

import java.util.List;

import org.junit.Test;

public class EchoCommandTest {

    @Test
    public void echoPrintsItsMessageAndHandsItsEventsToTheContextOnce() {
        final EchoCommand echo = new EchoCommand("echo", "demo", "hello");
        EventFactory<Void> events = new EventFactory<Void>("echo", "demo");
        echo.addEvent(events.getGeneralInfoEvent(null, "about to echo"));
        echo.addEvent(events.getGeneralWarningEvent(null, "echo is loud"));
        final CommandContext<Void> context = new CommandContext<Void>();

        // execute runs inside the capture so its printed text can be compared, and the inner
        // assertTrue checks its return value.
        String out = StdOut.capture(() -> assertTrue(echo.execute(context)));

        assertEquals("hello" + System.lineSeparator(), out);
        assertEquals(2, context.getAllEvents().size());
        // The events are moved rather than shared: the command keeps none after execute.
        assertTrue(echo.getAllEvents().isEmpty());
        List<Event<Void>> warnings = context.getEventsByTypeAndPriority(EventType.GENERAL, EventPriority.WARNING);
        assertEquals(1, warnings.size());
        assertEquals("echo is loud", warnings.get(0).getMessage());

        // a second run hands over nothing new
        StdOut.capture(() -> echo.execute(context));
        assertEquals(2, context.getAllEvents().size());
    }
}
