/*
 * Wraps an event handler and an event factory behind simple broadcast calls and owns one progress
 * counter. Both setters must run before any broadcast, since every broadcast goes through the
 * handler and the info, error, warning and progress variants also use the factory to build the
 * event. Progress events carry the counter's done and total values as they stand at call time, so
 * callers update ProgressInformation first.
 */
package com.teltavo.reportgenerator;

import com.teltavo.event.Event;
import com.teltavo.event.EventFactory;
import com.teltavo.event.EventHandler;

public class EventManager implements IEventManager
{
    private EventHandler<Void> eventHandler;

    private EventFactory<Void> eventFactory;

    /**
     * Created once per manager and never replaced, so every command that reaches this manager
     * updates the same counts.
     */
    private final ProgressInformation progressInformation = new ProgressInformation();

    @Override
    public void setEventHandler(EventHandler<Void> eventHandler)
    {
        this.eventHandler = eventHandler;
    }

    @Override
    public void setEventFactory(EventFactory<Void> eventFactory)
    {
        this.eventFactory = eventFactory;
    }

    @Override
    public ProgressInformation getProgressInformation()
    {
        return progressInformation;
    }

    @Override
    public void broadcastEvent(Event<Void> e)
    {
        eventHandler.broadcastEvent(e);
    }

    @Override
    public void broadcastInfoEvent(String message)
    {
        broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
    }

    @Override
    public void broadcastProgressEvent(String message)
    {
        Event<Void> event = eventFactory.getProgressEvent(message, progressInformation.getUnitOfWorkDone(), progressInformation.getTotalUnitOfWork(), 0L);

        broadcastEvent(event);
    }

    @Override
    public void broadcastErrorEvent(String message)
    {
        broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
    }

    @Override
    public void broadcastWarningEvent(String message)
    {
        broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
    }

}
