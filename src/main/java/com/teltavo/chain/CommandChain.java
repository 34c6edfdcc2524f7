/*
 * Runs a list of commands one after another as a single command, in the order they were added, and
 * stops early when a command returns FAILURE_STOP or when the chain is cancelled. Commands are
 * added, removed or cleared only before the first run, because executeAbstract sets a lock that
 * only reset clears. Adding a CommandChain copies its child commands into this chain, applies this
 * chain's event retention strategy to them and, under RETAIN, attaches this chain's current
 * observers. During a run the chain broadcasts a start event, a progress event before each
 * command, a warning on stop or cancel, and a completion event.
 */
package com.teltavo.chain;

import com.teltavo.command.AbstractCommand;
import com.teltavo.command.ICommand;
import com.teltavo.command.ICommandContext;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.event.IEventObserver;
import com.google.common.base.Preconditions;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CommandChain<P> extends AbstractCommand<P> implements ICommandChain<P> {
  private static final Logger LOG = Logger.getLogger(CommandChain.class);
  private static final String TASK = "Task ";

  /**
   * Keyed by command name; insertion order is execution order. Adding a second command with the
   * same name replaces the first but keeps the first one's position.
   */
  private final Map<String, ICommand<P>> commandMap = Maps.newLinkedHashMap();
  /**
   * Records which of this chain's observers were attached to which command name, so removeCommand
   * can detach them again.
   */
  private final Multimap<String, IEventObserver<P>> commandObserverMap = LinkedListMultimap.create();

  // true after first invocation to execute until reset is explicitly invoked
  private boolean locked;
  // true while currently within the execute method
  private boolean running;

  /**
   * Params are always null for a chain. The strategy set here is the one addCommand copies onto
   * each child, so it applies to every command added afterwards.
   */
  public CommandChain(String name, String taskName, EventRetentionStrategy eventRetStrat) {
    super(name, taskName, null);
    eventHandler.setEventRetentionStrategy(eventRetStrat);
  }

  public CommandChain(String name, String taskName) {
    this(name, taskName, EventRetentionStrategy.RETAIN);
  }

  @Override
  public void addCommand(ICommand<P> command) {
    synchronized (this) {
      // locked becomes true on the first executeAbstract and stays true until reset, so a chain
      // that has run must be reset before its contents change.
      Preconditions.checkState(!locked, "cannot add Commands after execute has been invoked (unless reset is explicitly invoked)");
      Preconditions.checkState(!running);

      // Only a concrete CommandChain is flattened; its children are stored directly in this chain
      // and the sub-chain object itself is not kept. Any other ICommandChain implementation is
      // stored as one command.
      if (command instanceof CommandChain) {
        ICommandChain<P> subChain = (ICommandChain<P>) command;

        for (ICommand<P> subChainCommand : subChain.getCommands()) {
          subChainCommand.setEventRetentionStrategy(eventHandler.getEventRetentionStrategy());
          commandMap.put(subChainCommand.getName(), subChainCommand);

          // Only observers already registered on this chain at the time of adding are attached; an
          // observer added later does not reach commands added earlier.
          if (eventHandler.getEventRetentionStrategy().equals(EventRetentionStrategy.RETAIN)) {
            addCommandObserver(subChainCommand);
          }
        }
      } else {
        command.setEventRetentionStrategy(eventHandler.getEventRetentionStrategy());
        commandMap.put(command.getName(), command);

        if (eventHandler.getEventRetentionStrategy().equals(EventRetentionStrategy.RETAIN)) {
          addCommandObserver(command);
        }
      }
    }
  }

  @Override
  public void removeCommand(String name) {
    synchronized (this) {
      Preconditions.checkState(!locked, "cannot remove Commands after execute has been invoked (unless reset is explicitly invoked)");
      Preconditions.checkState(!running);
      
      // Must run before the map removal, because removeCommandObserver looks the command up in
      // commandMap and does nothing once it is gone.
      removeCommandObserver(name);
      commandMap.remove(name);
    }
  }

  @Override
  public void clearCommands() {
    synchronized (this) {
      Preconditions.checkState(!locked, "cannot remove Commands after execute has been invoked (unless reset is explicitly invoked)");
      Preconditions.checkState(!running);
      
      commandMap.clear();
    }
  }

  @Override
  public List<ICommand<P>> getCommands() {

    // A copy of the current values, so later changes to the chain do not show in a list already
    // returned, and callers cannot modify it.
    List<ICommand<P>> commandList = Lists.newArrayList();

    for (ICommand<P> c : commandMap.values()) {
      commandList.add(c);
    }

    return Collections.unmodifiableList(commandList);
  }

  @Override
  public void cancel() {
    // Sets this chain's own flag, which executeAbstract checks between commands, and passes the
    // cancel on to every child.
    super.cancel();
    for (ICommand<P> c : commandMap.values()) {
      c.cancel();
    }
  }

  @Override
  protected void validateAbstract(ICommandContext<P> context) {
    Preconditions.checkNotNull(context, "context is required");

    // Each child's validate moves its own events into the context, so the context receives them in
    // command order.
    for (ICommand<P> command : commandMap.values()) {
      command.validate(context);
    }

  }

  @Override
  protected boolean executeAbstract(ICommandContext<P> context) {
    synchronized (this) {
      Preconditions.checkNotNull(context, "context is required");
      boolean result = true;
      // The lock is set even if the run is later cancelled or a command throws, so reset is needed
      // in every case before changing the commands.
      locked = true;
      running = true;

      // progress event data
      int count = 0;
      String message = TASK + getTaskName() + " started.";
      LOG.info(message);
      // start event
      broadcastEvent(eventFactory.getChainStartedInfoEvent(message));

      // track cumulative duration of all commands
      long cumulativeDuration = 0;

      int size = commandMap.size();
      for (ICommand<P> command : commandMap.values()) {

        // check to ensure we have not been cancelled externally
        if (isCancelled()) {
          // Cancellation is checked only before each command, so a command already running is not
          // stopped by this loop. The chain returns false and no completion event is sent.
          broadcastEvent(eventFactory.getChainCancelWarningEvent(TASK + getTaskName() + " cancelled -- no further commands will run."));
          running = false;
          return false;
        }

        // progress event update before each command
        count++;
        // A non-empty purpose message replaces the generic executing-command text in the progress
        // event.
        if ((command.getPurposeMessage() != null) && !command.getPurposeMessage().equals("")) {
          message = TASK + getTaskName() + " " + command.getPurposeMessage();
        } else {
          message = TASK + getTaskName() + " executing command:" + command.getName() + ".";
        }
        // count is the position of the command about to run out of size; for example, the third of
        // five commands reports 3 and 5.
        broadcastEvent(eventFactory.getChainProgressEvent(message, count, size, -1));

        // run the command and log its duration
        long start = System.currentTimeMillis();
        // running is cleared before the exception is rethrown, but locked stays true, so the chain
        // still needs reset before its commands change.
        try {
          // result holds only the latest command's answer, so the chain returns the result of the
          // last command that ran.
          result = command.execute(context);
        } catch (RuntimeException e) {
          running = false;
          throw e;
        }
        long duration = System.currentTimeMillis() - start;
        cumulativeDuration += duration;
        String commandMessage = TASK + getTaskName() + "-" + command.getName() + " finished (Command duration:" + duration + ").";
        LOG.info(commandMessage);

        // stop the chain on command failure
        if (result == FAILURE_STOP) {
          // A FAILURE_STOP result ends the loop with a warning; commands after this one are not
          // run.
          message = TASK + getTaskName() + " command:" + command.getName() + " returned FALSE, task will stop.";
          broadcastEvent(eventFactory.getChainGeneralWarningEvent(message));
          break;
        }

      } // end of command loop

      // count equals size once every command has been started, which also holds when the last
      // command returned FAILURE_STOP and broke the loop.
      if (count == size) {
        String timeString = null;
        if (cumulativeDuration > 0) {
          // Integer division drops the remainder: 2500 ms gives "2 sec" and 999 ms gives "0 sec".
          timeString = (cumulativeDuration / 1000) + " sec";
        } else {
          timeString = "0 sec";
        }
        
        message = TASK + getTaskName() + " finished (total duration:" + timeString + ").";
        LOG.info(message);
        broadcastEvent(eventFactory.getChainCompletedInfoEvent(message));
      }

      running = false;
      // For an empty chain the loop never runs and the initial true is returned, after a
      // completion event since count and size are both zero.
      return result;
    }
  }

  @Override
  public void reset() {
    synchronized (this) {
      // Only the lock is cleared; the cancelled flag set by cancel is not reset here.
      if (locked) {
        locked = false;
      }
    }
  }

  /**
   * Attaches each of this chain's observers to the command and records the pairing under the
   * command's name.
   */
  private void addCommandObserver(ICommand<P> command) {
    for (IEventObserver<P> observer : eventHandler.getObservers()) {
      command.addObserver(observer);
      commandObserverMap.put(command.getName(), observer);
    }
  }

  /**
   * An unknown name is ignored, so removing a missing command does nothing here.
   */
  private void removeCommandObserver(String name) {
    ICommand<P> command = commandMap.get(name);
    if (command == null) {
      return;
    }

    for (IEventObserver<P> observer : eventHandler.getObservers()) {
      command.removeObserver(observer);
      commandObserverMap.remove(name, observer);
    }
  }

}
