/*
 * Keyed by String, this composite asset DAO adds a list-based batch insert and a single-result
 * lookup by composition attribute name.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.CompositeAssetDTO;

import java.sql.SQLException;
import java.util.List;

public interface CompositeAssetDAO extends IBaseDAO<CompositeAssetDTO, String> {
	
	public void insertBatch(List<CompositeAssetDTO> compositeAssets) throws SQLException;
	
	public CompositeAssetDTO findByCompositionAttributeName(String compositionAttributeName) throws SQLException;
}
