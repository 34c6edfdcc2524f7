package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dao.PrimarySymbolDAO;
import com.teltavo.dataaccess.dto.BaseNameDescDTO;
import com.teltavo.datacontroller.exception.DataException;
import com.google.inject.Inject;

import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Manager methods to retrieve and save primary symbol information
 */
public final class PrimarySymbolManager 
{
    /**
     * Primary symbol information is a single record: find() and saveOrUpdate() take no key.
     */
    private static final Logger LOG = Logger.getLogger(PrimarySymbolManager.class);
    private final PrimarySymbolDAO primarySymbolDAO_;
    
    /**
     * Constructs the data manager
     * @param primarySymbolDAO the primary symbol DAO
     */
    @Inject
    private PrimarySymbolManager(PrimarySymbolDAO primarySymbolDAO) {
        this.primarySymbolDAO_ = primarySymbolDAO;
    }
    
    /**
     * Returns the primary symbol name
     * 
     * @return the primary symbol name
     */
    public String getPrimarySymbolName() {
        try {
            BaseNameDescDTO dto = this.primarySymbolDAO_.find();
            // When no primary symbol record exists, this returns null instead of throwing.
            return dto == null ? null : dto.getName();
        } catch (SQLException ex) {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error getting primary symbol name", ex);
        }
    }

    /**
     * Returns the primary symbol description
     * 
     * @return the primary symbol description
     */
    public String getPrimarySymbolDesc() {
        try {
            BaseNameDescDTO dto = this.primarySymbolDAO_.find();
            // As with the name, a missing record yields null.
            return dto == null ? null : dto.getDescription();
        } catch (SQLException ex) {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error getting primary symbol description", ex);
        }
    }
    
    /**
     * Saves primary symbol information to the database
     * 
     * @param name the name
     * @param desc its description
     */
    public void savePrimarySymbolInfo(String name, String desc) {
        try {
            // The name and description are passed through as given, including nulls, and overwrite
            // the single stored record.
            BaseNameDescDTO dto = new BaseNameDescDTO();
            dto.setName(name);
            dto.setDescription(desc);
            primarySymbolDAO_.saveOrUpdate(dto);
        } catch (SQLException ex) {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error saving primary symbol information", ex);
        }
    }
    
}
