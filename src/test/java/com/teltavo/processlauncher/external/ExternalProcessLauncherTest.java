/*
 * Runs real commands through ExternalProcessLauncher, echo and sh -c scripts, each in a folder
 * under JUnit's TemporaryFolder, and waits for them to finish. The tests read back the console and
 * error output files the launcher keeps. They also check the exit code, the success flag and which
 * events reach the EventHandler given to the launcher.
 */
package com.teltavo.processlauncher.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltavo.event.Event;
import com.teltavo.event.EventHandler;
import com.teltavo.event.EventPriority;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.exec.CommandLine;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExternalProcessLauncherTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String read(String filename) throws Exception {
        return new String(Files.readAllBytes(Paths.get(filename)), StandardCharsets.UTF_8);
    }

    /**
     * handleQuoting false stops commons-exec from quoting the script, so sh -c receives it as one
     * unchanged argument.
     */
    private static CommandLine shell(String script) {
        return new CommandLine("sh").addArgument("-c").addArgument(script, false);
    }

    @Test
    public void echoRunsAndItsOutputIsKept() throws Exception {
        EventHandler<Void> sink = new EventHandler<Void>();
        // The variable goes in as an argument and is replaced by the listener's address before the
        // command runs, as the echoed output shows.
        CommandLine echo = new CommandLine("echo").addArgument("hello")
                .addArgument(ExternalProcessLauncher.STATUS_LISTENER_URI_VARIABLE);
        ExternalProcessLauncher launcher = new ExternalProcessLauncher("echo", "echo_1", echo, sink, null,
                tmp.getRoot().getPath(), 0);

        // launchAndWait returns only after the process ends, so the flags and files checked below
        // are final.
        launcher.launchAndWait();

        assertTrue(launcher.isDone());
        assertTrue(launcher.isSuccess());
        assertEquals(0, launcher.getExitCode());
        // the process is told where its status listener is
        String out = read(launcher.getConsoleOutputFilename());
        assertTrue(out, out.matches("hello tcp://\\S+:\\d+\n"));
        // A clean run with nothing on standard error raises no events.
        assertTrue(sink.getAllEvents().isEmpty());
    }

    @Test
    public void aFailingCommandReportsEachErrorLineAsAnErrorEvent() throws Exception {
        EventHandler<Void> sink = new EventHandler<Void>();
        ExternalProcessLauncher launcher = new ExternalProcessLauncher("tool", "tool_1",
                shell("echo out; echo first >&2; echo second >&2; exit 3"), sink, null, tmp.newFolder().getPath(), 0);

        launcher.launchAndWait();

        assertFalse(launcher.isSuccess());
        assertEquals(3, launcher.getExitCode());
        // Only the two standard error lines become ERROR events, in order; the standard output
        // line raises none, as the total of two confirms.
        List<Event<Void>> errors = sink.getEventsByPriority(EventPriority.ERROR);
        assertEquals(2, errors.size());
        assertEquals(Arrays.asList("first", "second"), Arrays.asList(errors.get(0).getMessage(), errors.get(1).getMessage()));
        assertEquals("tool", errors.get(0).getCommandName());
        assertEquals("tool_1", errors.get(0).getTaskName());
        assertEquals(2, sink.getAllEvents().size());

        // the same exit status counts as success when it is named as one: error output is then not reported
        EventHandler<Void> quiet = new EventHandler<Void>();
        // Exit codes 0 and 3 both count as success here.
        ExternalProcessLauncher tolerant = new ExternalProcessLauncher("tool", "tool_2",
                shell("echo first >&2; exit 3"), quiet, new Integer[] {0, 3}, tmp.newFolder().getPath(), 0);
        tolerant.launchAndWait();
        assertTrue(tolerant.isSuccess());
        assertTrue(quiet.getAllEvents().isEmpty());
        assertEquals("first\n", read(tolerant.getErrorOutputFilename()));
    }
}
