/*
 * Reads and writes classification types by numeric id or by name. On save, a type that has no id
 * is first matched against an existing row of the same name, which keeps names unique within this
 * path.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ClassificationTypeDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.ClassificationTypeDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class ClassificationTypeDAOImpl extends BaseDAO implements ClassificationTypeDAO {

	@Inject
	public ClassificationTypeDAOImpl(SqlMapClient client) {
		super(client);
	}
	
	@Override
	public ClassificationTypeDTO findByName(String name) throws SQLException {
		return (ClassificationTypeDTO) client.queryForObject("classificationtype.findByName", name);
	}

	@Override
	public int delete(Integer id) throws SQLException {
		return client.delete("classificationtype.delete", id);
	}

	@Override
	public List<ClassificationTypeDTO> findAll() throws SQLException {
		return client.queryForList("classificationtype.findAll");
	}

	@Override
	public ClassificationTypeDTO findById(Integer id) throws SQLException {
		return (ClassificationTypeDTO) client.queryForObject("classificationtype.findById", id);
	}

	@Override
	@Save(onUniqueException = Save.Action.RETRY)
	public ClassificationTypeDTO saveOrUpdate(ClassificationTypeDTO dto) throws SQLException {
		if (dto.getClassificationTypeId() == null) { //verify first if there is an existent with this name, 
													 //enforce a name unique constraint in this context.
			ClassificationTypeDTO existent = findByName(dto.getName());
			if (existent == null) { //insert new
				client.insert("classificationtype.save", dto);
			} else { //assign to this the id of the existent and update it.
				// The passed DTO is changed in place, and the same instance is returned, so the
				// caller sees the adopted id.
				dto.setClassificationTypeId(existent.getClassificationTypeId());
				client.update("classificationtype.update", dto);
			}
		} else {
			// When an id is present, no name check is made; the update goes by that id as given.
			client.update("classificationtype.update", dto);
		}
		return dto;
	}

}
