package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.UserDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * Data access for "user" table.
 */
public interface UserDAO extends IBaseDAO<UserDTO, Integer>
{

    /**
     * Find by username.
     * 
     * @param username username
     * @return {@link UserDTO} object
     * @throws SQLException
     */
    UserDTO findByUsername(String username) throws SQLException;

    /**
     * Find by group id. Get all users with the input {@code groupId} as a default sharing group.
     * 
     * @param groupId Pk of type PK_USERGROUP_ID
     * @return List of {@link UserDTO} objects.
     * @throws SQLException
     */
    List<UserDTO> findByDefaultSharingGroupId(Integer groupId) throws SQLException;

    /**
     * Find by default groups.
     * 
     * @param groupName group name
     * @return List of {@link UserDTO} objects.
     * @throws SQLException
     */
    List<UserDTO> findByDefaultSharingGroupName(String groupName) throws SQLException;

    /**
     * Check if user exists.
     * 
     * @param username username
     * @return boolean
     * @throws SQLException
     */
    boolean exists(String username) throws SQLException;

    /**
     * Delete the input {@code username}.
     * 
     * @param username username
     * @return the number of rows delete.
     */
    int delete(String username) throws SQLException;

    /**
     * Find {@link UserDTO} list with {@code roleName} role.
     * 
     * @param roleName role name
     * @return List of {@link UserDTO}
     * @throws SQLException
     */
    List<UserDTO> findByRole(String roleName) throws SQLException;

    /**
     * Update user password.
     * 
     * @param username username
     * @param password user password
     * @throws SQLException
     */
    void updateUserPassword(String username, String password) throws SQLException;

    /**
     * Set active flag to specified user.
     * 
     * @param username username
     * @param active  'true' or 'false' to set the 'active' flag
     */
    void updateActiveFlag(String username, boolean active) throws SQLException;

    /**
     * This is the read side of the 'active' flag written by updateActiveFlag. Clearing that flag
     * keeps the user row, while delete removes it. The other finders here, such as findByUsername
     * and findByRole, take no active parameter. Callers that must skip inactive users should use
     * this method or check the flag themselves.
     */
    List<UserDTO> findAllActiveUsers() throws SQLException;
}
