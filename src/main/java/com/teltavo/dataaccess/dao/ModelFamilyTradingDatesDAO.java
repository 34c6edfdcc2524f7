/*
 * IBaseDAO over ModelFamilyTradingDatesDTO keyed by ModelFamilyTradingDatesKey, plus a query for
 * the dates of one family name within start and end bounds and an int-returning delete for a whole
 * family.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ModelFamilyTradingDatesDTO;
import com.teltavo.dataaccess.key.ModelFamilyTradingDatesKey;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Represents a data-access object to manage {@link ModelFamilyTradingDatesDTO model family occurrence}.
 */
public interface ModelFamilyTradingDatesDAO extends IBaseDAO<ModelFamilyTradingDatesDTO, ModelFamilyTradingDatesKey> {

    public abstract List<LocalDate> findDatesPresent(String modelFamilyName, LocalDate startDate, LocalDate endDate)
            throws SQLException;

    public abstract int deleteModelFamily(String modelFamilyName) throws SQLException;

}
