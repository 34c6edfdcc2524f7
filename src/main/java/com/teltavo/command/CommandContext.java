/*
 * Keeps the state a run of commands shares: a key/value map, a status and an event log held by an
 * EventHandler. Reads of the log go straight to that handler, and the combined type-and-priority
 * query filters the by-type result here.
 */
package com.teltavo.command;

import com.teltavo.event.Event;
import com.teltavo.event.EventHandler;
import com.teltavo.event.EventPriority;
import com.teltavo.event.EventType;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/**
 * Plain {@link ICommandContext}: values in a map, events kept by an {@link EventHandler} that
 * retains them. The status starts null; the constructor runs {@link #clear()}, so a subclass that
 * sets a status in clear starts with that status.
 */
public class CommandContext<P> implements ICommandContext<P> {

  /**
   * HashMap: put replaces any earlier value for the key, and get returns null both for a missing
   * key and for a stored null.
   */
  private final Map<String, Object> values = Maps.newHashMap();

  private final EventHandler<P> events = new EventHandler<P>();

  private Status status;

  public CommandContext() {
    // A subclass override of clear runs here, before that subclass's own field initializers.
    clear();
  }

  @Override
  public Object get(String key) {
    return values.get(key);
  }

  @Override
  public void put(String key, Object value) {
    values.put(key, value);
  }

  @Override
  public Status getStatus() {
    return status;
  }

  @Override
  public void setStatus(Status status) {
    this.status = status;
  }

  @Override
  public void addEvents(List<Event<P>> eventList) {
    // Events go to the handler one at a time, in list order.
    for (Event<P> e : eventList) {
      events.addEvent(e);
    }
  }

  @Override
  public List<Event<P>> getAllEvents() {
    return events.getAllEvents();
  }

  @Override
  public List<Event<P>> getEventsByType(EventType type) {
    return events.getEventsByType(type);
  }

  @Override
  public List<Event<P>> getEventsByPriority(EventPriority priority) {
    return events.getEventsByPriority(priority);
  }

  @Override
  public List<Event<P>> getEventsByTypeAndPriority(EventType type, final EventPriority priority) {
    Preconditions.checkNotNull(priority, "EventPriority is required");

    final Predicate<Event<P>> p = new Predicate<Event<P>>() {
      @Override
      public boolean apply(Event<P> e) {
        return e.getPriority().equals(priority);
      }
    };

    // Collections2.filter gives a live view that keeps the by-type order, and copying it into a
    // new ArrayList hands the caller a snapshot; for example, by-type events with priorities P, Q,
    // P and argument P yield the first and third, in that order.
    return Lists.newArrayList(Collections2.filter(events.getEventsByType(type), p));
  }

  @Override
  public void clear() {
    values.clear();
    events.clearAllEvents();
  }

}
