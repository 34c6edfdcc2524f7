package com.teltavo.event.util;

import com.teltavo.event.Event;
import com.teltavo.event.EventPriority;
import com.google.common.base.Preconditions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Proxies Lists of Events to provide list size control.
 * 
 * <p>Provides the ability to proxy a list to control the size of the Events contained therein (see
 * {@link #getListProxy(List, int)}. As the list grows near its specified compressionPoint, Events at 
 * lower priorities will be evicted until room is made to add the new Event.
 * 
 */
public class CompressingListProxyFactory<P> {

    /**
     * Per-list state. highestPriorityEvicted only moves upward and is never reset. Once a priority
     * has been evicted, events at or below it stay refused for the life of the proxy, even if the
     * list later shrinks. The ordering used throughout is INFO < WARNING < DEBUG < ERROR, and
     * ERROR is never evicted.
     */
    private class CompressingListProxy<T> implements InvocationHandler {
        
        /**
         * Held by reference, not copied, so changes made directly to this list bypass compression.
         */
        private final List<Event<T>> underlyingList;
        
        private final int compressionPoint;
        
        private EventPriority highestPriorityEvicted = null;
        
        /**
         * Create an object that can isolate access to the passed List and do compression upon needed addition 
         * when the list grows larger than compressionPoint 
         * 
         * @param underlying List to protect
         * @param compression size at which we allow the list to grow before engaging compression mechanism
         */
        CompressingListProxy(final List<Event<T>> underlying, final int compression) {
            this.underlyingList = underlying;
            this.compressionPoint = compression;
        }
        
        /** {@inheritDoc} */
        @Override
        public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
            // Only methods named add and addAll are intercepted. Every other List call, including
            // removals and reads, goes straight to underlyingList.
            String methodName = method.getName();
            if ("add".equals(methodName)) {
                return addEvent(method, args);
            } else if ("addAll".equals(methodName)) {
                return addAllEvents(args);
            } else {
                // don't care about this, just pass it along
                try {
                    return method.invoke(underlyingList, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        }

        @SuppressWarnings("unchecked")
        private Object addAllEvents(final Object[] args) throws Throwable {
            Object ret = Boolean.TRUE;
            Collection<Event<P>> eventsToAdd = (Collection<Event<P>>) args[args.length - 1];
            if (args.length > 1) {
                // indexed overload: insert in order starting at the given index
                int index = (Integer) args[0];
                Method indexedAddMethod = List.class.getMethod("add", int.class, Object.class);
                for (Event<P> event : eventsToAdd) {
                    addEvent(indexedAddMethod, new Object[]{index, event});
                    if (index < underlyingList.size() && underlyingList.get(index) == event) {
                        index++;
                    }
                }
                return ret;
            }
            Method realAddMethod = getRealAddMethod();
            for (Event<P> event : eventsToAdd) {
                addEvent(realAddMethod, new Object[]{event});
            }
            return ret;
        }
        
        private Method getRealAddMethod() throws SecurityException, NoSuchMethodException {
            // add(E) erases to add(Object), so this finds the concrete class's public add, reused
            // for every element.
            return underlyingList.getClass().getMethod("add", new Class[]{Object.class});
        }

        @SuppressWarnings("unchecked")
        private Object addEvent(final Method realAddMethod, final Object[] args) throws Throwable {
            Object ret = Boolean.TRUE;
            Event<P> eventToAdd = (Event<P>)args[args.length - 1];
            EventPriority eventPriority = eventToAdd.getPriority();
            LOG.trace("Event to add has priority " + eventPriority.name());
            
            // this "if" block is where the work takes place
            if (listSizeTriggersCompression()) {
                LOG.debug("List is full...thinking about compressing");
                compressList(eventPriority);
            }
            
            // now that we compressed, should we add the event?
            
            if (listSizeTriggersCompression()) {
                // the list is still full...no space to add anything, nothing we could do
                LOG.trace("List is full...not adding event at priority " + eventPriority.name());
            } else {
                // we have room...is it ok to add the event
                if (okToAddEventAtPriority(eventPriority)) {
                    // we have room...allow add
                    LOG.trace("List has room...adding the event to underlyingList");
                    try {
                        ret = realAddMethod.invoke(underlyingList, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                } else {
                    LOG.debug("Already evicted events at priority " + eventPriority.name() + ", so not adding any more");
                }
            }
            return ret;
        }
        
        private boolean okToAddEventAtPriority(final EventPriority prio) {
            return !this.evictedSameOrHigherThan(prio);
        }
        
        /**
         * Evicts at most one priority level per call. That level is the lowest one above
         * highestPriorityEvicted that still has events, and it must be strictly below prioToAdd.
         */
        private void compressList(final EventPriority prioToAdd) {
            if (!listShouldBeCompressed(prioToAdd)) {
                // don't need to look at this right now, go for the add
                return;
            } 
            
            // listShouldBeCompressed admits only states where this first candidate is already
            // below prioToAdd, so it needs no check here.
            EventPriority nextPriorityToEvict = evictablePriorityAbove(this.highestPriorityEvicted);
            boolean done = false;
            while (!done) {
                if (nextPriorityToEvict != null) {
                    // we have at least one priority that is evictable
                    LOG.debug("Compressing list...removing items at EventPriority " + nextPriorityToEvict.name());
                    boolean removedSomething = evictEventsAtPriority(nextPriorityToEvict);
                    if (removedSomething) {
                        done = true;
                        highestPriorityEvicted = nextPriorityToEvict; // these guys are > current highestPriorityEvicted too
                    } else {
                        // we didn't find anything at the current priority, so try another one
                        nextPriorityToEvict = evictablePriorityAbove(nextPriorityToEvict);
                        // A null next priority also makes this false, which ends the loop once
                        // DEBUG has been tried.
                        if (!isFirstPriorityLower(nextPriorityToEvict, prioToAdd)) {
                            // the next evictable priority is not lower than prioToAdd, so stop evicting
                            done = true;   
                        } else {
                            // do again to evict next priority
                        }
                    }
                } else {
                    // all that is higher than highestEvicted is not evictable
                    // bail...cannot be added
                    LOG.debug("We have already evicted all evictable priorities (lower than ERROR)...nothing to do");
                    done = true;
                }
            }
        }
        
        /**
         * Compression is allowed only while the next evictable level is lower than prioToAdd.
         * WARNING may evict INFO, DEBUG may evict INFO or WARNING, and ERROR may evict up to
         * DEBUG. INFO never compresses, since nothing ranks below it.
         */
        private boolean listShouldBeCompressed(final EventPriority prioToAdd) {
            boolean shouldCompress = false;
            if (prioToAdd == EventPriority.WARNING && this.highestPriorityEvicted == null) {
                // we are adding a WARNING...compress only if haven't done it already
                shouldCompress = true;
            } else if (prioToAdd == EventPriority.DEBUG && (this.highestPriorityEvicted == null || this.highestPriorityEvicted == EventPriority.INFO)) {
                // we are adding DEBUG...may compress if we haven't already evicted to make room or we've evicted INFO
                shouldCompress = true;                
            } else if (prioToAdd == EventPriority.ERROR && (this.highestPriorityEvicted == null 
                                                            || this.highestPriorityEvicted == EventPriority.INFO
                                                            || this.highestPriorityEvicted == EventPriority.WARNING)) {
                // we adding an ERROR...may compress if we haven't evicted yet or only evicted INFO or WARNING
                // we will bail if we've evicted on behalf of ERROR
                shouldCompress = true;
            } else {
                // any other case, e.g. adding INFO...don't compress
            }
            LOG.debug("Adding priority " + prioToAdd.name() + " and highestEvicted is " + (this.highestPriorityEvicted==null ? "none" : this.highestPriorityEvicted.name()) + "...we will" + (shouldCompress?" ":" not ") + "compress");
            return shouldCompress;
        }
        
        /**
         * Get the next evictable EventPriority above the one provided.
         * @param prio EventPriority of which to inquire for evictability
         * @return EventPriority next evictable, or null if there are no further evitable priorities
         */
        private EventPriority evictablePriorityAbove(final EventPriority prio) {
            // Eviction order is INFO, WARNING, DEBUG. Nothing above DEBUG or ERROR is evictable,
            // so null is returned for them.
            EventPriority above = null;
            if (prio == null) {
                above = EventPriority.INFO;
            } else if (prio == EventPriority.INFO) {
                above = EventPriority.WARNING;
            } else if (prio == EventPriority.WARNING) {
                above = EventPriority.DEBUG;
            }

            return above;
        }
        
        /**
         * A null highestPriorityEvicted makes every case false, so anything may be added before
         * the first eviction.
         */
        private boolean evictedSameOrHigherThan(final EventPriority prio) {
            boolean result;
            switch(prio) {
            case ERROR: 
                result = this.highestPriorityEvicted == EventPriority.ERROR;
                break;
            case DEBUG:
                result = (this.highestPriorityEvicted == EventPriority.DEBUG
                            || this.highestPriorityEvicted ==  EventPriority.ERROR);
                break;
            case WARNING:
                result = (this.highestPriorityEvicted == EventPriority.WARNING
                            || this.highestPriorityEvicted ==  EventPriority.DEBUG
                            || this.highestPriorityEvicted ==  EventPriority.ERROR);
                break;
            case INFO:
                result = (this.highestPriorityEvicted == EventPriority.INFO
                            || this.highestPriorityEvicted ==  EventPriority.WARNING
                            || this.highestPriorityEvicted ==  EventPriority.DEBUG
                            || this.highestPriorityEvicted ==  EventPriority.ERROR);
                break;
            default: 
                // might happen if you add more EventPriority
                throw new IllegalStateException("Unhandled EventPriority " + prio.name());
            }
            return result;
        }
        
        private void updateHighestPriorityEvicted(final EventPriority justEvicted) {
            this.highestPriorityEvicted = justEvicted;
            LOG.debug("LowestEvicted priority is now " + justEvicted.name());                
        }
            
        /**
         * Removes every event at this priority in one pass, not just enough to make room. The
         * underlying list's iterator must support remove.
         */
        private boolean evictEventsAtPriority(final EventPriority prio) {
            int numberEvicted = 0;
            Iterator<Event<T>> iter = this.underlyingList.iterator();
            while (iter.hasNext()) {
                Event<T> event = iter.next();
                if (isPriority(event, prio)) {
                    iter.remove();
                    numberEvicted++;
                }
            }
            
            if (numberEvicted > 0) {
                LOG.debug("Evicted " + numberEvicted + " events at priority " + prio.name() + " from the list");
                updateHighestPriorityEvicted(prio);
            } else {
                LOG.debug("Could not find any events at priority " + prio.name() + " to evict from the list");
            }
            
            return numberEvicted > 0;
        }
        
        private boolean isPriority(final Event<T> e, final EventPriority prio) {
            return e.getPriority() == prio;
        }

        /**
         * Null on either side counts as not lower.
         */
        private boolean isFirstPriorityLower(final EventPriority first, final EventPriority second) {
            if (first == null || second == null) {
                return false;
            }
            return first.isLessThan(second);
        }

        /**
         * Check the list's size against the configured compression point.
         * @return true iff the list has grown to the point that compression should be attempted
         */
        private boolean listSizeTriggersCompression() {
            int currentListSize = this.underlyingList.size();
            // Triggers at compressionPoint itself, so adds through the proxy never take the list
            // past compressionPoint.
            return currentListSize >= this.compressionPoint;
        }
    }
    
    private static final Logger LOG = Logger.getLogger(CompressingListProxyFactory.class);
    
    /**
     * Create a List that can isolate access to the passed List and do compression 
     * upon needed addition when the list grows larger than compressionPoint
     * 
     * @param underlyingList List to be protected
     * @param compressionPoint list size at which to trigger attempted compression
     * @return CompressingList that uses the collection and a configured compression-point
     */
    @SuppressWarnings("unchecked")
    public List<Event<P>> getListProxy(final List<Event<P>> underlyingList, final int compressionPoint) {
        // Values of 1 or below are rejected before any proxy exists.
        Preconditions.checkArgument(compressionPoint > 1, "compressionPoint value must be > 1");
        // The proxy implements only List, so casting it to a concrete list type fails.
        return (List<Event<P>>) Proxy.newProxyInstance(CompressingListProxyFactory.class.getClassLoader(), new Class[]{List.class}, new CompressingListProxy<P>(underlyingList, compressionPoint));
    }
}
