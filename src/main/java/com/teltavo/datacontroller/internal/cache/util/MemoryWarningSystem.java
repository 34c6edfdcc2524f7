package com.teltavo.datacontroller.internal.cache.util;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Notifies listeners when the heap memory usage of the JVM exceeds a
 * predetermined percentage of the maximum heap memory. By default the threshold is 90 percent.
 *
 */
public final class MemoryWarningSystem {

    /**
     * A notification mechanism indicating the available heap is approaching a
     * particular predetermined maximum.
     */
    public interface Listener {
        public void handle(long heapUsed, long heapMax, long percent);
    }

    /*
     * Usage threshold of the heap pool, as a fraction of the maximum
     */
    private static final double MAX_HEAP = 0.85;

    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile MemoryWarningSystem instance = null;

    /**
     * Listeners are called in registration order on the timer thread.
     */
    private final List<Listener> maxHeaplisteners = new CopyOnWriteArrayList<Listener>();
    private final List<Listener> minHeaplisteners = new CopyOnWriteArrayList<Listener>();
    
    private boolean changed = false;
 
    /**
     * Timer for the memory monitoring thread.
     */
    private final Timer timer = new Timer(true);
    
    /**
     * Resolved at class initialization. If no heap pool supports usage thresholds, loading this
     * class fails with an AssertionError.
     */
    private static final MemoryPoolMXBean HEAP_POOL = getHeapPool();

    /**
     * Restrict the amount of memory the cache can use before being
     * evicted.
     */
    private MemoryWarningSystem()
    {
        // Sets the pool threshold to 85% of max. The timer task does not read this threshold and
        // applies its own fixed percentages.
        setPercentageUsageThreshold(MAX_HEAP);
        initializeNotifier();
    }

    /**
     * Public access to the Singleton instance of the MemoryWarningSystem.
     * 
     * @return The instances of the MemoryWarningSystem.
     */
    public static MemoryWarningSystem getInstance()
    {
        // Use double lock to ensure there is only one
        // MemoryWarningSystem created.
        if (instance == null)
        {
            synchronized (MemoryWarningSystem.class)
            {
                if (instance == null)
                {
                    // Construction also starts the monitoring timer, so it begins only on the
                    // first getInstance call.
                    instance = new MemoryWarningSystem();
                }
            }
        }

        return instance;
    }

    /**
     * Create the notification mechanism.
     */
    private void initializeNotifier()
    {
        // First check after 1 second, then every 3 seconds with fixed delay.
        timer.schedule(new MemoryWarningSystemTask(), 1000, 3000);
    }

    /**
     * Add a listener to be notified of memory eviction conditions based on the 
     * Max percentage allowed.
     * 
     * @param listener An object implementing the <tt>Listener</tt> interface.
     */
    public boolean addMaxHeapListener(Listener listener) {
        return maxHeaplisteners.add(listener);
    }

    /**
     * Add a listener to be notified of memory eviction conditions based on the 
     * Min percentage allowed.
     * 
     * @param listener An object implementing the <tt>Listener</tt> interface.
     */
    public boolean addMinHeapListener(Listener listener) {
        return minHeaplisteners.add(listener);
    }

    /**
     * Set the threshold for memory use calculated as a percentage of the
     * total available memory. I.e. a value of .75 represends a memory usage
     * of 75%, but total maximum memory available for the JVM to use.
     *
     * @param percentage
     */
    public static void setPercentageUsageThreshold(double percentage)
    {
        // Accepted range is (0, 1]: 1.0 is allowed, 0 is rejected.
        if (percentage <= 0.0 || percentage > 1.0)
        {
            throw new IllegalArgumentException("Percentage not in range");
        }
        
        long maxMemory = HEAP_POOL.getUsage().getMax();
        // For example, a max of 1,000,000,000 bytes at 0.85 gives a threshold of 850,000,000
        // bytes. The cast truncates any fraction.
        long warningThreshold = (long) (maxMemory * percentage);
        HEAP_POOL.setUsageThreshold(warningThreshold);
        
    }
    
    /**
     * Set the warning threshold to a specific number of bytes. This method is
     * only useful if one is sure what the maximum available memory for the JVM
     * process is.
     *
     * @param warningThreshold
     */
    public static void setUsageThreshold(long warningThreshold)
    {
        HEAP_POOL.setUsageThreshold(warningThreshold);
    }

    /**
     * Tenured Space Pool can be determined by it being of type HEAP and by it
     * being possible to set the usage threshold.
     */
    private static MemoryPoolMXBean getHeapPool()
    {
    	// get the list of MemoryPoolMXBeans
        List<MemoryPoolMXBean> pools = ManagementFactory.getMemoryPoolMXBeans();
        for (java.lang.management.MemoryPoolMXBean pool : pools) {
            // The first heap pool that supports usage thresholds wins. Which pool that is depends
            // on the garbage collector in use.
            if (pool.getType() == MemoryType.HEAP &&
                    pool.isUsageThresholdSupported()) {
                return pool;
            }
        }
        throw new AssertionError("MemoryWarningSystem: Could not find memory pool");
    }
    
    /*
     * Set flag to notify listeners that something changed
     */
    public void setChange() {
    	changed = true;
    }
    
    public boolean isChanged() {
    	return changed;
    }

	
	/**
	 * TimerTask for the memory monitor notification system. Ensures the expiration of 
	 * cache elements when the memory threshold is hit.
	 *
	 */
	class MemoryWarningSystemTask extends TimerTask {

		// Initially do not call the listeners waiting for some object to be added
		// to cache. Add an entry, wait till memory threshold hits, then call listeners.
		boolean changedInitialValue = false;

		// Used memory at the last run; listeners are only notified when it changed.
		long lastUsedMemory = 0;

		/**
		 * Band is 35 exclusive to 45 inclusive: 40% qualifies, 35% does not.
		 */
		public final boolean isMinHeapThreshold(long percent) {
	    	return 	(35 < percent && percent <= 45);	
		}
		
		public final boolean isMaxHeapThreshold(long percent) {
			// Strictly above 90, so exactly 90% does not notify.
			return percent > 90;
		}

		public final boolean isDifferentAtLastWarning(long currentUsedMemmory)
        {
            return lastUsedMemory != currentUsedMemmory;
        }

		public void run() {
			long maxMemory = HEAP_POOL.getUsage().getMax();
			long usedMemory = HEAP_POOL.getUsage().getUsed();
			// Integer division truncates. For example, 905 used of 1000 max gives 90, which is
			// below the max threshold.
			long percent = (usedMemory * 100) / maxMemory;

			/* Min Max heap notification */
			if (isMinHeapThreshold(percent) && isDifferentAtLastWarning(usedMemory) && changedInitialValue) {
				for (Listener listener : minHeaplisteners) {
					listener.handle(usedMemory, maxMemory, (usedMemory * 100) / maxMemory);
				}

			}
			if (isMaxHeapThreshold(percent) && isDifferentAtLastWarning(usedMemory)) {
				for (Listener listener : maxHeaplisteners) {
					listener.handle(usedMemory, maxMemory, (usedMemory * 100) / maxMemory);
				}
				// Never reset, so every later run with usage in the min band and a changed value
				// notifies min listeners.
				changedInitialValue = true;
			}

			// Updated on every run, notified or not. Listeners fire only when used memory differs
			// from the previous run by at least one byte.
			lastUsedMemory = usedMemory;

		}

	}

}
