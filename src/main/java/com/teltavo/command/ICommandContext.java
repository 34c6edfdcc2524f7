package com.teltavo.command;

import com.teltavo.event.Event;
import com.teltavo.event.EventPriority;
import com.teltavo.event.EventType;

import java.util.List;

/**
 * Carries named values, a status and the events of a run from one {@link ICommand} to the next.
 */
public interface ICommandContext<P> {

  /**
   * Outcome of the commands that ran with the context.
   */
  enum Status {
    UNKNOWN, SUCCESS, FAILURE
  }

  Object get(String key);

  void put(String key, Object value);

  Status getStatus();

  void setStatus(Status status);

  void addEvents(List<Event<P>> events);

  List<Event<P>> getAllEvents();

  List<Event<P>> getEventsByType(EventType type);

  List<Event<P>> getEventsByPriority(EventPriority priority);

  List<Event<P>> getEventsByTypeAndPriority(EventType type, EventPriority priority);

  /** Removes the values and events; the status is left as it is. */
  void clear();

}
