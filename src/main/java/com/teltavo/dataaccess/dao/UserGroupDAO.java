package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.UserGroupDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * Data access for "userGroup" (user groups) table.
 */
public interface UserGroupDAO
{

    /**
     * Save {@link UserGroupDTO} object.
     *
     * @param userGroup {@link UserGroupDTO}
     * @return saved {@link UserGroupDTO}
     * @throws SQLException
     */
    UserGroupDTO save(UserGroupDTO userGroup) throws SQLException;

    /**
     * Delete by the key of the UserGroup object passed.
     * 
     * @param userGroup {@link UserGroupDTO}
     * @return number of deleted rows
     * @throws SQLException
     */
    int delete(UserGroupDTO userGroup) throws SQLException;

    /**
     * Delete by userId.
     * 
     * @param userId pk userId
     * @return number of deleted rows
     * @throws SQLException
     */
    int deleteByUserId(Integer userId) throws SQLException;

    /**
     * Delete by groupId.
     * 
     * @param groupId pk groupId
     * @return the number of rows deleted.
     * @throws SQLException
     */
    int deleteByGroupId(Integer groupId) throws SQLException;

    /**
     * Find by userId.
     * 
     * @param userId user ID
     * @return List of {@link UserGroupDTO}
     * @throws SQLException
     */
    List<UserGroupDTO> findByUserId(Integer userId) throws SQLException;

    /**
     * Find all the users in a group.
     * 
     * @param groupId group ID
     * @return List of {@link UserGroupDTO}
     * @throws SQLException
     */
    List<UserGroupDTO> findByGroupId(Integer groupId) throws SQLException;

    /**
     * Find by user name.
     * 
     * @param username username
     * @return List of {@link UserGroupDTO}
     * @throws SQLException
     */
    List<UserGroupDTO> findByUsername(String username) throws SQLException;

    /**
     * Find all the users in a group. Uses group name.
     * 
     * @param groupName group name
     * @return List of {@link UserGroupDTO}
     * @throws SQLException
     */
    List<UserGroupDTO> findByGroupName(String groupName) throws SQLException;

    /**
     * Find all userGroup objects.
     * 
     * @return List of {@link UserGroupDTO}
     * @throws SQLException
     */
    List<UserGroupDTO> findAll() throws SQLException;
}
