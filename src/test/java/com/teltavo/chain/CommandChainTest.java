/*
 * A CommandChain is built from EchoCommand, NullCommand or an anonymous command, then executed in
 * a fresh CommandContext while standard output is captured. Each test checks the printed text, the
 * boolean result of execute, and the types of the events the context keeps. The retention strategy
 * decides whether events are kept in the context and sent to observers: RETAIN keeps and sends
 * them, while LOG and IGNORE keep and send none. A command that returns failure stops the chain,
 * so later commands neither run nor print.
 */
package com.teltavo.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.teltavo.command.AbstractCommand;
import com.teltavo.command.CommandContext;
import com.teltavo.command.ICommandContext;
import com.teltavo.event.Event;
import com.teltavo.event.EventPriority;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.event.EventType;
import com.teltavo.example.command.EchoCommand;
import com.teltavo.example.command.NullCommand;
import com.teltavo.testutil.StdOut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CommandChainTest {

    /**
     * Reduces events to their types in the same order, so a whole event sequence can be compared
     * as one list.
     */
    private static List<EventType> types(List<Event<Void>> events) {
        List<EventType> types = new ArrayList<EventType>();
        for (Event<Void> e : events) {
            types.add(e.getType());
        }
        return types;
    }

    @Test
    public void echoAndNullRunInAChainThatRetainsItsEvents() {
        final CommandChain<Void> chain = new CommandChain<Void>("chain", "demo", EventRetentionStrategy.RETAIN);
        final List<Event<Void>> observed = new ArrayList<Event<Void>>();
        // The observer appends each event it receives, letting the test compare what observers got
        // with what the context kept.
        chain.addObserver(observed::add);
        chain.addCommand(new EchoCommand("echo", "demo", "hello"));
        chain.addCommand(new NullCommand("null", "demo"));
        final CommandContext<Void> context = new CommandContext<Void>();

        // StdOut.capture runs the lambda and returns what it printed; the assertion on execute's
        // result runs inside the capture.
        String out = StdOut.capture(() -> assertTrue(chain.execute(context)));

        assertEquals("hello" + System.lineSeparator(), out);
        // started, one progress event before each of the two commands, completed
        assertEquals(Arrays.asList(EventType.CHAIN_STARTED, EventType.CHAIN_PROGRESS, EventType.CHAIN_PROGRESS,
                EventType.CHAIN_COMPLETED), types(context.getAllEvents()));
        // Index 2 is the second progress event, after the started event and the first progress
        // event.
        Event<Void> secondProgress = context.getAllEvents().get(2);
        // Iterations count from 1, so the progress event before the second of two commands reads 2
        // of 2.
        assertEquals(2, secondProgress.getCurrentIteration());
        assertEquals(2, secondProgress.getTotalIterations());
        // The observer got the same events, in the same order, as the context retained.
        assertEquals(context.getAllEvents(), observed);

        // the chain is locked after execute until reset
        try {
            chain.addCommand(new NullCommand("late", "demo"));
            fail("a command was added to an executed chain");
        } catch (IllegalStateException expected) {
            // locked
        }
        // reset unlocks the chain but keeps its commands: the two earlier ones plus "late" make
        // three.
        chain.reset();
        chain.addCommand(new NullCommand("late", "demo"));
        assertEquals(3, chain.getCommands().size());
    }

    @Test
    public void chainsThatLogOrIgnoreTheirEventsStillRunButKeepAndSendNone() {
        // Both strategies are run through the same chain shape, with the commands in the reverse
        // order of the first test.
        for (EventRetentionStrategy strategy : Arrays.asList(EventRetentionStrategy.LOG, EventRetentionStrategy.IGNORE)) {
            final CommandChain<Void> chain = new CommandChain<Void>("chain", "demo", strategy);
            final List<Event<Void>> observed = new ArrayList<Event<Void>>();
            chain.addObserver(observed::add);
            chain.addCommand(new NullCommand("null", "demo"));
            chain.addCommand(new EchoCommand("echo", "demo", "hello"));
            final CommandContext<Void> context = new CommandContext<Void>();

            String out = StdOut.capture(() -> assertTrue(chain.execute(context)));

            // The strategy's name is the assertion message, so a failure shows which strategy
            // broke.
            assertEquals(strategy.name(), "hello" + System.lineSeparator(), out);
            assertTrue(strategy.name(), context.getAllEvents().isEmpty());
            assertTrue(strategy.name(), observed.isEmpty());
        }
    }

    @Test
    public void aCommandReturningFailureStopsTheChain() {
        // The constructor without a strategy still records events in the context, as the event
        // assertions below show.
        final CommandChain<Void> chain = new CommandChain<Void>("chain", "demo");
        chain.addCommand(new AbstractCommand<Void>("fail", "demo") {
            @Override
            protected boolean executeAbstract(ICommandContext<Void> context) {
                // Returning FAILURE_STOP makes execute return false and keeps the echo command
                // from running.
                return FAILURE_STOP;
            }

            @Override
            protected void validateAbstract(ICommandContext<Void> context) {
            }
        });
        chain.addCommand(new EchoCommand("echo", "demo", "never printed"));
        final CommandContext<Void> context = new CommandContext<Void>();

        String out = StdOut.capture(() -> assertFalse(chain.execute(context)));

        // Empty output proves the echo command after the failing one never ran.
        assertEquals("", out);
        // no completed event: only one of the two commands started
        assertEquals(Arrays.asList(EventType.CHAIN_STARTED, EventType.CHAIN_PROGRESS, EventType.CHAIN_GENERAL),
                types(context.getAllEvents()));
        // The third event, CHAIN_GENERAL, carries the failure as a warning.
        assertEquals(EventPriority.WARNING, context.getAllEvents().get(2).getPriority());
    }
}
