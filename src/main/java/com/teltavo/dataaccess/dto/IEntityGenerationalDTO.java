package com.teltavo.dataaccess.dto;

/**
 * Binds the cache key and the last-modified user both to String.
 */
public interface IEntityGenerationalDTO extends IGenerationalDTO<String, String> {
}
