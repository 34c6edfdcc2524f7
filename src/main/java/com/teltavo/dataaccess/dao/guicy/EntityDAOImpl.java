/*
 * Maps EntityDTO rows through named entity statements on the client from clientProvider.
 * saveOrUpdate chooses update or insert by whether entityId is set and returns the same object it
 * was given. delete by DTO deletes by entity name when no id is present and otherwise hands off to
 * delete by id.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.EntityDAO;
import com.teltavo.dataaccess.dto.EntityDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class EntityDAOImpl extends BaseDAO implements EntityDAO {

	@Inject
	public EntityDAOImpl( SqlMapClientProvider sqlMapClientProvider ) {
		super(sqlMapClientProvider);
	}
	
	@Override
	public EntityDTO saveOrUpdate(EntityDTO entityDTO) throws SQLException {
		EntityDTO result = null;
		if ( entityDTO.getEntityId() != null ) {
			clientProvider.get().update("entity.update", entityDTO);
		} else {
			clientProvider.get().insert("entity.save", entityDTO);
		}
		result = entityDTO;
		
		return result;
	}

	@Override
	public int delete(Integer entityId) throws SQLException {
		return clientProvider.get().delete("entity.deleteById", entityId);
	}

	@Override
	public int delete(EntityDTO entityDTO) throws SQLException {
		// The id takes priority over the name: when both are set, only deleteById runs, and the
		// entity name is ignored.
		if ( entityDTO.getEntityId() == null ) {
			return clientProvider.get().delete("entity.deleteByName", entityDTO.getEntityName());
		} else {
			return this.delete(entityDTO.getEntityId());
		}
	}

	@Override
	public EntityDTO findById(Integer entityId) throws SQLException {
		return (EntityDTO) clientProvider.get().queryForObject("entity.findById", entityId);
	}

    @Override
    public List<EntityDTO> findAll() throws SQLException {
        return clientProvider.get().queryForList("entity.findAll");
    }

	@Override
	public EntityDTO findByName(String entityName) throws SQLException {
		return (EntityDTO) clientProvider.get().queryForObject("entity.findByName", entityName);
	}

}
