/*
 * Tag data access for classification schemes, using the operations of ITagDAO unchanged.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ClassificationSchemeTagDTO;
import com.teltavo.dataaccess.key.ClassificationSchemeTagKey;

public interface ClassificationSchemeTagDAO extends ITagDAO<ClassificationSchemeTagDTO, ClassificationSchemeTagKey> {
}
