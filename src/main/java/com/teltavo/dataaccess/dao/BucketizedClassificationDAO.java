/*
 * Data access for BucketizedClassificationDTO records keyed by String, with no operations beyond
 * the base ones.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.BucketizedClassificationDTO;

public interface BucketizedClassificationDAO extends IBaseDAO<BucketizedClassificationDTO, String> {

}
