package com.teltavo.event;

/**
 * Receives the {@link Event}s broadcast by an {@link IEventObservable} it was added to.
 */
public interface IEventObserver<P> {

	void receiveEvent(Event<P> event);

}
