/*
 * Maps each user operation to a named statement run through the inherited client, passing an id, a
 * username or a small parameter map and returning the client's result unchanged. Only saveOrUpdate
 * holds logic: it picks insert or update from the DTO's id and, when that is null, from a lookup
 * by username, and its @Save marker asks SaveInterceptor to rerun it on a unique-key clash. The
 * password and active-flag updates both name the user under the "ownerUsername" map key.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.UserDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.UserDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class UserDAOImpl extends BaseDAO implements UserDAO {

    @Inject
    public UserDAOImpl(SqlMapClient sqlMapClient) {
        super(sqlMapClient);
    }

    @Override
    @Save(onUniqueException = Save.Action.RETRY)
    public UserDTO saveOrUpdate(UserDTO dto) throws SQLException {
        // With no id, the username decides: a matching row turns the save into an update of that
        // row, and under RETRY a rerun after a clashing concurrent insert can find the new row on
        // lookup and take the update branch.
        if (dto.getUserId() == null) {
            UserDTO existingUser = findByUsername(dto.getUsername());
            if (existingUser == null) {
                client.insert("user.save", dto);
            } else {
                // Writes the found id into the caller's DTO, so both the argument and the returned
                // object carry it afterwards.
                dto.setUserId(existingUser.getUserId());
                client.update("user.update", dto);
            }
        } else {
            // A DTO that already has an id always goes straight to update, with no lookup by
            // username.
            client.update("user.update", dto);
        }
        return dto;
    }

    @Override
    public int delete(Integer id) throws SQLException {
        return client.delete("user.delete", id);
    }

    @Override
    public int delete(String userName) throws SQLException {
        return client.delete("user.deleteByUsername", userName);
    }

    @Override
    public UserDTO findById(Integer id) throws SQLException {
        return (UserDTO) client.queryForObject("user.findById", id);
    }

    @Override
    public List<UserDTO> findAll() throws SQLException {
        return client.queryForList("user.findAll");
    }

    @Override
    public UserDTO findByUsername(String userName) throws SQLException {
        return (UserDTO) client.queryForObject("user.findByUsername", userName);
    }

    @Override
    public List<UserDTO> findByDefaultSharingGroupId(Integer id) throws SQLException {
        return client.queryForList("user.findByDefaultSharingGroupId", id);
    }

    @Override
    public List<UserDTO> findByDefaultSharingGroupName(String name) throws SQLException {
        return client.queryForList("user.findByDefaultSharingGroupName", name);
    }

    @Override
    public boolean exists(String id) throws SQLException {
        return (Boolean) client.queryForObject("user.exists", id);
    }

    @Override
    public List<UserDTO> findByRole(String name) throws SQLException {
        return client.queryForList("user.findByRole", name);
    }

    @Override
    public void updateUserPassword(String username, String newPassword) throws SQLException {
        Map<String, String> params = Maps.newHashMap();
        params.put("ownerUsername", username);
        params.put("password", newPassword);
        client.update("user.updatePassword", params);
    }

    @Override
    public void updateActiveFlag(String username, boolean activeFlag) throws SQLException {
        Map<String, Object> params = Maps.newHashMap();
        params.put("ownerUsername", username);
        params.put("active", activeFlag);
        client.update("user.updateActiveFlag", params);
    }

    @Override
    public List<UserDTO> findAllActiveUsers() throws SQLException {
        // The true argument picks active users from a statement that serves both active and
        // inactive ones.
        return client.queryForList("user.findAllActiveOrInactiveUsers", true);
    }

}
