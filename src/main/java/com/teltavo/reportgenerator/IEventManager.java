/*
 * Defines the event and progress channel shared through the report context: the handler and
 * factory are set first, then messages of each level are broadcast, with progress events also
 * carrying the shared counts.
 */
package com.teltavo.reportgenerator;

import com.teltavo.event.Event;
import com.teltavo.event.EventFactory;
import com.teltavo.event.EventHandler;

public interface IEventManager
{
    void setEventHandler(EventHandler<Void> eventHandler);

    void setEventFactory(EventFactory<Void> eventFactory);

    ProgressInformation getProgressInformation();

    void broadcastEvent(Event<Void> event);

    void broadcastInfoEvent(String message);

    void broadcastProgressEvent(String message);

    void broadcastErrorEvent(String message);

    void broadcastWarningEvent(String message);
}
