/*
 * Picks the parameter class for a run from the tags on the base risk model stored in the database.
 * It reads the single base model name from the multimap and asks the data controller for that
 * model's dates. It then loads the header for the latest date and passes the whole map to the
 * fundamental or statistical parameter factory.
 */
package com.teltavo.rmm.util;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.Tag;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.teltavo.rmm.command.BaseRMMCommandParameters;
import com.teltavo.rmm.command.RMMCommandFundamentalModelParameters;
import com.teltavo.rmm.command.RMMCommandStatisticalModelParameters;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.SortedSet;

import org.joda.time.LocalDate;

public final class RMMUtils {
  
  private RMMUtils() {
    // nothing here
  }
  
  public static BaseRMMCommandParameters getTypeSpecificRMMParameters(IDataController dataController, Multimap<String, String> paramMap) {
    Collection<String> values = paramMap.get(RMMConstants.BASE_RISK_MODEL_NAME_PARAMETER_NAME);
    // A Guava multimap returns an empty collection for an absent key, so this retries with
    // "baseriskmodelname".
    if (values.isEmpty()) {
      // fall back to the lower-case form of the parameter name
      values = paramMap.get(RMMConstants.BASE_RISK_MODEL_NAME_PARAMETER_NAME.toLowerCase());
    }
    // Throws unless exactly one name was supplied.
    validateValues(values, RMMConstants.BASE_RISK_MODEL_NAME_PARAMETER_NAME);
    String baseRiskModelName = values.iterator().next();
    SortedSet<LocalDate> dates = dataController.getFactorRiskModelDates(baseRiskModelName, null, null);

    if (dates.isEmpty()) {
      throw new IllegalArgumentException("Source risk model does not exist in database");
    }
    // Start and end are both the latest date, so only that day's header is read. first() throws if
    // the set is empty.
    SortedSet<FactorRiskModel> frms = dataController.getFactorRiskModelHeaders(baseRiskModelName, dates.last(), dates.last());
    FactorRiskModel frm = frms.first();

    BaseRMMCommandParameters rmmParams = null;
    // The fundamental tag is checked first, so a model carrying both tags gets fundamental
    // parameters.
    if (frm.containsTag(Tag.FUNDAMENTAL_MODEL)) {
      rmmParams = RMMCommandFundamentalModelParameters.getInstance(paramMap);
    } else if (frm.containsTag(Tag.STATISTICAL_MODEL)) {
      rmmParams = RMMCommandStatisticalModelParameters.getInstance(paramMap);
    } else {
      throw new IllegalArgumentException(String.format("FactorRiskModel %s needs to have either %s or %s tag", baseRiskModelName,
          Tag.FUNDAMENTAL_MODEL, Tag.STATISTICAL_MODEL));
    }
    return rmmParams;
  }

  public static void validateValues(Collection<String> values, String key) {
    if (values == null || values.size() != 1) {
      throw new IllegalArgumentException("Config needs to have one entry for " + key);
    }
  }

}
