/*
 * Maps portfolio lookups, deletes and upserts onto statements of the "portfolio" namespace in the
 * injected SqlMapClient. Finders pass a name, id or parameter map straight through. findByKey and
 * saveOrUpdate both reuse findByPortfolioName, so a portfolio name serves as the lookup key. The
 * set-returning finders copy the client's list into a HashSet.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.PortfolioDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.BaseAuthorizationDTO;
import com.teltavo.dataaccess.dto.PortfolioBaseAuthotizationDTO;
import com.teltavo.dataaccess.dto.PortfolioDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PortfolioDAOImpl extends AbstractBaseEntityGenerationDAO implements PortfolioDAO {

	@Inject
	public PortfolioDAOImpl( SqlMapClient client) {
		// The base class receives the same "portfolio" prefix that every statement id below uses.
		super( client, "portfolio");
	}

	@Override
	public List<PortfolioDTO> findByType( String portfolioTypeName) throws SQLException {
		return client.queryForList( "portfolio.findByPortfolioTypeName", portfolioTypeName);
	}

	@Override
	public PortfolioDTO findByPortfolioName(String portfolioName) throws SQLException {
		return (PortfolioDTO)client.queryForObject( "portfolio.findByPortfolioName", portfolioName);
	}

	@Override
	public PortfolioDTO findById( Integer id) throws SQLException {
		return (PortfolioDTO)client.queryForObject( "portfolio.findById", id);
	}

	@Override
	public List<PortfolioDTO> findAll() throws SQLException {
		return client.queryForList( "portfolio.findAll");
	}
	
    @Override
	public Set<PortfolioDTO> findFMPsByModelName(String modelName) throws SQLException {
        // The HashSet drops row order and collapses DTOs that are equal.
        return Sets.newHashSet(client.queryForList("portfolio.findFMPsByModelName", modelName));
    }

	@Override
    @Save( onUniqueException=Save.Action.RETRY)
	public PortfolioDTO saveOrUpdate( PortfolioDTO dto) throws SQLException {
		if( dto.getPortfolioId() == null) {
			PortfolioDTO existent = findByPortfolioName( dto.getName());
			if( existent == null) {
				client.insert( "portfolio.save", dto);
			} else {
				dto.setPortfolioId( existent.getPortfolioId());
				client.update( "portfolio.update", dto);
			}
		} else {
			client.update( "portfolio.update", dto);
		}
		return dto;
	}

	@Override
	public int delete( Integer id) throws SQLException {
		return client.delete( "portfolio.delete", id);
	}

	@Override
	public List<PortfolioDTO> findAllByOwner( String username) throws SQLException {
		return client.queryForList( "portfolio.findAllByOwner", username);
	}

	@Override
	public Set<PortfolioBaseAuthotizationDTO> findAllByTagAndOwnerDynamic( String tagName, String username) throws SQLException {
		Map<String,Object> params = Maps.newHashMap();
		// The keys ownerUsername and tagName are the parameter names the mapped statement reads.
		params.put( "ownerUsername", username);
		params.put( "tagName", tagName);
		List<PortfolioBaseAuthotizationDTO> result = client.queryForList( "portfolio.findAllByTagAndOwnerDynamic", params);
		return Sets.newHashSet( result);
	}

	@Override
	public BaseAuthorizationDTO findByKey( String key) throws SQLException {
		// The key is treated as a portfolio name.
		return findByPortfolioName( key);
	}

	@Override
	public Integer findIdByName(String name) throws SQLException
	{
	    return (Integer)client.queryForObject("portfolio.findIdByName", name);
	}
}
