/*
 * Thin mapper from user-group membership operations to named statements on the inherited client;
 * each method forwards its one argument and returns the client's result. Memberships can be found
 * by user id, group id, username or group name, and deleted by user id, group id or the whole DTO.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.UserGroupDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.UserGroupDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class UserGroupDAOImpl extends BaseDAO implements UserGroupDAO {

    @Inject
    public UserGroupDAOImpl(SqlMapClient sqlMapClient) {
        super(sqlMapClient);
    }

    /**
     * Under IGNORE_EXCEPTION a unique-key clash on insert is swallowed by SaveInterceptor, and the
     * caller then gets null rather than dto, so a null return signals that the insert hit such a
     * clash.
     */
    @Override
    @Save(onUniqueException = Save.Action.IGNORE_EXCEPTION)
    public UserGroupDTO save(UserGroupDTO dto) throws SQLException {
        client.insert("usergroup.save", dto);
        return dto;
    }

    @Override
    public int delete(UserGroupDTO dto) throws SQLException {
        return client.delete("usergroup.delete", dto);
    }

    /**
     * Removes every membership of one user, while deleteByGroupId below removes every membership
     * of one group; both return the client's int result.
     */
    @Override
    public int deleteByUserId(Integer userId) throws SQLException {
        return client.delete("usergroup.deleteByUserId", userId);
    }

    @Override
    public int deleteByGroupId(Integer groupId) throws SQLException {
        return client.delete("usergroup.deleteByGroupId", groupId);
    }

    @Override
    public List<UserGroupDTO> findByUserId(Integer id) throws SQLException {
        return client.queryForList("usergroup.findByUserId", id);
    }

    @Override
    public List<UserGroupDTO> findByGroupId(Integer id) throws SQLException {
        return client.queryForList("usergroup.findByGroupId", id);
    }

    @Override
    public List<UserGroupDTO> findByUsername(String userName) throws SQLException {
        return client.queryForList("usergroup.findByUsername", userName);
    }

    @Override
    public List<UserGroupDTO> findByGroupName(String name) throws SQLException {
        return client.queryForList("usergroup.findByGroupName", name);
    }

    @Override
    public List<UserGroupDTO> findAll() throws SQLException {
        return client.queryForList("usergroup.findAll");
    }

}
