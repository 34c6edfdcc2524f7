package com.teltavo.rmm.util;

import com.teltavo.rmm.command.AbstractRMMCommand;
import com.teltavo.rmm.command.BaseRMMCommandParameters;
import com.teltavo.utils.FileHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;

/**
 * This class does basic validation of the input parameters to the RMM commands.
 */
public class RMMCommandCommonParamsValidator {
  // outside classes should not instantiate, it's just a collection of static helper functions
  protected RMMCommandCommonParamsValidator() { }

  /**
   * Every validator appends to the same list and none stops early, so one call reports all
   * problems; the order of these calls fixes the order of the messages.
   */
  protected static List<String> validateAll(List<String> errList, BaseRMMCommandParameters params) {
    final List<String> errors = errorListToUse(errList);

    validateBaseRiskModelName(errors, params);
    validateRiskModelName(errors, params);
    validateDates(errors, params);

    validateFactorCorrelationsHalfLife(errors, params);
    validateFactorCorrelationsReturnHistory(errors, params);
    validateFactorVolatilityHalfLife(errors, params);
    validateFactorVolatilityReturnHistory(errors, params);
    validateSpecificRiskHalfLife(errors, params);
    validateSpecificRiskReturnHistory(errors, params);

    validateReportLocation(errors, params);
    validateExportLocation(errors, params);
    validateRMMProcessCount(errors, params);

    return errors;
  }

  /**
   * Validates that dates were set properly.
   * 
   * @param params
   * @return  the list of errors passed in, or a new list if null was passed.
   */
  public static List<String> validateDates(List<String> errList, BaseRMMCommandParameters params) {
    final List<String> errors = errorListToUse(errList);

    final LocalDate startDate = params.getStartDate();
    final LocalDate endDate = params.getEndDate();

    final String historyStyle = params.getHistoryStyle();
    // Exactly one branch below applies; catchUp is tested before fullHistory, and fullHistory
    // before dateRange.
    boolean fullHistory = AbstractRMMCommand.isFullHistory(historyStyle);
    boolean catchUp = AbstractRMMCommand.isCatchUp(historyStyle);
    boolean dateRange = AbstractRMMCommand.isDateRange(historyStyle);

    if (catchUp) {
      validateCatchUp(errors, startDate, endDate);
    } else if (fullHistory) {
      validateFullHistory(errors, startDate, endDate);
    } else if (dateRange) {
      validateStartEndDates(errors, startDate, endDate);
    } else {
      // A missing style and an unknown style give different messages, so a missing parameter can
      // be told apart from a misspelled one.
      if (historyStyle == null) {
        addError(errors, "History style was not set.");
      } else {
        addError(errors, "History style was unrecognized.");
      }
    }

    return errors;
  }

  /**
   * Validation for the dates when <code>fullHistory</code> was specified.
   * 
   * @param errors
   * @param startDate
   * @param endDate
   */
  private static void validateFullHistory(List<String> errors, LocalDate startDate, LocalDate endDate) {
    // Either date alone rejects full history; both must be null.
    if (startDate != null || endDate != null) {
      addError(errors, "Cannot specify both full history and a date range.");
    }
  }

  /**
   * Validation for the dates when <code>catchUp</code> was specified.
   * 
   * @param errors
   * @param startDate
   * @param endDate
   */
  private static void validateCatchUp(List<String> errors, LocalDate startDate, LocalDate endDate) {
    if (startDate != null || endDate != null) {
      addError(errors, "Cannot specify both catchup and a date range.");
    }
  }

  /**
   * Dates validation for dateRange
   * 
   * @param errors
   * @param startDate
   * @param endDate
   */
  private static void validateStartEndDates(List<String> errors, LocalDate startDate, LocalDate endDate) {
    // The two null checks run independently, so missing both dates yields two errors.
    if (startDate == null) {
      addError(errors, "Start date must be specified.");
    }

    if (endDate == null) {
      addError(errors, "End date must be specified.");
    }

    if (startDate != null && endDate != null) {
      // isAfter is strict, so equal start and end dates form a valid one-day range.
      if (startDate.isAfter(endDate)) {
        addError(errors, "Start date cannot be after end date.");
      }
    }
  }

  /**
   * Validates the factor volatility half-life specification in the <code>config</code>.
   * 
   * @param params
   * @return the list of errors where the latest error is the last element on the list passed in, or a new list if null was passed.
   */
  public static List<String> validateFactorVolatilityHalfLife(List<String> errList, BaseRMMCommandParameters params) {
    final List<String> errors = errorListToUse(errList);

    final int fvhld = params.getFactorVolatilitiesHalfLifeDays();
    validateHalfLife(errors, fvhld, "Factor volatility");

    return errors;
  }

  /**
   * Validates factor volatility return history specification in the <code>config</code>
   * 
   * @param params
   * @return the list of errors where the latest error is the last element on the list passed in, or a new list if null was passed.
   */
  public static List<String> validateFactorVolatilityReturnHistory(List<String> errList, BaseRMMCommandParameters params) {
    final List<String> errors = errorListToUse(errList);

    final int fvrhMin = params.getFactorVolatilitiesReturnHistoryMinDays();
    final int fvrhMax = params.getFactorVolatilitiesReturnHistoryMaxDays();
    validateReturnHistory(errors, fvrhMin, fvrhMax, "Factor volatility");

    return errors;
  }

  /**
   * Validates factor correlation half-life specification in the <code>config</code>.
   * 
   * @param params
   * @return the list of errors where the latest error is the last element on the list passed in, or a new list if null was passed.
   */
  public static List<String> validateFactorCorrelationsHalfLife(List<String> errList, BaseRMMCommandParameters params) {
    final List<String> errors = errorListToUse(errList);

    final int fchld = params.getFactorCorrelationsHalfLifeDays();
    validateHalfLife(errors, fchld, "Factor correlations");

    return errors;
  }

  /**
   * Validates factor correlation return history specification in the <code>config</code>.
   * 
   * @param params
   * @return the list of errors where the latest error is the last element on the list passed in, or a new list if null was passed.
   */
  public static List<String> validateFactorCorrelationsReturnHistory(List<String> errList, BaseRMMCommandParameters params) {
    final List<String> errors = errorListToUse(errList);

    final int fcrhMin = params.getFactorCorrelationsReturnHistoryMinDays();
    final int fcrhMax = params.getFactorCorrelationsReturnHistoryMaxDays();
    validateReturnHistory(errors, fcrhMin, fcrhMax, "Factor correlations");

    return errors;
  }

  /**
   * Validates specific risk half-life specification in the <code>config</code>.
   * 
   * @param params
   * @return the list of errors where the latest error is the last element on the list passed in, or a new list if null was passed.
   */
  public static List<String> validateSpecificRiskHalfLife(List<String> errList, BaseRMMCommandParameters params) {
    final List<String> errors = errorListToUse(errList);

    final int srhld = params.getSpecificRiskHalfLifeDays();
    validateHalfLife(errors, srhld, "Specific risk");

    return errors;
  }

  /**
   * Validates specific risk return history specification in the <code>config</code>.
   * 
   * @param params
   * @return the list of errors where the latest error is the last element on the list passed in, or a new list if null was passed.
   */
  public static List<String> validateSpecificRiskReturnHistory(List<String> errList, BaseRMMCommandParameters params) {
    final List<String> errors = errorListToUse(errList);

    final int srrhMin = params.getSpecificRiskReturnHistoryMinDays();
    final int srrhMax = params.getSpecificRiskReturnHistoryMaxDays();
    validateReturnHistory(errors, srrhMin, srrhMax, "Specific risk");

    return errors;
  }

  /**
   * Validates base risk model name specification in the <code>config</code>.
   * 
   * @param params
   * @return the list of errors where the latest error is the last element on the list passed in, or a new list if null was passed.
   */
  public static List<String> validateBaseRiskModelName(List<String> errList, BaseRMMCommandParameters params) {
    final List<String> errors = errorListToUse(errList);

    final String brmn = params.getBaseRiskModelName();

    // A null name and a whitespace-only name give different messages; a non-blank name with
    // surrounding spaces is not rejected.
    if (brmn == null) {
      addError(errors, "Base risk model name must be set.");
    } else if (brmn.trim().length() == 0) {
      addError(errors, "Base risk model name cannot be blank.");
    }

    return errors;
  }

  /**
   * Validates risk model name specification in the <code>config</code>.
   * 
   * @param params
   * @return the list of errors where the latest error is the last element on the list passed in, or a new list if null was passed.
   */
  public static List<String> validateRiskModelName(List<String> errList, BaseRMMCommandParameters params) {
    final List<String> errors = errorListToUse(errList);

    final String rmn = params.getCustomRiskModelName();

    if (rmn == null) {
      addError(errors, "Risk model name must be set.");
    } else if (rmn.trim().length() == 0) {
      addError(errors, "Risk model name cannot be blank.");
    } else if (rmn.indexOf('.') >= 0) {
      addError(errors, "Risk model name cannot contain the period (\".\") character.");
    }

    return errors;
  }

  /**
   * Validate report location.
   *
   * @param params
   * @return the list of errors where the latest error is the last element on the list passed in, or a new list if null was passed.
   */
  public static List<String> validateReportLocation(List<String> errList, BaseRMMCommandParameters params) {
    final List<String> errors = errorListToUse(errList);

    final String rl = params.getReportPath();

    // Note reportPath is optional at this level.
    if (!StringUtils.isBlank(rl)) {
      // This can create the directory on disk, so running the validation has side effects.
      if (!validateOrCreateWritableDirectory(rl)) {
        addError(errors, "Report location does not exist as a writable directory, or could not create.");
      }
    }

    return errors;
  }

  /**
   * Validate export location.
   *
   * @param params
   * @return the list of errors where the latest error is the last element on the list passed in, or a new list if null was passed.
   */
  public static List<String> validateExportLocation(List<String> errList, BaseRMMCommandParameters params) {
    final List<String> errors = errorListToUse(errList);

    final String el = params.getFlatfilePath();

    // Note flatfilePath is optional at this level.
    if (!StringUtils.isBlank(el)) {
      // Same rules as the report location: can create the directory, and "${" paths pass
      // unchecked.
      if (!validateOrCreateWritableDirectory(el)) {
        addError(errors, "Export location does not exist as a writable directory, or could not create.");
      }
    }

    return errors;
  }

  /**
   * Validate number of Risk Model Machine processes limit.
   *
   * @param params
   * @return the list of errors where the latest error is the last element on the list passed in, or a new list if null was passed.
   */
  public static List<String> validateRMMProcessCount(List<String> errList, BaseRMMCommandParameters params) {
    final List<String> errors = errorListToUse(errList);

    final int rmmProcessCount = params.getNumberOfRMMProcessesToUse();
    // Zero and negative counts are rejected; 1 is the smallest accepted value.
    if (rmmProcessCount <= 0) {
      addError(errors, "Number of Risk Model Machine processes must be a positive integer.");
    }

    return errors;
  }

  /**
   * Validate or create a directory. If it does not exist, we will create it and check writable. <br>
   * Note: We will skip this validation for paths containing ${VARIABLE_NAME}.
   *
   * @param directory
   * @return true if the directory exists and writable, or we can create it and check writable
   */
  private static boolean validateOrCreateWritableDirectory(String directory) {
    // Skip environment variables.
    if (directory.contains("${")) {
      // Any path containing "${" anywhere passes without touching the filesystem; the rest of the
      // string is not checked.
      return true;
    }
    return FileHelper.validateOrCreateWritableDirectory(directory);
  }

  /**
   * Validates return history
   * 
   * @param errors
   * @param min
   * @param max
   * @param type
   */
  private static void validateReturnHistory(List<String> errors, int min, int max, String type) {
    // Bounds are inclusive: with AMOUNT_OF_HISTORY_RANGE of 21 to 2500, a minimum of 21 and a
    // maximum of 2500 both pass, 20 and 2501 fail.
    int low = RMMConstants.AMOUNT_OF_HISTORY_RANGE.getFirst();
    int high = RMMConstants.AMOUNT_OF_HISTORY_RANGE.getSecond();
    if (min < low) {
      // type is lower-cased here, so "Factor volatility" reads "factor volatility" in the message.
      addError(errors, "Minimum number of days of return history considered for " + type.toLowerCase() + " must be at least " + low + ".");
    }

    if (max > high) {
      addError(errors, "Maximum number of days of return history considered for " + type.toLowerCase() + " must be no more than " + high + ".");
    }

    if (min >= low && max <= high && min > max) {
      addError(errors, "Minimum number of days of return history considered for " + type.toLowerCase() + " must be less than maximum.");
    }
  }

  /**
   * Validates half life
   * 
   * @param errors
   * @param halfLife
   * @param type
   */
  private static void validateHalfLife(List<String> errors, int halfLife, String type) {
    // Inclusive at both ends: with HALF_LIFE_RANGE of 21 to 2500, 21 and 2500 pass, 20 and 2501
    // fail.
    int low = RMMConstants.HALF_LIFE_RANGE.getFirst();
    int high = RMMConstants.HALF_LIFE_RANGE.getSecond();
    if (halfLife < low || halfLife > high) {
      addError(errors, type + " half-life must be between " + low + " days and " + high + " days.");
    }
  }

  /**
   * Addes <code>errorString</code> to <code>errors</code>.
   * 
   * @param errors
   * @param errorString
   */
  protected static void addError(List<String> errors, String errorString) {
    // errors must be non-null; callers obtain it through errorListToUse.
    errors.add(errorString);
  }

  /**
   * Returns a non-null list of errors, where if <code>errList</code> is non-null then <code>errList</code> is returned.
   * 
   * @param errList the passed in list
   * @return First, chooses <code>errList</code>, else returns a new list
   */
  protected static List<String> errorListToUse(List<String> errList) {
    // Returns the caller's own list, not a copy, which is how chained validators accumulate into
    // one result.
    List<String> errors = null;
    if (errList == null) {
      errors = new ArrayList<String>();
    } else {
      errors = errList;
    }
    return errors;
  }
}
