/*
 * Base for commands: each instance owns an EventHandler that collects and broadcasts its events
 * and an EventFactory that builds events tagged with the command and task names. execute and
 * validate call the subclass hooks executeAbstract and validateAbstract, then move every collected
 * event into the context and clear the handler. The event, observer and retention methods all
 * forward to the same handler, and cancel only sets a flag that subclasses must check themselves.
 */
package com.teltavo.command;

import com.teltavo.event.Event;
import com.teltavo.event.EventFactory;
import com.teltavo.event.EventHandler;
import com.teltavo.event.EventPriority;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.event.EventType;
import com.teltavo.event.IEventObserver;

import java.util.List;

public abstract class AbstractCommand<P> implements ICommand<P> {

  /**
   * One handler per command instance; events and observers are not shared between commands.
   */
  protected final EventHandler<P> eventHandler;
  protected final EventFactory<P> eventFactory;
  // the name of the command
  private final String name;
  // the task name associated with this command
  private final String taskName;
  // command parameters (optional)
  private final ICommandParameters params;

  private boolean cancelled;

  public AbstractCommand(String name, String taskName, ICommandParameters params) {
    this.name = name;
    this.taskName = taskName;
    this.params = params;
    this.eventHandler = new EventHandler<P>();
    // Built from the command and task names, so events created through it carry this command's
    // identity.
    this.eventFactory = new EventFactory<P>(this.name, this.taskName);
  }

  public AbstractCommand(String name, String taskName) {
    this(name, taskName, null);
  }
    
  @Override
  public boolean execute(ICommandContext<P> context) {
    // Events are propagated in the finally block, so they reach the context even when
    // executeAbstract throws; the exception still propagates.
    boolean result = SUCCESS_CONTINUE;
    try {
      result = executeAbstract(context);
    } finally {
      postExecute(context);
    }
    return result;
  }
  
  protected abstract boolean executeAbstract(ICommandContext<P> context);

  private void postExecute(ICommandContext<P> context) {
    // transfer the events from an execution back to the context
    propagateEvents(context);
  }

  @Override
  public void validate(ICommandContext<P> context) {
    // No finally here: if validateAbstract throws, the events it collected are not moved into the
    // context.
    validateAbstract(context);

    postValidate(context);
  }

  protected abstract void validateAbstract(ICommandContext<P> context);

  private void postValidate(ICommandContext<P> context) {
    // transfer the events from a validation back to the context
    propagateEvents(context);
  }

  private void propagateEvents(ICommandContext<P> context) {
    // Events are added in their recorded order and then cleared, so each event reaches the context
    // once and a second execute does not repeat earlier events.
    context.addEvents(this.getAllEventsInOrder());
    eventHandler.clearAllEvents();
  }

  @Override
  public boolean isCancelled() {
    return cancelled;
  }

  @Override
  public void cancel() {
    // The flag is only ever set in this class; nothing here sets it back to false.
    cancelled = true;
  }

  @Override
  public String getName() {
    return name;
  }

  public String getTaskName() {
    return taskName;
  }
  
  @Override
  public ICommandParameters getParameters() {
    return params;
  }
  
  @Override
  public String getPurposeMessage() {
    // Default of null; CommandChain treats null or an empty message as absent and falls back to
    // the command name.
    return null;
  }

  @Override
  public List<Event<P>> getAllEvents() {
    return eventHandler.getAllEvents();
  }

  @Override
  public List<Event<P>> getAllEventsInOrder() {
    return eventHandler.getAllEventsInOrder();
  }

  @Override
  public List<Event<P>> getEventsByPriority(EventPriority priority) {
    return eventHandler.getEventsByPriority(priority);
  }

  @Override
  public List<Event<P>> getEventsByType(EventType type) {
    return eventHandler.getEventsByType(type);
  }

  @Override
  public void addEvent(Event<P> e) {
    eventHandler.addEvent(e);
  }

  @Override
  public void clearAllEvents() {
    eventHandler.clearAllEvents();
  }

  @Override
  public void clearAllObservers() {
    eventHandler.clearAllObservers();
  }

  @Override
  public void broadcastEvent(Event<P> e) {
    eventHandler.broadcastEvent(e);
  }

  @Override
  public void addObserver(IEventObserver<P> o) {
    eventHandler.addObserver(o);
  }

  @Override
  public void removeObserver(IEventObserver<P> o) {
    eventHandler.removeObserver(o);
  }

  @Override
  public List<IEventObserver<P>> getObservers() {
    return eventHandler.getObservers();
  }

  @Override
  public EventRetentionStrategy getEventRetentionStrategy() {
    return eventHandler.getEventRetentionStrategy();
  }

  @Override
  public void setEventRetentionStrategy(EventRetentionStrategy eventRetStrat) {
    eventHandler.setEventRetentionStrategy(eventRetStrat);
  }


}
