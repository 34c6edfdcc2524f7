/*
 * Stores portfolio types through the portfoliotype statements of the injected SqlMapClient. When a
 * dto has no id, saveOrUpdate looks up its name with findByName, so saving a dto whose name
 * already exists updates that row instead of inserting another.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.PortfolioTypeDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.PortfolioTypeDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class PortfolioTypeDAOImpl extends BaseDAO implements PortfolioTypeDAO {
	@Inject
	public PortfolioTypeDAOImpl(SqlMapClient client) {
		super(client);
	}

	@Override
	public PortfolioTypeDTO findByName(String name) throws SQLException {
		PortfolioTypeDTO dto = (PortfolioTypeDTO) client.queryForObject("portfoliotype.findByName", name);

		return dto;
	}

	@Override
	public int delete(Integer id) throws SQLException {
		return client.delete("portfoliotype.delete", id);
	}

	@Override
	public List<PortfolioTypeDTO> findAll() throws SQLException {
		return (List<PortfolioTypeDTO>) client.queryForList("portfoliotype.findAll");
	}

	@Override
	public PortfolioTypeDTO findById(Integer id) throws SQLException {
		return (PortfolioTypeDTO) client.queryForObject("portfoliotype.findById", id);
	}

	@Save(onUniqueException = Save.Action.RETRY)
	@Override
	public PortfolioTypeDTO saveOrUpdate(PortfolioTypeDTO dto) throws SQLException {
		// With no id, the name decides: an unknown name is inserted, while a known name has its
		// stored id copied into the dto before the update.
		if (dto.getPortfolioTypeId() == null) {
			PortfolioTypeDTO existent = findByName(dto.getName());

			if (existent == null) {
				client.insert("portfoliotype.save", dto);
			} else {
				dto.setPortfolioTypeId(existent.getPortfolioTypeId());
				client.update("portfoliotype.update", dto);
			}
		} else {
			// A dto that already has an id is updated directly, with no check that the row exists.
			client.update("portfoliotype.update", dto);
		}
		return dto;
	}
}
