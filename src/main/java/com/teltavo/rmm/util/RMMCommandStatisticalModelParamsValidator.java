package com.teltavo.rmm.util;

import com.teltavo.rmm.command.RMMCommandStatisticalModelParameters;

import java.util.List;

/**
 * This class does basic validation of the input parameters to the statistical model RMM command.
 *
 */
public final class RMMCommandStatisticalModelParamsValidator extends RMMCommandCommonParamsValidator {
  /**
   * Run all validation tasks on the input parameters
   * 
   * @param params
   * @return a non-null {@link List} of {@link String} errors found in the input <code>params</code>, or an empty {@link List} if there were no errors. 
   */
  public static List<String> validateAll(RMMCommandStatisticalModelParameters params) {
    // A fresh list per call, with common checks reported before the factor count.
    final List<String> errors = errorListToUse(null);
    
    RMMCommandCommonParamsValidator.validateAll(errors, params);
    validateFactors(errors, params);
    
    return errors;
  }

  /**
   * Validates the number of factors specified in the <code>params</code>.
   * 
   * @param params
   * @return the list of errors where the latest error is the last element on the list passed in, not <code>null</code>.
   */
  public static List<String> validateFactors(List<String> errList, RMMCommandStatisticalModelParameters params) {
    final List<String> errors = errorListToUse(errList);

    int low = RMMConstants.NUMBER_OF_FACTORS_RANGE.getFirst();
    int high = RMMConstants.NUMBER_OF_FACTORS_RANGE.getSecond();


    // The two bounds are checked separately and inclusively: with a range of 1 to 30, 0 reports
    // "at least 1" and 31 reports "more than 30".
    if (params.getNumberOfFactors() < low) {
      addError(errors, "Must specify at least " + low + " factor(s).");
    }

    if (params.getNumberOfFactors() > high) {
      addError(errors, "Cannot specify more than " + high + " factors.");
    }

    return errors;
  }
}
