package com.teltavo.event;

import java.util.List;

/**
 * A source of {@link Event}s: it stores the events it is given (per its {@link EventRetentionStrategy})
 * and broadcasts them to its {@link IEventObserver}s.
 */
public interface IEventObservable<P> {

	EventRetentionStrategy getEventRetentionStrategy();

	void setEventRetentionStrategy(EventRetentionStrategy eventRetStrat);

	List<Event<P>> getAllEvents();

	/** All events, sorted by their time of creation. */
	List<Event<P>> getAllEventsInOrder();

	List<Event<P>> getEventsByPriority(EventPriority priority);

	List<Event<P>> getEventsByType(EventType type);

	void addEvent(Event<P> e);

	/** Adds the event and sends it to every observer. */
	void broadcastEvent(Event<P> e);

	void clearAllEvents();

	void clearAllObservers();

	void addObserver(IEventObserver<P> o);

	void removeObserver(IEventObserver<P> o);

	List<IEventObserver<P>> getObservers();

}
