package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.PortfolioTagDTO;
import com.teltavo.dataaccess.key.PortfolioTagKey;

/**
 * DAO for {@link PortfolioTagDTO}.
 */
public interface PortfolioTagDAO extends IBaseDAO<PortfolioTagDTO, PortfolioTagKey>, IEntityWithTagsSearchablesByNameDAO<PortfolioTagDTO, PortfolioTagKey>
{
}
