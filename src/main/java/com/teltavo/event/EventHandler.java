/*
 * Stores events and forwards them to registered observers, with the EventRetentionStrategy
 * deciding each new event's fate. Under RETAIN the event is appended to the stored list and
 * broadcastEvent notifies observers; under LOG it is only written to the log; any other strategy,
 * such as IGNORE, drops it. Writes and filtered reads synchronize on the handler instance.
 * broadcastEvent calls addEvent while already holding that lock, which works because Java monitors
 * are reentrant.
 */
package com.teltavo.event;

import com.teltavo.event.util.CompressingListProxyFactory;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Concrete, thread safe implementation designed to work in concert with {@link EventFactory}.
 */
public class EventHandler<P> implements IEventObservable<P> {

	/** Event list compression trigger constant. */
	public static final int EVENT_LIST_COMPRESSION_TRIGGER = 5000;

	private static final Logger LOG = Logger.getLogger(EventHandler.class);

	/**
	 * List of all events the handler has processed, wrapped in a compressing list proxy
	 * configured with {@value #EVENT_LIST_COMPRESSION_TRIGGER} as its trigger.
	 */
	private final List<Event<P>> eventList;

	/** List of all the observers that will be notified when each event is created. */
	private final List<IEventObserver<P>> observers;

	/** Strategy on when to retain new events for broadcasting & storage. */
	private EventRetentionStrategy eventRetStrat;

	public EventHandler(final EventRetentionStrategy eventRetStrat) {
		final CompressingListProxyFactory<P> proxyFactory = new CompressingListProxyFactory<P>();
		// Every later read and write goes through the proxy returned here, not the bare
		// LinkedList.
		eventList = proxyFactory.getListProxy(new LinkedList<Event<P>>(), EVENT_LIST_COMPRESSION_TRIGGER);

		observers = Lists.<IEventObserver<P>>newArrayList();

		this.eventRetStrat = eventRetStrat;
		// Warns once at construction for LOG or IGNORE; a later setEventRetentionStrategy call
		// changes behaviour without this warning.
		logEventRetentionStrategy();
	}

	public EventHandler() {
		this(EventRetentionStrategy.RETAIN);
	}

	private void logEventRetentionStrategy() {
		if (eventRetStrat.equals(EventRetentionStrategy.LOG)) {
			LOG.warn("Event retention set to LOG, events will be logged rather than sent, and will not be stored in Context.");
		} else if (eventRetStrat.equals(EventRetentionStrategy.IGNORE)) {
			LOG.warn("Event retention set to IGNORE, events will not be sent or stored in Context.");
		}
	}

	@Override
	public EventRetentionStrategy getEventRetentionStrategy() {
		return eventRetStrat;
	}

	@Override
	public void setEventRetentionStrategy(final EventRetentionStrategy eventRetStrat) {
		// Not synchronized and not null-checked; a null strategy would make the next addEvent
		// throw NullPointerException at its equals call.
		this.eventRetStrat = eventRetStrat;
	}

	@Override
	public List<Event<P>> getAllEvents() {
		// Returns a read-only view, not a copy, so it reflects later additions and, unlike the
		// filter methods, takes no lock.
		return Collections.unmodifiableList(eventList);
	}

	@Override
	public List<Event<P>> getEventsByPriority(final EventPriority priority) {
		Preconditions.checkNotNull(priority, "EventPriority is required");

		final Predicate<Event<P>> p = new Predicate<Event<P>>() {
			@Override
			public boolean apply(Event<P> e) {
				return e.getPriority().equals(priority);
			}
		};

		synchronized (this) {
			// Collections2.filter is a lazy view, so it is copied inside the lock to give the
			// caller a snapshot.
			return Lists.newArrayList(Collections2.filter(eventList, p));
		}
	}

	@Override
	public List<Event<P>> getEventsByType(final EventType type) {
		Preconditions.checkNotNull(type, "EventType is required");

		final Predicate<Event<P>> p = new Predicate<Event<P>>() {
			@Override
			public boolean apply(Event<P> e) {
				return e.getType().equals(type);
			}
		};

		synchronized (this) {
			return Lists.newArrayList(Collections2.filter(eventList, p));
		}
	}

	@Override
	public List<Event<P>> getAllEventsInOrder() {
		synchronized (this) {
			// Sorts the stored list itself, so getAllEvents afterwards also returns events in this
			// order.
			Collections.sort(eventList, new EventTimeComparator());
		}
		return Collections.unmodifiableList(eventList);
	}

	@Override
	public void addEvent(final Event<P> e) {
		synchronized (this) {
			Preconditions.checkNotNull(e);
			if (eventRetStrat.equals(EventRetentionStrategy.RETAIN)) {
				eventList.add(e);
			} else if (eventRetStrat.equals(EventRetentionStrategy.LOG)) {
				logEvent(e);
			}
		}
	}

	@Override
	public void broadcastEvent(final Event<P> e) {
		synchronized (this) {
			Preconditions.checkNotNull(e);
			addEvent(e);
			if (eventRetStrat.equals(EventRetentionStrategy.RETAIN)) {
				// Iterates a copy, so an observer that adds or removes observers from within
				// receiveEvent on this same thread cannot disturb the loop. All observers run
				// while the lock is held.
				for (IEventObserver<P> observer : Lists.newArrayList(observers)) {
					observer.receiveEvent(e);
				}
			}
		}
	}

	@Override
	public void clearAllEvents() {
		synchronized (this) {
			eventList.clear();
		}
	}

	@Override
	public void clearAllObservers() {
		synchronized (this) {
			observers.clear();
		}
	}

	@Override
	public void addObserver(final IEventObserver<P> o) {
		synchronized (this) {
			Preconditions.checkNotNull(o);
			observers.add(o);
		}
	}

	@Override
	public void removeObserver(final IEventObserver<P> o) {
		synchronized (this) {
			Preconditions.checkNotNull(o);
			// Removes one matching entry; addObserver accepts duplicates, so an observer added
			// twice gets each event twice until it is removed twice.
			observers.remove(o);
		}
	}

	@Override
	public List<IEventObserver<P>> getObservers() {
		return Collections.unmodifiableList(observers);
	}

	private void logEvent(final Event<P> e) {
		// DEBUG matches no branch and falls to the last case, where it is logged at info with a
		// prefix.
		if (e.getPriority().equals(EventPriority.INFO)) {
			LOG.info(e);
		} else if (e.getPriority().equals(EventPriority.WARNING)) {
			LOG.warn(e);
		} else if (e.getPriority().equals(EventPriority.ERROR)) {
			LOG.error(e);
		} else {
			LOG.info("Unknown event priority, logging as INFO: " + e);
		}
	}

}
