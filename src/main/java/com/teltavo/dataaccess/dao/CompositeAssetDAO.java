/*
 * Data access for CompositeAssetDTO records keyed by String, adding a batch insert.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.CompositeAssetDTO;

import java.sql.SQLException;
import java.util.List;

public interface CompositeAssetDAO extends IBaseDAO<CompositeAssetDTO, String> {

  void insertBatch(List<CompositeAssetDTO> compositeAssetList) throws SQLException;
  
}
