package com.teltavo.utils.cache;

/**
 * Event asking every cache to clear itself.
 */
public class ClearAllCachesEvent {

}
