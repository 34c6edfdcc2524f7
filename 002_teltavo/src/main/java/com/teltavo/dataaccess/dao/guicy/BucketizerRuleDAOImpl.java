/*
 * Persists bucketizer rules, which have a numeric id and a name used to find an existing rule. In
 * saveOrUpdate, a model without an id is looked up by name, then the found rule is updated or a
 * new one is inserted; a model with an id goes straight to update.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.BucketizerRuleDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.BucketizerRuleDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class BucketizerRuleDAOImpl extends BaseDAO implements BucketizerRuleDAO
{

	@Inject
	public BucketizerRuleDAOImpl(SqlMapClient client) {
		super(client);
	}

	@Override
	public BucketizerRuleDTO findByName(String name) throws SQLException {
		return (BucketizerRuleDTO) client.queryForObject("bucketizerrule.findByName", name);
	}

	@Override
	public int delete(Integer id) throws SQLException {
		return client.delete("bucketizerrule.delete", id);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<BucketizerRuleDTO> findAll() throws SQLException {
		return client.queryForList("bucketizerrule.findAll");
	}

	@Override
	public BucketizerRuleDTO findById(Integer id) throws SQLException {
		return (BucketizerRuleDTO) client.queryForObject("bucketizerrule.findById", id);
	}

	@Override
	@Save(onUniqueException = Save.Action.RETRY)
	public BucketizerRuleDTO saveOrUpdate(BucketizerRuleDTO model) throws SQLException {
		// Example: a model named R with no id, when a rule R with id 4 exists, gets id 4 copied
		// onto it and is updated, so the caller sees id 4 in the returned model.
		if(model.getBucketizerRuleId() == null){
        	BucketizerRuleDTO existent = findByName(model.getName());
        	if(existent == null){
        		client.insert("bucketizerrule.save", model);
        	}else{
        		model.setBucketizerRuleId(existent.getBucketizerRuleId());
            	client.update("bucketizerrule.update", model);
        	}
        }else{
        	client.update("bucketizerrule.update", model);
        }
        return model;
	}
	

}
