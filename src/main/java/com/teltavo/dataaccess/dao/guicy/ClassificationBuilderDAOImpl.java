/*
 * Persists classification builder nodes, each identified by classification name, node name and
 * parent node name. saveOrUpdate probes with findById on that triple to pick insert or update, and
 * a whole classification can be read or removed by its name.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ClassificationBuilderDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.ClassificationBuilderDTO;
import com.teltavo.dataaccess.key.ClassificationBuilderKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class ClassificationBuilderDAOImpl extends BaseDAO implements ClassificationBuilderDAO
{

	@Inject
	protected ClassificationBuilderDAOImpl(final SqlMapClient client) {
		super(client);
	}

	@Override
	@Save(onUniqueException=Save.Action.RETRY)
	public ClassificationBuilderDTO saveOrUpdate(ClassificationBuilderDTO model) throws SQLException {

		// The same node under a different parent forms a different key, so it is inserted as a
		// separate row rather than updating the first one.
		ClassificationBuilderKey key = new ClassificationBuilderKey(model.getClassificationName(), model.getNodeName(), model.getParentNodeName());
		ClassificationBuilderDTO existent = this.findById(key);
		if(existent == null){
			this.client.insert("classificationBuilder.save", model);
		}else{
			this.client.update("classificationBuilder.update", model);
		}

		return model;
	}

	@Override
	public ClassificationBuilderDTO findById(ClassificationBuilderKey id) throws SQLException {
		return (ClassificationBuilderDTO) this.client.queryForObject("classificationBuilder.findById", id);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ClassificationBuilderDTO> findAll() throws SQLException {
		return this.client.queryForList("classificationBuilder.findAll");
	}

	@Override
	public int delete(ClassificationBuilderKey id) throws SQLException {
		return this.client.delete("classificationBuilder.delete", id);
	}

    @Override
    public int deleteByClassificationName(String name) throws SQLException {
        return this.client.delete("classificationBuilder.deleteByClassificationName", name);
    }

	@SuppressWarnings("unchecked")
	@Override
    public List<ClassificationBuilderDTO> findByClassificationName(String name) throws SQLException {
	    // Reads through the findByName statement, which takes the classification name.
	    return this.client.queryForList("classificationBuilder.findByName", name);
    }

}
