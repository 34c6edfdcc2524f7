/*
 * Persists tag records, choosing insert or update by whether the tag already has an id, and
 * deletes or finds tags by id or by name through named mapped statements.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.TagDAO;
import com.teltavo.dataaccess.dto.TagDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class TagDAOImpl extends BaseDAO implements TagDAO {

    @Inject
    public TagDAOImpl(final SqlMapClientProvider sqlMapClientProvider) {
        super(sqlMapClientProvider);
    }

    @Override
    public TagDTO saveOrUpdate(final TagDTO tagDTO) throws SQLException {
        TagDTO tagIdDTO = null;
        // A null tagId means a new tag, so it is inserted; any non-null id, such as 7, sends the
        // DTO to tag.update instead.
        if (tagDTO.getTagId() == null) {
            clientProvider.get().insert("tag.save", tagDTO);
            tagIdDTO = tagDTO;
        } else {
            clientProvider.get().update("tag.update", tagDTO);
            tagIdDTO = tagDTO;
        }
        // Both branches return the argument itself, so the caller sees whatever the mapping wrote
        // onto it.
        return tagIdDTO;
    }

    @Override
    public int delete(final Integer tagId) throws SQLException {
        // Returns the row count the client reports for the delete, so 0 means no row matched.
        return clientProvider.get().delete("tag.delete", tagId);
    }
    
    @Override
    public int deleteByTagName(final String tagName) throws SQLException {
        return clientProvider.get().delete("tag.deleteByTagName", tagName);
    }

    @Override
    public TagDTO findById(final Integer tagId) throws SQLException {
        return (TagDTO) clientProvider.get().queryForObject("tag.findById", tagId);
    }

    @Override
    public List<TagDTO> findAll() throws SQLException {
        return (List<TagDTO>) clientProvider.get().queryForList("tag.findAll");
    }
    
    @Override
    public TagDTO findByName(String tagName) throws SQLException {
        return (TagDTO) clientProvider.get().queryForObject("tag.findByName", tagName);
    }
}
