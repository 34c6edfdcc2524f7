/*
 * IBaseDAO over GroupDTO with Integer ids, plus a single-result lookup by group name.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.GroupDTO;

import java.sql.SQLException;

public interface GroupDAO extends IBaseDAO<GroupDTO, Integer> {

    public abstract GroupDTO findByName(String groupName) throws SQLException;

}
