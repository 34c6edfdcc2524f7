/*
 * Combines ITagDAO and IEntityWithTagsSearchablesByNameDAO over the same DTO and key types for
 * classification scheme tags, adding no methods of its own.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ClassificationSchemeTagDTO;
import com.teltavo.dataaccess.key.ClassificationSchemeTagKey;

public interface ClassificationSchemeTagDAO extends ITagDAO<ClassificationSchemeTagDTO, ClassificationSchemeTagKey>, 
	IEntityWithTagsSearchablesByNameDAO<ClassificationSchemeTagDTO, ClassificationSchemeTagKey>
{
}
