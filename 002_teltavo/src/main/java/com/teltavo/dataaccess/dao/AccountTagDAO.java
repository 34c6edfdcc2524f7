package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.AccountTagDTO;
import com.teltavo.dataaccess.key.AccountTagKey;

/**
 * Interface for Account Tag Data Access Object.
 * 
 */
public interface AccountTagDAO extends IBaseDAO<AccountTagDTO, AccountTagKey>, ITagBaseDAO<AccountTagDTO, AccountTagKey>
{
	
}
